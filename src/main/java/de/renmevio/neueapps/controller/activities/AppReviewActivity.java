/*
 * Shows one app review loaded from the database by the "reviewId" intent extra, and builds its
 * body from the review's parts in order: text sections, tappable screenshots, attachments and
 * YouTube thumbnails. Screenshot and attachment URLs are collected in imageUrls as they load, and
 * tapping one opens the gallery at its index. Tapping a thumbnail starts the standalone YouTube
 * player, whose failures come back in onActivityResult. The custom action bar carries the price
 * and an install button that opens either the store link or a Play Store URL, sending an analytics
 * event either way. A counter in the "prefs" preferences rises on every stop and brings up the
 * rate dialog at exactly 10, until the dialog's positive or negative choice turns it off.
 */
package de.renmevio.neueapps.controller.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.dialogs.RateAppDialogFragment;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.listener.RateAppDialogListener;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.ReviewPart;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show the details of an app review.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppReviewActivity extends SherlockFragmentActivity implements 
					View.OnClickListener, RateAppDialogListener {

	private ActionBar actionBar;
	private DatabaseManager databaseManager;
	private AppReview appReview;
	private BitmapLoader bitmapLoader;
	private TextView priceView;
	private LinearLayout installButton;
	/**
	 * Next index in imageUrls; each image or attachment view gets it as its tag before
	 * loadPartImage raises it, so the tag is the position its URL takes, e.g. the first image gets
	 * tag 0 and its URL lands at index 0.
	 */
	private int imageCount = 0;
	private List<String> imageUrls;
	private LayoutInflater layoutInflater;
	private long reviewId;
	private Tracker tracker;
	/**
	 * Number of stops since the last reset, persisted as "rateCounter"; rateEnabled mirrors
	 * "rateState", which the dialog's positive and negative answers set to false.
	 */
	private int rateCounter = 0;
	private boolean rateEnabled;

	private String videoId = "";

	private AppReviewThumbnailListener thumbnailListener;
	private YouTubeThumbnailLoader thumbnailLoader;
	private View youTubeView;

	/**
	 * Static accessors to read and replace a given activity's thumbnail loader; onStop and the
	 * video tap release whatever loader is stored here.
	 */
	public static YouTubeThumbnailLoader getThumbnailLoader(
			AppReviewActivity appReviewActivity) {
		return appReviewActivity.thumbnailLoader;
	}

	public static void setThumbnailLoader(AppReviewActivity appReviewActivity,
			YouTubeThumbnailLoader thumbnailLoader) {
		appReviewActivity.thumbnailLoader = thumbnailLoader;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_review);

		// Both values are read once per creation, so whether the dialog shows depends on them as
		// they stood when the activity was created.
		rateCounter = getSharedPreferences("prefs", MODE_PRIVATE).getInt("rateCounter", 0);
		rateEnabled = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("rateState",
				true);

		// Setup custom ActionBar
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View customNavView = getLayoutInflater().inflate(
				R.layout.actionbar_custom_bottom, null);
		actionBar.setCustomView(customNavView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setDisplayUseLogoEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.transparent));
		actionBar.setLogo(colorDrawable);

		priceView = (TextView) customNavView.findViewById(R.id.review_price);
		installButton = (LinearLayout) customNavView.findViewById(R.id.install_app_button);
		installButton.setOnClickListener(this);

		databaseManager = DatabaseManager.getInstance(getApplicationContext());
		bitmapLoader = BitmapLoader.getInstance(getApplicationContext());
		imageUrls = new ArrayList<String>();
		// Get appReview id from calling intent
		reviewId = getIntent().getLongExtra("reviewId", -1);

		// Load AppReview from database
		appReview = databaseManager.getAppReview(reviewId);
		// No app review object could be loaded therefore return to previous
		// activity
		if (reviewId == -1 || (appReview == null)) {
			// Reached when the id extra is missing or no review loaded; a review found under id -1
			// is still counted and tracked before the activity closes itself via onBackPressed.
			if (appReview != null) {
				CategoryManager.getInstance(MyApplication.getContext())
						.incrementCategoryCount(appReview.getCategory());
				trackReviewOpened();
			}
			onBackPressed();
		} else {
			// Check if app is not free
			String price = appReview.getPrice();
			// The price is shown only when it is present, is not the literal text "null" and does
			// not equal the localized free label, ignoring case; otherwise the price view keeps
			// its layout text.
			if (price != null && !price.equalsIgnoreCase("null")
					&& !appReview.getPrice().equalsIgnoreCase(getResources().getString(R.string.appreview_price_free))) {
				priceView.setText(getResources()
						.getString(R.string.appreview_price_tag)
						+ "   " + price);
			}

			// Initialize LayoutInflator
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Get ReviewParts from loaded AppReview
			List<ReviewPart> parts = appReview.getReviewParts();
			// Set title of the app
			TextView txtTitle = (TextView) findViewById(R.id.title);
			txtTitle.setText(appReview.getTitle());

			// Add rating to app-review
			ImageView ratingImage = (ImageView) findViewById(R.id.rating_score);
			ratingImage.setImageDrawable(appReview.getRatingDrawable(getApplicationContext()));

			// Add ReviewParts to ScrollView
			LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.appreview_scrollview);
			// Must run after layoutInflater is set, because addReviewParts inflates every section
			// view with it.
			addReviewParts(parts, scrollLayout);

			// Show rate dialog
			if (rateEnabled && rateCounter == 10)
				showRateAppDialog();
			
			//Tracking appOpen
			CategoryManager.getInstance(MyApplication.getContext()).incrementCategoryCount(appReview.getCategory());
			// onCreate runs before onStart, so the tracker that onClick uses is first created here
			// by trackReviewOpened.
			trackReviewOpened();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(MyApplication.getContext());
		// Replaces the tracker made in trackReviewOpened with a new one from the same
		// configuration each time the activity starts.
		tracker = analytics.newTracker(R.xml.global_tracker); // Send hits to tracker id
	}

	/**
	 * Inflates the menu resource file that describes the items in the app bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.activity_actionbar_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
		// Every stop raises and stores the counter, including the one after the activity closes
		// itself for a missing review, so onCreate sees 10 after ten stored stops.
		rateCounter++;
		editor.putInt("rateCounter", rateCounter);
		editor.commit();

		// release youtube thumbnail loader
		if (thumbnailLoader != null)
			thumbnailLoader.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home item is clicked.
			onBackPressed();
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	public void onClick(View aView) {
		if(aView.getId() == R.id.install_app_button) {
			
			// Uses the Play Store when the store link is empty or when DateHelper's current date
			// value has reached the affiliate expiration; otherwise it opens the stored store
			// link. Both paths send an event valued 1 for an app of the day and 0 otherwise.
			if(appReview.getStoreLink().equalsIgnoreCase("") || DateHelper.getCurrentDateAsLong() >= appReview.getAffiliateExpiration()) {
				String packagename = appReview.getPname();
				String trackingValue = "&referrer=";
				String appCheck = "utm_source%3DAppCheck%26utm_medium%3Dmobile%26utm_campaign%3DAppCheck";
				// Builds a market URL from the package name and appends the referrer parameter as
				// it stands, with no further encoding.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename + trackingValue + appCheck));
			    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    
			    if(appReview.isAppOfDay())
				    tracker.send(new HitBuilders.EventBuilder()
					.setCategory("install_app_action")
					.setAction("Install button in AppReview clicked")
				    .setLabel(appReview.getTitle())
					.setValue(1)
					.build());
			    else
			    	tracker.send(new HitBuilders.EventBuilder()
					.setCategory("install_app_action")
					.setAction("Install button in AppReview clicked")
					.setLabel(appReview.getTitle())
					.setValue(0)
					.build());
			    
			    startActivity(browserIntent);
			}
			else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appReview.getStoreLink()));
			    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    
			    if(appReview.isAppOfDay())
				    tracker.send(new HitBuilders.EventBuilder()
					.setCategory("affiliate_install_app_action")
					.setAction("Affiliate install button in AppReview clicked")
				    .setLabel(appReview.getTitle())
					.setValue(1)
					.build());
			    else
			    	tracker.send(new HitBuilders.EventBuilder()
					.setCategory("affiliate_install_app_action")
					.setAction("Affiliate install button in AppReview clicked")
					.setLabel(appReview.getTitle())
					.setValue(0)
					.build());

			    startActivity(browserIntent);
			}
		} else if(aView.findViewById(R.id.thumbnail) == null) {
			// A view without a thumbnail child is an image or an attachment whose Integer tag is
			// its index into imageUrls; the gallery receives all URLs as an array under "images"
			// and that start index under "currImg".
			int position = (Integer)aView.getTag();
			String [] urls = new String[imageUrls.size()];
			for(int i = 0; i < imageUrls.size(); i++) {
				urls[i] = imageUrls.get(i);
			}
			
			Bundle b = new Bundle();
			b.putStringArray("images", urls);
			b.putInt("currImg", position);
			
			Intent intent = new Intent(AppReviewActivity.this, AppReviewImgGalleryActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		} else {
			// Plays the tapped view's video, whose id its thumbnail bears as tag. Starts at 0 ms with
			// autoplay on and lightbox mode off.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(AppReviewActivity.this,
					"YOUR_YOUTUBE_API_KEY", (String) aView.findViewById(R.id.thumbnail).getTag(), 0, true, false);
			if (intent != null) {
				List<ResolveInfo> activities = getPackageManager()
						.queryIntentActivities(intent, 0);

				// When no activity can handle the player intent, the YouTube service-missing error
				// dialog is shown instead.
				if (activities == null || activities.isEmpty()) {
					YouTubeInitializationResult.SERVICE_MISSING
							.getErrorDialog(AppReviewActivity.this, 2)
							.show();
				} else {
					// Request code 1 routes the player's result to onActivityResult, and the
					// thumbnail loader is released once the player starts.
					startActivityForResult(intent, 1);
					// Release YouTubeThumbnailLoader
					if (thumbnailLoader != null)
						thumbnailLoader.release();
				}
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the player request is handled. A non-OK result carries the initialization failure,
		// which is shown as the library's dialog when the user can recover and as a toast
		// otherwise, and is reported to analytics as a non-fatal exception either way.
		if (requestCode == 1) {
			// Show error if loading video failed
			if (resultCode != RESULT_OK) {
				YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
						.getReturnedInitializationResult(data);
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(this, 0).show();
					tracker.send(new HitBuilders.ExceptionBuilder()
						 .setDescription(errorReason.toString())
						 .setFatal(false)
						 .build());
				} else {
					String errorMessage = String.format(
							getString(R.string.error_player), errorReason.toString());
					tracker.send(new HitBuilders.ExceptionBuilder()
							 .setDescription(errorMessage)
							 .setFatal(false)
							 .build());
					Toast.makeText(this, errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * With "rateState" false, onCreate reads rateEnabled as false and no longer shows the rate
	 * dialog.
	 */
	private void disableRateDialog() {
		SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
		editor.putBoolean("rateState", false);
		editor.commit();
	}

	public void showRateAppDialog() {
		DialogFragment dialog = new RateAppDialogFragment();
		dialog.show(getSupportFragmentManager(), "RateAppDialogFragment");
	}

	/**
	 * Adds the parts from the given list to the given LinearLayout.
	 * 
	 * @param parts
	 * @param scrollView
	 */
	private void addReviewParts(List<ReviewPart> parts, LinearLayout scrollView) {
		TextView sectionTextView;
		ImageView imageView;

		// Views are appended in list order, so the screen mirrors the part order; an empty list
		// adds nothing.
		for (ReviewPart reviewPart : parts) {
			switch (reviewPart.getType()) {
			case IMAGE:
				imageView = (ImageView) layoutInflater.inflate(
						R.layout.appreview_image, null);
				imageView.setTag(imageCount);
				imageView.setOnClickListener(this);

				scrollView.addView(imageView);
				loadPartImage(reviewPart, imageView);
				break;
			case INTRO:
				sectionTextView = (TextView) layoutInflater.inflate(
						R.layout.appreview_text_section_head, null);
				String content = reviewPart.getContent();
				// For INTRO text the last bracketed group is cut out when a "(" comes before the
				// last ")". Example: "Tolle App (Beta)!" gives start 10 and end 15, so "(Beta)" is
				// removed, leaving "Tolle App !"; the space at index 9 stands before the last
				// character and is dropped, giving "Tolle App!".
				int start = content.lastIndexOf("(");
				int end = content.lastIndexOf(")");

				if (start != -1 && end > start) {
					// Cut out content in brackets
					String bracketsContent;
					// When ")" is the final character, substring(start) takes the same text as
					// substring(start, end + 1).
					if ((end + 1) >= content.length())
						bracketsContent = content.substring(start);
					else
						bracketsContent = content.substring(start, end + 1);
					// replace removes every occurrence of the bracketed text, not only the last
					// one.
					content = content.replace(bracketsContent, "");
					// Remove whitespace before the last character
					if (content.length() > 1 && content.charAt(content.length() - 2) == ' ')
						content = new StringBuffer()
								.append(content.substring(0,
										content.length() - 2))
								.append(content.substring(content.length() - 1))
								.toString();
				}

				sectionTextView.setText(content);
				scrollView.addView(sectionTextView);
				break;
			case SUBTITLE:
				sectionTextView = (TextView) layoutInflater.inflate(
						R.layout.appreview_text_section_subtitle, null);
				sectionTextView.setText(reviewPart.getContent());
				scrollView.addView(sectionTextView);
				break;
			case TEXT:
				sectionTextView = (TextView) layoutInflater.inflate(
						R.layout.appreview_text_section_item, null);
				sectionTextView.setText(reviewPart.getContent());
				scrollView.addView(sectionTextView);
				break;
			case ATTACHMENT:
				LinearLayout attachmentLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.appreview_attachment, null);

				TextView txtViewAttachment = (TextView) attachmentLayout
						.findViewById(R.id.attachmentText);
				txtViewAttachment.setText(reviewPart.getSubContent());
				// The whole attachment layout carries the index tag and the click listener, so
				// onClick finds no thumbnail child in it and opens the gallery.
				attachmentLayout.setTag(imageCount);
				attachmentLayout.setOnClickListener(this);

				scrollView.addView(attachmentLayout);
				loadPartImage(reviewPart,
						(ImageView) attachmentLayout.findViewById(R.id.attachmentImage));
				break;
			case YOUTUBE:
				// Each YouTube part overwrites videoId, so after the loop it holds the last id;
				// each thumbnail keeps its own id in its tag, which onClick reads.
				videoId = reviewPart.getContent();

				thumbnailListener = new AppReviewThumbnailListener(this);

				// create youtube view with thumbnail
				youTubeView = layoutInflater.inflate(R.layout.appreview_youtube,
						null);
				YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) youTubeView
						.findViewById(R.id.thumbnail);

				// set special tag to identify single youtube views
				youTubeThumbnailView.setTag(videoId);
				// Initialization results go to the AppReviewThumbnailListener created for this
				// part with this activity.
				youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY",
						thumbnailListener);
				// The listener sits on the outer view, and onClick tells it apart from image views
				// by finding the thumbnail child inside it.
				youTubeView.setOnClickListener(this);
				scrollView.addView(youTubeView);
				break;
			}
		}
	}

	private void loadPartImage(ReviewPart reviewPart, ImageView imageView) {
		// Parts with empty content add no URL and leave imageCount unchanged, so their view's tag
		// equals the index the next image will take.
		if (!reviewPart.getContent().equals("")) {
			bitmapLoader.loadAppReviewActivityBitmap(imageView, reviewPart.getContent(), null);
			// Add image url to list for ImageGallery
			imageUrls.add(reviewPart.getContent());
			imageCount++;
		}
	}
	
	/**
	 * Sends a tracking event to Google which describes that an AppReview was opened.
	 */
	private void trackReviewOpened() {
		// Does nothing without a review; otherwise it creates a fresh tracker and sends a
		// "ui_action" event labelled with the title, valued 1 for an app of the day and 0
		// otherwise.
		if(appReview != null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
			tracker = analytics.newTracker(R.xml.global_tracker); // Send hits to tracker id
			if(appReview.isAppOfDay())
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("AppReview clicked")
					.setLabel(appReview.getTitle())
					.setValue(1)
					.build());
			else
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("AppReview clicked")
					.setLabel(appReview.getTitle())
					.setValue(0)
					.build());
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// The positive answer turns the dialog off for good and opens the app_uri string as a view
		// intent.
		disableRateDialog();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_uri)));
		startActivity(intent);
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		// The neutral answer restarts the count at 0; onStop then raises it, so the value stored
		// at the next stop is 1 and the dialog returns once the stored count reaches 10 again.
		rateCounter = 0;
		SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
		editor.putInt("rateCounter", rateCounter);
		editor.commit();
		dialog.dismiss();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// The negative answer disables the dialog like the positive one but opens nothing.
		disableRateDialog();
		dialog.dismiss();
	}

}
