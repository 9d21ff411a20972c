/*
 * Groups app reviews under first-character headers for a sticky-header list and supplies the
 * section index for fast scrolling. getHeaderCounts rebuilds mSections and the parallel
 * headerCounts list by walking mAppReviews once from the front, so it expects reviews already
 * sorted by title. headerCounts is created only there, so getHeaderCounts must run before
 * getCountForHeader. Lookups compare the upper-cased first title character with each section, so
 * "apple" and "Apple" share a header.
 */
package de.renmevio.neueapps.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.CategoryFragment;
import de.renmevio.neueapps.controller.fragments.OverviewFragment;
import de.renmevio.neueapps.model.objects.AppReview;
import de.renmevio.neueapps.model.objects.sections.AlphabeticalSection;
import de.renmevio.neueapps.model.objects.sections.Section;
import de.renmevio.neueapps.model.objects.viewholder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter which creates the Views out of a given Objects in a list.
 */
public class AlphabeticalAdapter extends OverviewAdapter implements
        StickyListHeadersAdapter {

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
    public AlphabeticalAdapter(OverviewFragment fragment, Context context,
                               int layout_id, List<AppReview> appReviews, boolean showHeaders) {
        super(fragment, context, layout_id, appReviews, showHeaders);
        // Sections are loaded here so header lookups work before getHeaderCounts replaces them
        // with a trimmed list.
        mSections = AlphabeticalSection.getAlphabeticalSections(MyApplication
                .getContext());
    }

    /**
     * Constructor for a general AppReviewOverview.
     *
     * @param context    Context of our application
     * @param layout_id  The resource Id for this list item
     * @param appReviews List of AppReviews
     */
    public AlphabeticalAdapter(CategoryFragment parent, Context context,
                               int layout_id, List<AppReview> appReviews) {
        super(parent, context, layout_id, appReviews);
        mSections = AlphabeticalSection.getAlphabeticalSections(MyApplication
                .getContext());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // The holder is stored as the view's tag on first inflation and read back when the view is
        // recycled, so findViewById runs once per view.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header_view, parent, false);
            holder.setTextView((TextView) convertView
                    .findViewById(R.id.header_view));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        CharSequence headerChar = ((AlphabeticalSection) (mSections
                .get(getSectionForPosition(position)))).getText();
        holder.getTextView().setText(headerChar);
        // With headers switched off the text is still set, but the view is disabled.
        if (!mShowHeaders)
            convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Giving every row the same id makes the sticky list treat all rows as one header group.
        if (!mShowHeaders)
            return 0;
        CharSequence headerChar = ((AlphabeticalSection) (mSections
                .get(getSectionForPosition(position)))).getText();
        // The id is the character code of the section text's first character, e.g. a section shown
        // as "B" yields 66, so all rows in that section share one id.
        return headerChar.charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= mSections.size())
            sectionIndex = mSections.size() - 1;
        else if (sectionIndex < 0)
            sectionIndex = 0;
        char c = ((AlphabeticalSection) (mSections.get(sectionIndex)))
                .getText().charAt(0);
        // Linear search for the first review whose upper-cased initial equals the section's first
        // character; returns 0 when no title matches.
        for (int i = 0; i < mAppReviews.size(); i++) {
            char first = mAppReviews.get(i).getTitle().charAt(0);
            if (c == Character.toUpperCase(first))
                return i;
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
            char first = mAppReviews.get(position).getTitle().charAt(0);
            char letter = Character.toUpperCase(first);
            // Starts at 1, so index 0 is the fallback for titles matching no letter section:
            // "apple" maps to the section whose first char is 'A', while "3D Maze" falls through
            // to 0. An empty list also yields 0.
            for (int i = 1; i < mSections.size(); i++) {
                if (((AlphabeticalSection) mSections.get(i)).getFirstChar() == letter)
                    return i;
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
        // Indices beyond the counted headers report zero rows; headerCounts is null until
        // getHeaderCounts has run.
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
        mSections = AlphabeticalSection.getAlphabeticalSections(MyApplication
                .getContext());
        headerCounts = new ArrayList<Integer>();
        // Pre-fills 27 zero slots so counts can be set by index below; this number does not depend
        // on mSections.size().
        for (int i = 0; i < 27; i++) {
            headerCounts.add(0);
        }
        int listPos = 0;
        int counter = 0;
        // section index at which the letter sections start
        int firstLetterSection = 1;
        mSections.get(0);
        // Counts the leading run of titles starting with a digit into slot 0 and stops at the
        // first other title; if that run is empty, section 0 and its slot are removed and letter
        // sections start at index 0.
        for (AppReview app : mAppReviews) {
            if (app.getTitle().charAt(0) >= '0'
                    && app.getTitle().charAt(0) <= '9') {
                listPos++;
                counter++;
                headerCounts.set(0, counter);
            } else {
                if (counter > 0) {
                    headerCounts.set(0, counter);
                } else {
                    headerCounts.remove(0);
                    mSections.remove(0);
                    firstLetterSection = 0;
                }
                break;
            }
        }
        // Each letter section except the last consumes the consecutive reviews whose upper-cased
        // initial matches it; an empty section is removed with its slot and i is decremented.
        // Example: Apple, avocado, Cat give A=2, drop B, then C=1.
        for (int i = firstLetterSection; i < mSections.size() - 1; i++) {
            AlphabeticalSection section = (AlphabeticalSection) mSections.get(i);
            counter = 0;
            while (listPos < mAppReviews.size()) {
                char first = mAppReviews.get(listPos).getTitle().charAt(0);
                char letter = Character.toUpperCase(first);
                if (section.getFirstChar() == letter) {
                    counter++;
                } else {
                    break;
                }
                listPos++;
            }
            if (counter > 0) {
                headerCounts.set(i, counter);
            } else {
                headerCounts.remove(i);
                mSections.remove(i);
                i--;
            }
        }
        // Reviews the letter loop left unconsumed are counted into the last slot; if none remain,
        // the section and slot at the last slot's index are removed.
        if (mAppReviews.size() - listPos > 0) {
            headerCounts.set(headerCounts.size() - 1,
                    (mAppReviews.size() - listPos));
        } else {
            mSections.remove(headerCounts.size() - 1);
            headerCounts.remove(headerCounts.size() - 1);
        }
        // Removes the section and slot at every index whose count is still zero.
        for (int i = 0; i < headerCounts.size(); i++) {
            if (headerCounts.get(i) == 0) {
                mSections.remove(i);
                headerCounts.remove(i);
                i--;
            }
        }
    }
}
