/*
 * Binds a list of friends' apps (FBFriendsApp) to list rows and groups them under date-based
 * sticky headers. getView fills each recycled row and starts the icon and friend-picture loads
 * through the shared BitmapLoader. When the user nears the end of the list, it fetches the next
 * page with FBGetFriendsAppsTask, and the new items come back through addFriendsApps. The header
 * methods and the SectionIndexer methods all map an item's datetime onto the chronological
 * sections built in the constructor, so they expect those sections ordered from newest to oldest
 * date.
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
import de.renmevio.neueapps.controller.fragments.facebook.FBFriendsAppsFragment;
import de.renmevio.neueapps.model.asynctasks.FBGetFriendsAppsTask;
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

public class FriendsAppsAdapter extends ArrayAdapter<FBFriendsApp> implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * The same list instance that was passed to the constructor. All reads and appends go straight
     * to it, so changes here also show in the caller's list.
     */
    private List<FBFriendsApp> friendsApps;
    /**
     * Offset for the next page request. It starts at 50 and rises by 50 each time a page load is
     * started, whatever number of items actually arrived.
     */
    private int nextPageOffset;
    /**
     * Receives clicks on friend pictures and drives paging. When it is null, no further pages are
     * requested, but picture listeners are still set to it.
     */
    FBFriendsAppsFragment friendsAppsFragment;

    protected List<Section> mSections;

    private LayoutInflater inflater;

    private final String freePriceLabel;
    private final int normalPriceColor;
    private final int freePriceColor;

    private BitmapLoader bitmapLoader;

    public FriendsAppsAdapter(FBFriendsAppsFragment friendsAppsFragment, Context context, int textViewResourceId, List<FBFriendsApp> objects) {
        super(context, textViewResourceId, objects);
        this.friendsAppsFragment = friendsAppsFragment;
        mSections = ChronologicalSection.getChronologicalSections(MyApplication.getContext());
        bitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());

        inflater = LayoutInflater.from(MyApplication.getContext());
        this.friendsApps = objects;
        freePriceLabel = MyApplication.getContext().getString(R.string.free_price);
        freePriceColor = MyApplication.getContext().getResources().getColor(R.color.free_price_green);
        normalPriceColor = MyApplication.getContext().getResources().getColor(R.color.price_typical_green);
        nextPageOffset = 50;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendsAppViewHolder holder;

        // recycle view-holder / or create a new one
        if (convertView == null) {
            holder = new FriendsAppViewHolder();
            convertView = inflater.inflate(R.layout.listitem_friendapp, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.friendapp_title));
            holder.setNameView((TextView) convertView.findViewById(R.id.friendapp_name));
            holder.setPriceView((TextView) convertView.findViewById(R.id.friendapp_price));
            holder.setIconView((ImageView) convertView.findViewById(R.id.friendapp_icon));
            holder.setImageView((ImageView) convertView.findViewById(R.id.friendapp_image));
            convertView.setTag(holder);
        } else {
            holder = (FriendsAppViewHolder) convertView.getTag();
        }

        // set data and populate viewHolder
        FBFriendsApp friendsApp = friendsApps.get(position);
        holder.setFriendsApp(friendsApp);
        holder.setPosition(position);
        // Resetting to the default icon first keeps a recycled row from showing the previous app's
        // icon until loadBitmap delivers the new one.
        holder.getIconView().setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.default_icon));
        holder.getTitleView().setText(friendsApp.getTitle());
        String price = friendsApp.getmPrice();
        holder.getPriceView().setText(price);
        // A case-insensitive match against the localized free label picks the green shade. The
        // price must be non-null, or this call throws.
        if (price.equalsIgnoreCase(freePriceLabel)) {
            holder.getPriceView().setTextColor(freePriceColor);
        } else {
            holder.getPriceView().setTextColor(normalPriceColor);
        }


        bitmapLoader.loadBitmap(holder);

        FBFriend friend = friendsApp.getmFBFriend();
        // A recycled row must not keep the previous friend's name, picture, tag or listener.
        holder.getNameView().setText(null);
        holder.getImageView().setImageDrawable(null);
        holder.getImageView().setTag(null);
        holder.getImageView().setOnClickListener(null);
        if (friend != null){
            if (friend.getName() != null) {
                // Upper-casing with a fixed German locale gives the same result whatever the
                // device locale is.
                holder.getNameView().setText(friend.getName().toUpperCase(Locale.GERMAN));
            }
            if (friend.getPicSmall() != null){
                bitmapLoader.loadRoundedBitmap(friendsApp.getmFBFriend().getPicSmall(), holder.getImageView());
            }

            // Only a positive id makes the picture clickable. The id is stored as the view's tag,
            // so the fragment's click handler can tell which friend was tapped.
            if (friend.getId() > 0) {
                holder.getImageView().setTag(friend.getId());
                holder.getImageView().setOnClickListener(friendsAppsFragment);
            }
        }

        // if the list has reached the 5th last entry, load further entries
        if (friendsAppsFragment != null) {
            // Example: with 50 items, the fetch starts when row 45 is bound and asks for offset
            // 50, and the loading flag blocks a second request while that one runs. The test is
            // exact equality, so lists of fewer than five items never page.
            if (position == friendsApps.size() -5 && !friendsAppsFragment.isLoading()) {
                FBGetFriendsAppsTask task = new FBGetFriendsAppsTask(friendsAppsFragment, friendsApps.size());
                task.execute(nextPageOffset);
                friendsAppsFragment.setLoading(true);
                nextPageOffset += 50;
            }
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

    /**
     * Appends without notifyDataSetChanged, so callers must refresh the list themselves, unlike
     * with addFriendsApps.
     */
    @Override
    public void add(FBFriendsApp object) {
        friendsApps.add(object);
    }

    /**
     * The id is just the position, so it does not stay with an item if items are inserted before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addFriendsApps(List<FBFriendsApp> newItems) {
        friendsApps.addAll(newItems);
        this.notifyDataSetChanged();
    }

    /**
     * Header views are recycled through a HeaderViewHolder and show the text of the section that
     * the item at position i falls into.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder;

        if(view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.header, viewGroup, false);
            holder.setTextView((TextView) view.findViewById(R.id.header));
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // setting data and populate viewholder
        String headerText = ((ChronologicalSection) mSections.get(getSectionForPosition(i))).getText();
        holder.getTextView().setText(headerText);
        return view;
    }

    /**
     * The section's date doubles as the header id, so consecutive items in the same section share
     * one sticky header.
     */
    @Override
    public long getHeaderId(int i) {
        return ((ChronologicalSection) mSections.get(getSectionForPosition(i))).getDate();
    }

    /**
     * Clamps position into range, then scans adjacent section pairs for the one whose window (next
     * date, own date] holds the item's datetime. Example with section dates 100, 50, 10: datetime
     * 70 gives 0, and 30 gives 1. Datetime 5 matches no window, so reaching the second-to-last
     * pair returns the last index, 2. An empty list, or a single section, gives 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (friendsApps.size() > 0) {
            if (position >= friendsApps.size()) {
                position = friendsApps.size() - 1;
            } else if (position < 0) {
                position = 0;
            }

            long iDate = friendsApps.get(position).getDatetime();
            for (int i = 0; i < mSections.size() - 1; i++) {
                if (iDate <= ((ChronologicalSection)mSections.get(i)).getDate() && iDate > ((ChronologicalSection)mSections.get(i+1)).getDate()) {
                    return i;
                }
                if (i == mSections.size() - 2) {
                    return (i+1);
                }
            }
        }

        return 0;
    }

    /**
     * Clamps the section index, then returns the first item that is not newer than the section's
     * date and that also maps back to this section. If no item does, it returns 0. Each check
     * reruns getSectionForPosition, so the cost grows with items times sections.
     */
    @Override
    public int getPositionForSection(int section) {
        int iPosition = 0;
        if (section >= mSections.size()) {
            section = mSections.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        long iDate = ((ChronologicalSection)mSections.get(section)).getDate();
        for (int i = 0; i < friendsApps.size(); i++) {
            if (iDate >= friendsApps.get(i).getDatetime() && getSectionForPosition(i) == section) {
                iPosition = i;
                break;
            }
        }

        return iPosition;
    }

    @Override
    public Object[] getSections() {
        // Builds a new array on each call, so resizing or reordering it does not change mSections.
        return mSections.toArray(new Section[mSections.size()]);
    }

    /**
     * Returns the install time of the last item in list order whose friend has this uid, or 0 if
     * there is none. Every item must have a non-null friend here.
     */
    public long getLastTimeFromUid(long uid) {
        long lastTime = 0;
        for (FBFriendsApp app : friendsApps) {
            if (app.getmFBFriend().getId() == uid) {
                lastTime = app.getmTime();
            }
        }

        return lastTime;
    }

}
