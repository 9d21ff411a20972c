/*
 * Holds one review row and turns its HTML content into an ordered list of ReviewPart objects on
 * the first request. getReviewParts parses the body once with Jsoup and caches the result.
 * addParts walks the child elements in document order and recurses into any element that matches
 * no rule, so wrapper elements are flattened. The constructor converts the publish day to a
 * yyyyMMdd long.
 */
package de.renmevio.neueapps.model.objects;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.helper.DateHelper;
import de.renmevio.neueapps.model.objects.enums.ReviewPartType;

/**
 * A row of the appReviews table. The review's HTML content is split into its parts: the first
 * paragraph is the intro, headings are subtitles, further paragraphs are text, images,
 * figures with a caption are attachments and embedded YouTube players are videos.
 */
public class AppReview {
	/**
	 * Indexed by rating, so a rating outside 0 to 5 throws ArrayIndexOutOfBoundsException in
	 * getRatingResource.
	 */
	private static final int[] RATING_RESOURCES = { R.drawable.stars_0, R.drawable.stars_1,
			R.drawable.stars_2, R.drawable.stars_3, R.drawable.stars_4, R.drawable.stars_5 };

	private String pname;
	private String title;
	private long id;
	private int category;
	private int rating;
	private String price;
	private boolean appOfDay;
	private String reviewHtml;
	private long datetime;
	private int time;
	private String iconSrc;
	private long lastGooglePlayUpdate;
	private String storeLink;
	private long affiliateExpiration;
	/**
	 * Null until getReviewParts builds it; after that the same list is returned each time.
	 */
	private List<ReviewPart> reviewParts;

	public AppReview(String pname, String title, long id, int category, int rating, String price,
			boolean appOfDay, String reviewHtml, GregorianCalendar initialDatetime, int initialTime,
			String iconSrc, long lastGooglePlayUpdate, String storeLink, long affiliateExpiration) {
		this.pname = pname;
		this.title = title;
		this.id = id;
		this.category = category;
		this.rating = rating;
		this.price = price;
		this.appOfDay = appOfDay;
		this.reviewHtml = reviewHtml;
		// The calendar is reduced to a long here and is not kept.
		this.datetime = DateHelper.getLongFromGregorianCalender(initialDatetime);
		this.time = initialTime;
		this.iconSrc = iconSrc;
		this.lastGooglePlayUpdate = lastGooglePlayUpdate;
		this.storeLink = storeLink;
		this.affiliateExpiration = affiliateExpiration;
	}

	public long getId() {
		return id;
	}

	public String getPname() {
		return pname;
	}

	public String getTitle() {
		return title;
	}

	public int getCategory() {
		return category;
	}

	public int getRating() {
		return rating;
	}

	public String getPrice() {
		return price;
	}

	public boolean isAppOfDay() {
		return appOfDay;
	}

	public String getReviewHtml() {
		return reviewHtml;
	}

	/**
	 * The day the review was published, as a yyyyMMdd long.
	 */
	public long getDatetime() {
		return datetime;
	}

	public int getTime() {
		return time;
	}

	public String getIconSrc() {
		return iconSrc;
	}

	public long getLastGooglePlayUpdate() {
		return lastGooglePlayUpdate;
	}

	public String getStoreLink() {
		return storeLink;
	}

	public long getAffiliateExpiration() {
		return affiliateExpiration;
	}

	/**
	 * The text of the intro part, or null if the content has none.
	 */
	public String getIntro() {
		// Triggers the parse if it has not run yet.
		for (ReviewPart part : getReviewParts()) {
			if (part.getType() == ReviewPartType.INTRO) {
				return part.getContent();
			}
		}
		return null;
	}

	/**
	 * The star image for the rating (0 to 5).
	 */
	public int getRatingResource(Context context) {
		return RATING_RESOURCES[rating];
	}

	public Drawable getRatingDrawable(Context context) {
		return context.getResources().getDrawable(getRatingResource(context));
	}

	public List<ReviewPart> getReviewParts() {
		if (reviewParts == null) {
			reviewParts = new ArrayList<ReviewPart>();
			if (reviewHtml != null) {
				addParts(Jsoup.parseBodyFragment(reviewHtml).body());
			}
		}
		return reviewParts;
	}

	private void addParts(Element parent) {
		for (Element element : parent.children()) {
			String tag = element.tagName();
			// Jsoup's selection includes the element itself, so for an img tag this is that tag;
			// the figure and paragraph cases also use it.
			Element image = element.selectFirst("img[src]");
			if (tag.matches("h[1-6]")) {
				reviewParts.add(new ReviewPart(ReviewPartType.SUBTITLE, element.text(), null));
			} else if (tag.equals("figure") && image != null) {
				Element caption = element.selectFirst("figcaption");
				reviewParts.add(new ReviewPart(ReviewPartType.ATTACHMENT, image.attr("src"),
						caption == null ? "" : caption.text()));
			} else if (tag.equals("iframe")) {
				// The last path segment of the iframe's src is taken as the video id; for example,
				// src /embed/abc gives abc.
				reviewParts.add(new ReviewPart(ReviewPartType.YOUTUBE,
						Uri.parse(element.attr("src")).getLastPathSegment(), null));
			} else if (tag.equals("img") || (tag.equals("p") && image != null && !element.hasText())) {
				reviewParts.add(new ReviewPart(ReviewPartType.IMAGE, image.attr("src"), null));
			} else if (tag.equals("p") && element.hasText()) {
				// Only a text paragraph that comes before every other part becomes the intro. For
				// example, <h2>A</h2><p>B</p> yields SUBTITLE then TEXT, so getIntro returns null.
				reviewParts.add(new ReviewPart(reviewParts.isEmpty() ? ReviewPartType.INTRO
						: ReviewPartType.TEXT, element.text(), null));
			} else {
				// Other elements, including paragraphs with neither text nor an image, are
				// searched for parts among their children.
				addParts(element);
			}
		}
	}
}
