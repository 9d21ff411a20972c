/*
 * Groups AppReview rows under rating sections, for both sticky list and sticky grid headers.
 * getSectionForPosition and getPositionForSection match reviews to sections by equal rating, and
 * getHeaderId uses that rating as the header id. getHeaderCounts rebuilds the section list
 * together with a parallel list of per-header counts. It must run before getCountForHeader reads
 * those counts, and it expects the reviews to be ordered already in the same rating order as the
 * sections. With headers switched off, all rows share header id 0.
 */
package de.renmevio.neueapps.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.CategoryFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.sections.RatingSection;
import de.renmevio.neueapps.model.objects.sections.Section;
import de.renmevio.neueapps.model.objects.viewholder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RatingAdapter extends OverviewAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Parallel to mSections: entry k is the number of reviews under section k. It stays null until
     * getHeaderCounts runs.
     */
    private List<Integer> headerCounts;

    public RatingAdapter(OverviewFragment appReviewsFragment, Context context, int textViewResourceId, List<AppReview> objects, boolean showHeaders) {
        super(appReviewsFragment, context, textViewResourceId, objects, showHeaders);
        mSections = RatingSection.getRatingSections(MyApplication.getContext());
    }

    public RatingAdapter(CategoryFragment categoryFragment, Context context, int textViewResourceId, List<AppReview> objects) {
        super(categoryFragment, context, textViewResourceId, objects);
        mSections = RatingSection.getRatingSections(MyApplication.getContext());
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {

        // With headers off, position 0 gets a blank plain View. Other positions still get a
        // header, which is disabled further below.
        if (i == 0 && !mShowHeaders) {
            return new View(getContext());
        }

        HeaderViewHolder holder;

        if(view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.header, viewGroup, false);
            holder.setTextView((TextView) view.findViewById(R.id.header));
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // setting data and populate viewholder
        String headerText = ((RatingSection) mSections.get(getSectionForPosition(i))).getText();
        holder.getTextView().setText(headerText);

        if (!mShowHeaders) {
            view.setEnabled(false);
        }

        return view;
    }

    @Override
    public long getHeaderId(int i) {

        // just use same header for all AppReviews
        if (!mShowHeaders) {
            return 0;
        }

        // The rating itself is the header id, so all reviews with the same rating share one
        // header.
        return ((RatingSection) mSections.get(getSectionForPosition(i))).getRating();
    }

    /**
     * Returns the first review whose rating equals the rating of the clamped section, or 0 when no
     * review has it.
     */
    @Override
    public int getPositionForSection(int section) {
        int iPosition = 0;
        if (section >= mSections.size()) {
            section = mSections.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        int rating = ((RatingSection)mSections.get(section)).getRating();
        for (int i = 0; i < mAppReviews.size(); i++) {
            if (rating == mAppReviews.get(i).getRating()) {
                iPosition = i;
                break;
            }
        }

        return iPosition;
    }

    /**
     * Clamps position, then returns the index of the first section with the same rating as the
     * review. An empty list or an unmatched rating gives 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (mAppReviews.size() > 0) {
            if (position >= mAppReviews.size()) {
                position = mAppReviews.size() - 1;
            } else if (position < 0) {
                position = 0;
            }

            int rating = mAppReviews.get(position).getRating();
            for (int i = 0; i < mSections.size(); i++) {
                if (rating == ((RatingSection)mSections.get(i)).getRating()) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray(new Section[mSections.size()]);
    }

    @Override
    public int getCountForHeader(int header) {
        // Headers past the end of the counts list report zero rows.
        if (header >= headerCounts.size()) return 0;
        return headerCounts.get(header);
    }

    @Override
    public int getNumHeaders() {
        return mSections.size();
    }

    @Override
    public void getHeaderCounts() {
        // Builds a fresh section list each time, since earlier calls removed entries from the old
        // one.
        mSections = RatingSection.getRatingSections(MyApplication.getContext());
        headerCounts = new ArrayList<Integer>();
        // first filling list with zeros
        for (int i = 0; i < 6; i++) {
            headerCounts.add(0);
        }

        // get real values
        int indexAppReview = 0;
        int iCount;
        RatingSection section;
        // The bound is re-read on each pass, so it shrinks as empty sections are removed, and the
        // last section is left for the leftover step. Each section counts the run of consecutive
        // reviews with its rating, starting where the previous section stopped.
        for (int iHeaderCount = 0; iHeaderCount < (mSections.size() - 1); iHeaderCount++) {
            iCount = 0;
            section = (RatingSection) mSections.get(iHeaderCount);
            int oldIndex = indexAppReview;
            while (indexAppReview < mAppReviews.size()) {
                if (section.getRating() == mAppReviews.get(indexAppReview).getRating()) {
                    iCount++;
                    oldIndex++;
                } else {
                    break;
                }
                indexAppReview++;
            }
            indexAppReview = oldIndex;
            if (iCount > 0) {
                headerCounts.set(iHeaderCount, iCount);
            } else { // header without underlying AppReviews; => remove Section and headerCount-entry
                // Passing an int selects List.remove(int index), so this drops the entry at this
                // slot, not a matching value. Decrementing makes the next pass check the section
                // that slid into this slot. Example: reviews rated as sections 0, 0, 2 → section 0
                // counts 2, section 1 counts none and is removed, then the old section 2, now at
                // index 1, counts 1.
                headerCounts.remove(iHeaderCount);
                mSections.remove(iHeaderCount);
                iHeaderCount--;
            }
        }

        // remaining AppReviews go to the last header
        int iRemainingReviews = mAppReviews.size() - indexAppReview;
        if (iRemainingReviews > 0) {
            // Reviews left over after the run matching are all counted under the final section,
            // whatever their rating.
            headerCounts.set((headerCounts.size() - 1), mAppReviews.size() - indexAppReview);
        } else { // there are no remaining AppReviews
            // The section goes first, because both removals compute their index from
            // headerCounts.size() before that list shrinks.
            mSections.remove((headerCounts.size() - 1));
            headerCounts.remove((headerCounts.size() - 1));
        }

        // remove sections whose headers have zero entries
        for (int iCheckZeroEnteries = 0; iCheckZeroEnteries < headerCounts.size(); iCheckZeroEnteries++){
            if(headerCounts.get(iCheckZeroEnteries) == 0){
                mSections.remove(iCheckZeroEnteries);
                headerCounts.remove(iCheckZeroEnteries);
                iCheckZeroEnteries--;
            }
        }
    }
}
