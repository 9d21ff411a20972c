/*
 * Base adapter for lists and grids of AppReview rows with sticky section headers. Subclasses
 * supply the sections and all header and SectionIndexer logic. getView binds each recycled row
 * (rating image, category title, price colour, icon) and, near the end of the list, asks the
 * owning fragment for more reviews, which come back through addReviews. Each constructor stores
 * one owner: an OverviewFragment, where headers can be switched off, or a CategoryFragment, where
 * headers are always on. The paging code picks between them by checking which one is null.
 */
package de.renmevio.neueapps.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.CategoryFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.sections.Section;
import de.renmevio.neueapps.model.objects.viewholder.AppReviewViewHolder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class OverviewAdapter extends ArrayAdapter<AppReview> implements StickyGridHeadersBaseAdapter, SectionIndexer, StickyListHeadersAdapter {

    /**
     * Set only by the first constructor. When the category constructor is used it stays null, and
     * mCategoryFragment is used instead.
     */
    protected OverviewFragment mOverviewFragment;
    protected CategoryFragment mCategoryFragment;
    protected List<AppReview> mAppReviews;

    private CategoryManager categoryManager;

    /**
     * Never filled in this class; each subclass assigns its own section list.
     */
    protected List<Section> mSections;

    protected LayoutInflater mInflater;

    private final String freePriceLabel;
    private final int normalPriceColor;
    private final int freePriceColor;

    protected BitmapLoader mBitmapLoader;

    /**
     * True => use sections for headers
     * False => no section headers
     */
    protected boolean mShowHeaders;

    /**
     * Here the caller decides whether headers are shown, while the category constructor below
     * always turns them on.
     */
    public OverviewAdapter(OverviewFragment overviewFragment, Context context, int textViewResourceId, List<AppReview> objects, boolean showHeaders) {
        super(context, textViewResourceId, objects);
        mOverviewFragment = overviewFragment;
        categoryManager = CategoryManager.getInstance(MyApplication.getContext());

        mInflater = LayoutInflater.from(MyApplication.getContext());
        this.mAppReviews = objects;
        freePriceLabel = MyApplication.getContext().getString(R.string.free_price);
        freePriceColor = MyApplication.getContext().getResources().getColor(R.color.free_price_green);
        normalPriceColor = MyApplication.getContext().getResources().getColor(R.color.price_typical_green);
        mBitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
        mShowHeaders = showHeaders;
    }

    public OverviewAdapter(CategoryFragment categoryFragment, Context context, int textViewResourceId, List<AppReview> objects) {
        super(context, textViewResourceId, objects);
        mCategoryFragment = categoryFragment;
        categoryManager = CategoryManager.getInstance(MyApplication.getContext());

        mInflater = LayoutInflater.from(MyApplication.getContext());
        this.mAppReviews = objects;
        freePriceLabel = MyApplication.getContext().getString(R.string.free_price);
        freePriceColor = MyApplication.getContext().getResources().getColor(R.color.free_price_green);
        normalPriceColor = MyApplication.getContext().getResources().getColor(R.color.price_typical_green);
        mBitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
        mShowHeaders = true;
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

        holder.setPosition(position);

        // set data and populate viewHolder
        AppReview appReview = mAppReviews.get(position);
        holder.setReview(appReview);
        holder.getIconView().setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.default_icon));

        // App-of-the-day reviews hide the rating image. Other rows must set it back to VISIBLE,
        // because a recycled view may still be hidden.
        if (appReview.isAppOfDay()) {
            holder.getRatingView().setVisibility(View.GONE);
        } else {
            holder.getRatingView().setVisibility(View.VISIBLE);
            holder.getRatingView().setImageDrawable(appReview.getRatingDrawable(MyApplication.getContext()));
        }

        holder.getTitleView().setText(appReview.getTitle());
        holder.getIntroView().setText(appReview.getIntro());
        holder.getCategoryView().setText(categoryManager.getCategoryTitle(appReview.getCategory()));

        // Loads the icon only when the source is present, non-empty and not the literal text
        // "null" in any letter case. Otherwise the default icon set above stays.
        if (appReview.getIconSrc() != null && !appReview.getIconSrc().equalsIgnoreCase("") && !appReview.getIconSrc().equalsIgnoreCase("null")) {
            mBitmapLoader.loadBitmap(holder, position);
        }

        String price = appReview.getPrice();
        holder.getPriceView().setText(price);
        // The price must be non-null, and the match against the free label ignores case.
        if (price.equalsIgnoreCase(freePriceLabel)) {
            holder.getPriceView().setTextColor(freePriceColor);
        } else {
            holder.getPriceView().setTextColor(normalPriceColor);
        }

        // if the list has reached the 5th last entry, add further entries if possible
        if (mOverviewFragment != null) {
            if (position == mAppReviews.size() - 5 && mOverviewFragment.furtherReviewsAvailable()) {
                mOverviewFragment.addItems(mAppReviews.size());
            }
        } else {
            if (position == mAppReviews.size() - 5 && mCategoryFragment.furtherReviewsAvailable()) {
                mCategoryFragment.addItems(mAppReviews.size());
            }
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
     * Adds without notifying the list, unlike addReviews.
     */
    @Override
    public void add(AppReview object) {
        mAppReviews.add(object);
    }

    /**
     * Appends and refreshes in one step, so the views pick up the new reviews right away.
     */
    public void addReviews(List<AppReview> newItems) {
        mAppReviews.addAll(newItems);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a review if the list changes order.
        return position;
    }

    /**
     * Subclasses rebuild their section list and per-header counts here. It must run before any
     * header counts are read.
     */
    public abstract void getHeaderCounts();

    /**
     * The header and indexer methods are redeclared abstract, so each subclass must give its own
     * mapping between positions and sections.
     */
    abstract public View getHeaderView(int i, View view, ViewGroup viewGroup);

    abstract public long getHeaderId(int i);

    abstract public int getPositionForSection(int section);

    abstract public int getSectionForPosition(int position);

    abstract public Object[] getSections();
}
