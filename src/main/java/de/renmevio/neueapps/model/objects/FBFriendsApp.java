package de.renmevio.neueapps.model.objects;

import java.util.Date;

import de.renmevio.neueapps.model.helper.DateHelper;

/**
 * An app installed by a Facebook friend, or by the user when it is to be sent. The time is the
 * install time in milliseconds.
 */
public class FBFriendsApp {
	private String mPname;
	private FBFriend mFBFriend;
	private String mTitle;
	private String mPrice;
	private String mIconSrc;
	private long mTime;
	private long mReviewId;

	public FBFriendsApp(String pname, FBFriend friend, String title, String price, String iconSrc, long time,
			long reviewId) {
		this.mPname = pname;
		this.mFBFriend = friend;
		this.mTitle = title;
		this.mPrice = price;
		this.mIconSrc = iconSrc;
		this.mTime = time;
		this.mReviewId = reviewId;
	}

	public FBFriendsApp(String pname, long installTime) {
		this(pname, null, null, null, null, installTime, 0);
	}

	public String getmPname() {
		return mPname;
	}

	public FBFriend getmFBFriend() {
		return mFBFriend;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getmPrice() {
		return mPrice;
	}

	public String getmIconSrc() {
		return mIconSrc;
	}

	public long getmTime() {
		return mTime;
	}

	public long getReviewId() {
		return mReviewId;
	}

	/**
	 * The day of the install time as a yyyyMMdd long, as the chronological sections compare it.
	 */
	public long getDatetime() {
		return DateHelper.getLongFromDate(new Date(mTime));
	}
}
