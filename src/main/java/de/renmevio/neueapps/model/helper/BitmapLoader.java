/*
 * Loads icon images into ImageViews through Picasso, for several view holder types and for plain
 * URL strings. Each holder-based overload takes the icon URL from its holder's model object and
 * hands it to loadBitmap(String, ImageView). That method encodes only the last path segment and
 * shows the empty icon while loading or on error. A single lazily created instance is shared, and
 * its context is taken from MyApplication when that instance is built. loadRoundedBitmap adds a
 * RoundedTransformation, and loadAppReviewActivityBitmap uses a solid colour placeholder instead
 * of the icon drawable.
 */
package de.renmevio.neueapps.model.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;
import de.renmevio.neueapps.model.objects.viewholder.FriendsAppViewHolder;
import de.renmevio.neueapps.model.objects.viewholder.OfferViewHolder;
import de.renmevio.neueapps.model.objects.viewholder.ToplistViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BitmapLoader {
	private Context context = MyApplication.getContext();
	/**
	 * Resolved once, when the instance is created, from the app_icon_grey colour resource; only
	 * loadAppReviewActivityBitmap uses it.
	 */
	private final int placeholderColor = context.getResources().getColor(
			R.color.app_icon_grey);

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BitmapLoader instance;

	private BitmapLoader() {

	}

	public static BitmapLoader getInstance(Context context) {

		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	public void loadBitmap(AppReviewViewHolder mViewholder, int position) {
		loadBitmap(mViewholder.getReview().getIconSrc(),mViewholder.getIconView());
	}
	
	public void loadAppAdviceBitmap(ImageView mImageView, AppReview mAppReview)
	{
		loadBitmap(mAppReview.getIconSrc(),mImageView);
	}

	public void loadToplistBitmap(ToplistViewHolder mViewholder, int position) {
		ImageView imgView = mViewholder.getImageView();
		loadBitmap(mViewholder.getToplist().getImageSrc(), imgView);
	}

	public void loadBitmap(OfferViewHolder mViewholder, int position) {
		loadBitmap(mViewholder.getOffer().getIconSrc(),mViewholder.getIconView());
	}

	public void loadBitmap(FriendsAppViewHolder mViewHolder) {
		loadBitmap(mViewHolder.getFriendsApp().getmIconSrc(), mViewHolder.getIconView());

	}

	public void loadBitmap(String iconSrc, ImageView imgView) {
		// A missing URL, an empty string or the literal text "null" in any case gets the empty
		// icon directly, and no Picasso request is made.
		if (iconSrc != null && !iconSrc.equalsIgnoreCase("null")&& !iconSrc.equalsIgnoreCase("")) {
			int lastSlash = iconSrc.lastIndexOf('/');
			String iconSrcEncoded;
			try {
				iconSrcEncoded =  iconSrc.substring(0,lastSlash+1)
						+ URLEncoder.encode(iconSrc.substring(lastSlash+1),"UTF-8").replace("+", "%20");
			
				Drawable placeholder = MyApplication.getContext().getResources().getDrawable(R.drawable.empty_icon_48);
				// fit() scales the image to the view's measured size, and the same drawable serves
				// as both the loading and the error image.
				Picasso.with(context).load(iconSrcEncoded).placeholder(placeholder).error(placeholder).fit().into(imgView);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			imgView.setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.empty_icon_48));
		}
	}
	
	public void loadRoundedBitmap(String iconSrc, ImageView imgView) {
		if (iconSrc != null && !iconSrc.equalsIgnoreCase("null")&& !iconSrc.equalsIgnoreCase("")) {
			int lastSlash = iconSrc.lastIndexOf('/');
			String iconSrcEncoded;
			try {
				iconSrcEncoded =  iconSrc.substring(0,lastSlash+1)
						+ URLEncoder.encode(iconSrc.substring(lastSlash+1),"UTF-8").replace("+", "%20");
			
				Drawable placeholder = MyApplication.getContext().getResources().getDrawable(R.drawable.empty_icon_48);
				// The corner radius is 50 pixels and there is no margin; without fit(), the bitmap
				// is rounded at its decoded size.
				Picasso.with(context).load(iconSrcEncoded).placeholder(placeholder).transform(new RoundedTransformation(50, 0)).error(placeholder).into(imgView);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			imgView.setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.empty_icon_48));
		}
	}

	public void loadAppReviewActivityBitmap(ImageView imgView, String iconSrc, String title) {
		// Unlike the other loaders, this one has no null or empty check, so iconSrc must be
		// non-null here.
		int lastSlash = iconSrc.lastIndexOf('/');
		String iconSrcEncoded;
		try {
			iconSrcEncoded =  iconSrc.substring(0,lastSlash+1)
					+ URLEncoder.encode(iconSrc.substring(lastSlash+1),"UTF-8").replace("+", "%20");
			// the placeholder is a color value, not a resource id
			Drawable placeholder = new ColorDrawable(placeholderColor);
			Picasso.with(context).load(iconSrcEncoded).placeholder(placeholder).error(placeholder).into(imgView);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
