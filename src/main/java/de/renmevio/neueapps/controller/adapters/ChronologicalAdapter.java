/*
 * Groups app reviews into date-range headers for a sticky-header list and supplies the section
 * index for fast scrolling. The lookups treat sections as ordered by descending getDate: a review
 * belongs to section i when its datetime is at most section i's date and greater than section
 * i+1's, and the last section takes the rest. getHeaderCounts rebuilds mSections and the parallel
 * headerCounts by scanning mAppReviews from the front, so it expects newest-first order, and it
 * must run before getCountForHeader because headerCounts is created only there.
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
import de.renmevio.neueapps.model.objects.sections.ChronologicalSection;
import de.renmevio.neueapps.model.objects.sections.Section;
import de.renmevio.neueapps.model.objects.viewholder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter which creates the Views out of a given Objects in a list.
 */
public class ChronologicalAdapter extends OverviewAdapter implements
        SectionIndexer, StickyListHeadersAdapter {

    // Variables
    private List<Integer> headerCounts;

    /**
     * Constructor for an AppReviewOverview.
     *
     * @param context     Context of our application
     * @param layout_id   The resource Id for this list item
     * @param appReviews  List of AppReviews
     * @param showHeaders Should the sorting be done categories or not
     */
    public ChronologicalAdapter(OverviewFragment fragment, Context context,
                                int layout_id, List<AppReview> appReviews, boolean showHeaders) {
        super(fragment, context, layout_id, appReviews, showHeaders);
        // Here sections are loaded only when headers are shown; with headers off, getHeaderId and
        // getHeaderView never read them.
        if (mShowHeaders)
            mSections = ChronologicalSection
                    .getChronologicalSections(MyApplication.getContext());
    }

    /**
     * Constructor for a general AppReviewOverview.
     *
     * @param context    Context of our application
     * @param layout_id  The resource Id for this list item
     * @param appReviews List of AppReviews
     */
    public ChronologicalAdapter(CategoryFragment parent, Context context,
                                int layout_id, List<AppReview> appReviews) {
        super(parent, context, layout_id, appReviews);
        mSections = ChronologicalSection.getChronologicalSections(MyApplication
                .getContext());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // With headers off, position 0 gets a bare empty View that is neither inflated nor
        // recycled, and other positions get a disabled header view whose text is left as it was.
        if (position == 0 && !mShowHeaders) {
            convertView = new View(getContext());
        } else {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.header_view, parent,
                        false);
                holder.setTextView((TextView) convertView
                        .findViewById(R.id.header_view));
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            if (mShowHeaders) {
                String header = ((ChronologicalSection) (mSections
                        .get(getSectionForPosition(position)))).getText();
                holder.getTextView().setText(header);
            } else {
                convertView.setEnabled(false);
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        if (!mShowHeaders)
            return 0;
        // Rows in the same section share that section's date as header id, so a new header starts
        // where the date range changes.
        return ((ChronologicalSection) (mSections
                .get(getSectionForPosition(position)))).getDate();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= mSections.size())
            sectionIndex = mSections.size() - 1;
        else if (sectionIndex < 0)
            sectionIndex = 0;
        long secLong = ((ChronologicalSection) (mSections.get(sectionIndex)))
                .getDate();
        // Returns the first review whose datetime is at or before the section's date and which
        // getSectionForPosition places in that same section, or 0 if none; each candidate re-runs
        // the section lookup.
        for (int i = 0; i < mAppReviews.size(); i++) {
            long listLong = mAppReviews.get(i).getDatetime();
            if (secLong >= listLong) {
                if (getSectionForPosition(i) == sectionIndex) {
                    return i;
                }
            }
        }
        return 0;

    }

    @Override
    public int getSectionForPosition(int position) {
        if (mAppReviews.size() > 0) {
            if (position >= mAppReviews.size())
                position = mAppReviews.size() - 1;
            else if (position < 0)
                position = 0;
            long listAppLong = mAppReviews.get(position).getDatetime();
            // Walks adjacent section pairs. With section dates 100, 50, 10: datetime 60 gives 0
            // since 50 < 60 <= 100, while 5 or anything above 100 reaches the last pair check and
            // returns 2. A single section skips the loop and gives 0.
            for (int i = 0; i < mSections.size() - 1; i++) {
                long currentSectionLong = ((ChronologicalSection) (mSections
                        .get(i))).getDate();
                if (listAppLong <= currentSectionLong) {
                    if (listAppLong > ((ChronologicalSection) ((mSections
                            .get(i + 1)))).getDate())
                        return i;
                }
                if (i == mSections.size() - 2)
                    return i + 1;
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
        if (header >= headerCounts.size()) {
            return 0;
        } else {
            return headerCounts.get(header);
        }
    }

    @Override
    public int getNumHeaders() {
        return mSections.size();
    }

    @Override
    public void getHeaderCounts() {
        mSections = ChronologicalSection.getChronologicalSections(MyApplication
                .getContext());
        headerCounts = new ArrayList<Integer>();
        // 27 zero slots are pre-filled so counts can be set by index, independent of how many
        // sections were loaded.
        for (int i = 0; i < 27; i++) {
            headerCounts.add(0);
        }
        int listPos = 0;
        int counter;
        long listAppLong;
        long firstSection;
        long secondSection;
        // Each pass counts reviews in the range (next section's date, this section's date];
        // reviews newer than this section are skipped uncounted, and the scan stops at the first
        // review at or below the next section's date.
        for (int i = 0; i < mSections.size() - 1; i++) {
            firstSection = ((ChronologicalSection) (mSections.get(i))).getDate();
            secondSection = ((ChronologicalSection) (mSections.get(i + 1)))
                    .getDate();
            counter = 0;
            // position after the counted entries, used when the list runs out
            int countedPos = listPos;
            while (true) {
                if (listPos >= mAppReviews.size()) {
                    // countedPos grows only for counted reviews, so when the list runs out listPos
                    // is set back to the pass's start plus the number counted, and positions from
                    // there on are scanned again by the next pass.
                    listPos = countedPos;
                    break;
                }
                listAppLong = mAppReviews.get(listPos).getDatetime();
                if (listAppLong <= firstSection) {
                    if (listAppLong > secondSection) {
                        counter++;
                        countedPos++;
                    } else {
                        break;
                    }
                }
                listPos++;
            }
            // An empty range removes that section and its slot; decrementing i lets the next
            // section pair up with the following one at the same index.
            if (counter > 0) {
                headerCounts.set(i, counter);
            } else {
                headerCounts.remove(i);
                mSections.remove(i);
                i--;
            }
        }
        // Reviews left after the last pass are counted into the last slot; with none left, the
        // section and slot at the last slot's index are removed.
        if (mAppReviews.size() - listPos > 0) {
            headerCounts.set(headerCounts.size() - 1,
                    (mAppReviews.size() - listPos));
        } else {
            mSections.remove(headerCounts.size() - 1);
            headerCounts.remove(headerCounts.size() - 1);
        }
        // Sweeps out any remaining zero-count slots together with the section at the same index.
        for (int i = 0; i < headerCounts.size(); i++) {
            if (headerCounts.get(i) == 0) {
                mSections.remove(i);
                headerCounts.remove(i);
                i--;
            }
        }
    }

}
