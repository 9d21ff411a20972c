/*
 * Binds AppReview rows for a top-list screen with the same row layout as OverviewAdapter, but with
 * no section headers and no paging. Each row gets the default icon, the rating image unless the
 * review is an app of the day, the category title from CategoryManager, and a price coloured by
 * whether it matches the localized free label. An icon load through BitmapLoader starts only when
 * the review has an icon source.
 */
package de.renmevio.neueapps.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.ToplistReviewsActivity;
import de.renmevio.neueapps.controller.fragments.ToplistReviewsFragment;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

public class ToplistReviewsAdapter extends ArrayAdapter<AppReview> {

    protected ToplistReviewsFragment mFragment;
    protected List<AppReview> mAppReviews;

    private CategoryManager categoryManager;

    protected LayoutInflater mInflater;

    private final String freePriceLabel;
    private final int normalPriceColor;
    private final int freePriceColor;

    protected BitmapLoader mBitmapLoader;

    /**
     * The given list is kept by reference, so changes the caller makes to it show up once the list
     * is notified.
     */
    public ToplistReviewsAdapter(ToplistReviewsFragment toplistReviewsFragment, ToplistReviewsActivity context, int textViewResourceId, List<AppReview> objects) {
        super(context, textViewResourceId, objects);
        categoryManager = CategoryManager.getInstance(MyApplication.getContext());

        mInflater = LayoutInflater.from(MyApplication.getContext());
        this.mAppReviews = objects;
        mBitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
        this.freePriceLabel = MyApplication.getContext().getString(R.string.free_price);
        this.freePriceColor = MyApplication.getContext().getResources().getColor(R.color.free_price_green);
        this.normalPriceColor = MyApplication.getContext().getResources().getColor(R.color.price_typical_green);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppReviewViewHolder holder;

        // recycle view-holder / or create a new one
        if (convertView == null) {
            holder = new AppReviewViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_app_review, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.app_title));
            holder.setIntroView((TextView) convertView.findViewById(R.id.app_intro));
            holder.setCategoryView((TextView) convertView.findViewById(R.id.category));
            holder.setPriceView((TextView) convertView.findViewById(R.id.price));
            holder.setRatingView((ImageView) convertView.findViewById(R.id.rating));
            holder.setIconView((ImageView) convertView.findViewById(R.id.app_icon));
            convertView.setTag(holder);
        } else {
            holder = (AppReviewViewHolder) convertView.getTag();
        }

        // The holder's position is set before binding, so it matches this row when the icon load
        // starts below.
        holder.setPosition(position);

        // set data and populate viewHolder
        AppReview appReview = mAppReviews.get(position);
        holder.setReview(appReview);
        // Resetting to the default icon keeps a recycled row from showing the previous review's
        // icon, and it stays when no icon source exists.
        holder.getIconView().setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.default_icon));

        // A recycled view may have had its rating hidden, so the non-app-of-day branch must make
        // it visible again.
        if(appReview.isAppOfDay()) {
            holder.getRatingView().setVisibility(View.GONE);
        } else {
            holder.getRatingView().setVisibility(View.VISIBLE);
            holder.getRatingView().setImageDrawable(appReview.getRatingDrawable(MyApplication.getContext()));
        }

        holder.getTitleView().setText(appReview.getTitle());
        holder.getIntroView().setText(appReview.getIntro());
        holder.getCategoryView().setText(categoryManager.getCategoryTitle(appReview.getCategory()));

        // Loads only for a non-null, non-empty source that is not the literal text "null",
        // compared ignoring case.
        if (appReview.getIconSrc() != null && !appReview.getIconSrc().equalsIgnoreCase("") && !appReview.getIconSrc().equalsIgnoreCase("null")) {
            mBitmapLoader.loadBitmap(holder, position);
        }

        String price = appReview.getPrice();
        holder.getPriceView().setText(price);
        // The price must be non-null. A case-insensitive match with the free label picks the free
        // colour, and anything else gets the normal price colour.
        if (price.equalsIgnoreCase(freePriceLabel)) {
            holder.getPriceView().setTextColor(freePriceColor);
        } else {
            holder.getPriceView().setTextColor(normalPriceColor);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mAppReviews.size();
    }

    @Override
    public AppReview getItem(int position) {
        return mAppReviews.get(position);
    }

    /**
     * The position serves as the id, so ids shift if reviews are inserted ahead of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
