/*
 * Shows one friend's apps as rows with title, price, app icon and the friend's name and picture,
 * grouped under date-range sticky headers. A row belongs to section i when its datetime is at most
 * section i's date and greater than the next section's, with the last section taking the rest;
 * this code loads the sections once and never trims them. Paging runs from getView: binding the
 * row five from the end starts a task at nextOffset and sets the activity's loading flag, which is
 * checked before every request, and addFriendsApps appends the results and refreshes the list.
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

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.FBSingleFriendAppsActivity;
import de.renmevio.neueapps.model.asynctasks.FBGetSingleFriendAppsTask;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.objects.FBFriend;
import de.renmevio.neueapps.model.objects.FBFriendsApp;
import de.renmevio.neueapps.model.objects.sections.ChronologicalSection;
import de.renmevio.neueapps.model.objects.sections.Section;
import de.renmevio.neueapps.model.objects.viewholder.FriendsAppViewHolder;
import de.renmevio.neueapps.model.objects.viewholder.HeaderViewHolder;

import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter which creates the Views out of the apps of a single friend.
 *
 */
public class FBSingleFriendAppsAdapter extends
        ArrayAdapter<FBFriendsApp> implements SectionIndexer,
        StickyListHeadersAdapter {

    //Variables
    protected List<Section> mSections;
    /**
     * Optional; when null, getView never requests another page.
     */
    FBSingleFriendAppsActivity activity;
    private BitmapLoader bitmapLoader;
    private LayoutInflater inflater;
    private List<FBFriendsApp> friendsApps;
    private FBFriend friend;
    /**
     * A price equal to this label, ignoring case, is drawn in freeColor; any other price in
     * paidColor.
     */
    private final String freeLabel;
    private final int freeColor;
    private final int paidColor;
    /**
     * Offset for the next page request: starts at 50 and grows by 50 after each request.
     */
    private int nextOffset;

    /**
     * Constructor for an FBSingleFriendAppsAdapter.
     *
     * @param context     Context of our application
     * @param layout_id   The resource Id for this list item
     * @param friendsApps List of FriendsApps
     */
    public FBSingleFriendAppsAdapter(FBSingleFriendAppsActivity activity, Context context,
                                     int layout_id, List<FBFriendsApp> friendsApps, FBFriend friend) {
        super(context, layout_id, friendsApps);
        this.activity = activity;
        mSections = ChronologicalSection.getChronologicalSections(MyApplication
                .getContext());
        this.friend = friend;
        this.bitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
        this.inflater = LayoutInflater.from(MyApplication.getContext());
        // The list that getCount, getItem, add and addFriendsApps all work on.
        this.friendsApps = friendsApps;
        this.freeLabel = MyApplication.getContext().getString(R.string.free);
        this.freeColor = MyApplication.getContext().getResources()
                .getColor(R.color.free_price_green);
        this.paidColor = MyApplication.getContext().getResources()
                .getColor(R.color.blue);
        nextOffset = 50;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendsAppViewHolder holder;
        // The holder is stored as the view's tag on first inflation and read back when the view is
        // recycled, so findViewById runs once per view.
        if (convertView == null) {
            holder = new FriendsAppViewHolder();
            convertView = inflater.inflate(R.layout.fb_friends_app_row, parent,
                    false);
            holder.setTitleView((TextView) convertView
                    .findViewById(R.id.friends_app_title));
            holder.setNameView((TextView) convertView
                    .findViewById(R.id.fb_friends_name));
            holder.setPriceView((TextView) convertView
                    .findViewById(R.id.friends_app_price));
            holder.setIconView((ImageView) convertView
                    .findViewById(R.id.friends_app_icon));
            holder.setImageView((ImageView) convertView
                    .findViewById(R.id.fb_friends_image));
            convertView.setTag(holder);
        } else {
            holder = (FriendsAppViewHolder) convertView.getTag();
        }
        FBFriendsApp friendsApp = friendsApps.get(position);
        // The holder receives the app and its position before being passed to loadBitmap.
        holder.setFriendsApp(friendsApp);
        holder.setPosition(position);
        // The placeholder icon is set on every bind so a recycled row does not keep the previous
        // app's icon.
        holder.getIconView().setImageDrawable(
                MyApplication.getContext().getResources()
                        .getDrawable(R.drawable.favorite_img));
        holder.getTitleView().setText(friendsApp.getTitle());
        String price = friendsApp.getmPrice();
        holder.getPriceView().setText(price);
        if (price.equalsIgnoreCase(freeLabel)) {
            holder.getPriceView().setTextColor(freeColor);
        } else {
            holder.getPriceView().setTextColor(paidColor);
        }
        bitmapLoader.loadBitmap(holder);
        if (friend != null) {
            if (friend.getName() != null)
                holder.getNameView().setText(
                        friend.getName().toUpperCase(Locale.GERMAN));
            if (friend.getPicSmall() != null)
                bitmapLoader.loadRoundedBitmap(friend.getPicSmall(),
                        holder.getImageView());
        }
        // Fires when the row five from the end is bound, e.g. row 45 of 50, and only while no load
        // is running; lists with fewer than five rows never trigger it. The task gets the friend's
        // id and the current size and runs with nextOffset, and loading is set right away so
        // binding the same row again does not start a second request.
        if (activity != null && position == friendsApps.size() - 5 && !activity.isLoading()) {
            new FBGetSingleFriendAppsTask(activity, friend.getId(), friendsApps.size()).execute(nextOffset);
            activity.setLoading(true);
            nextOffset += 50;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return friendsApps.size();
    }

    @Override
    public FBFriendsApp getItem(int position) {
        return friendsApps.get(position);
    }

    @Override
    public void add(FBFriendsApp fbFriendsApp) {
        // Appends without notifyDataSetChanged; addFriendsApps appends a whole batch and notifies.
        friendsApps.add(fbFriendsApp);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addFriendsApps(List<FBFriendsApp> newFriendsApps) {
        friendsApps.addAll(newFriendsApps);
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_view, parent, false);
            holder.setTextView((TextView) convertView
                    .findViewById(R.id.header_view));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Header text comes from the section holding this row; since sections are never removed
        // here, a header can name any loaded date range.
        String header = ((ChronologicalSection) (mSections
                .get(getSectionForPosition(position)))).getText();
        holder.getTextView().setText(header);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The section date is the header id, so neighbouring rows in the same date range share one
        // header.
        return ((ChronologicalSection) (mSections
                .get(getSectionForPosition(position)))).getDate();
    }

    @Override
    public int getSectionForPosition(int position) {
        if (friendsApps.size() > 0) {
            if (position >= friendsApps.size())
                position = friendsApps.size() - 1;
            else if (position < 0)
                position = 0;
            long listAppLong = friendsApps.get(position).getDatetime();
            // Checks adjacent section pairs in order; with section dates 100, 50, 10, a datetime
            // of 60 gives 0, while 5 or anything above 100 gives the last index 2. An empty list
            // or a single section gives 0.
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
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= mSections.size())
            sectionIndex = mSections.size() - 1;
        else if (sectionIndex < 0)
            sectionIndex = 0;
        long secLong = ((ChronologicalSection) (mSections.get(sectionIndex)))
                .getDate();
        // Returns the first row at or before the section's date that getSectionForPosition also
        // places in this section, or 0 if none; out-of-range indices were clamped above.
        for (int i = 0; i < friendsApps.size(); i++) {
            long listLong = friendsApps.get(i).getDatetime();
            if (secLong >= listLong) {
                if (getSectionForPosition(i) == sectionIndex) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Built from the full section list loaded in the constructor, including date ranges with
        // no rows.
        return mSections.toArray(new Section[mSections.size()]);
    }
}
