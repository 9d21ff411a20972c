package de.renmevio.neueapps.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.fragments.ToplistsFragment;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.objects.Toplist;
import de.renmevio.neueapps.model.objects.viewholder.ToplistViewHolder;

import java.util.List;

/**
 * Custom adapter for populating views with {@link Toplist} objects.
 */
public class ToplistsAdapter extends ArrayAdapter<Toplist> {

    /**
     * Built from the application context rather than the activity passed in.
     */
    private LayoutInflater inflater;

    // Backing data objects list
    private List<Toplist> toplists;

    // Actual variables for handling the ListView
    private ToplistsFragment fragment;

    // Bitmap loader instance
    private BitmapLoader bitmapLoader;

    /**
     * Default constructor.
     *
     * @param fragment Fragment hosting the list, asked for further toplists
     * @param context Activity context to use when getting views
     * @param resId Resource ID
     * @param toplists {@link Toplist} objects {@link List} to attach
     */
    public ToplistsAdapter(ToplistsFragment fragment, OverviewActivity context, int resId, List<Toplist> toplists) {
        // The same list is also kept as toplists below. getCount, getItem and add all read or
        // change that list directly, so both views of the data stay in step.
        super(context, resId, toplists);
        this.fragment = fragment;

        // Initialise the inflater
        inflater = LayoutInflater.from(MyApplication.getContext());

        // Set toplists list
        this.toplists = toplists;

        // Initialise bitmap loader
        bitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Initialise local variable ToplistViewHolder
        ToplistViewHolder holder;

        // The View for the toplist at the specified position
        View row = view;

        // Check if existing view is being reused; otherwise inflate the view
        if (view == null){
            holder = new ToplistViewHolder();
            // The parent is passed so the layout params from the XML root are honoured. With
            // attachToRoot false the ListView adds the row itself.
            row = inflater.inflate(R.layout.browse_item, parent, false);
            holder.setTitleView((TextView) row.findViewById(R.id.fragment_browse_category_textview));
            holder.setImageView((ImageView) row.findViewById(R.id.fragment_browse_category_imageview));
            // The holder travels with the row, so recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            // Grab the view holder
            holder = (ToplistViewHolder) row.getTag();
        }

        // Fetch current Toplist object
        holder.setPosition(position);
        // Position and toplist are set before the placeholder and the bitmap load. A recycled row
        // handed to the loader then carries its current item, not the one it showed before.
        holder.setToplist(toplists.get(position));

        // reset icon
        holder.getImageView().setImageResource(R.drawable.image_placeholder);

        // Get the toplist title
        holder.getTitleView().setText(holder.getToplist().getTitle());

        // Trigger download of missing icon into picture cache
        bitmapLoader.loadToplistBitmap(holder, position);

        // Load further items in case we scrolled till last item
        if(position == toplists.size()-1) {
            // Runs every time the last row is bound while the fragment still reports further
            // toplists. The offset is the current size: with 20 loaded, addItems(20) is requested.
            if(fragment.furtherToplistsAvailable()) {
                fragment.addItems(toplists.size());
            }
        }

        // Return the view
        return row;
    }

    @Override
    public int getCount() {
        return toplists.size();
    }

    @Override
    public Toplist getItem(int position) {
        return this.toplists.get(position);
    }

    @Override
    public void add(Toplist object) {
        // Appends without calling notifyDataSetChanged. Callers must notify themselves.
        this.toplists.add(object);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when items shift.
        return position;
    }

    /**
     * This method adds a {@link List} of {@link Toplist} objects to the backing {@link List}.
     *
     * @param toplists A {@link List} of {@link Toplist} objects
     */
    public void addToplists(List<Toplist> toplists) {
        // Appends the whole batch, then notifies once so the list redraws a single time.
        this.toplists.addAll(toplists);
        notifyDataSetChanged(); // Notify about data - set change to re - render list view
    }
}
