package de.renmevio.neueapps.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.activities.CategoryActivity;
import de.renmevio.neueapps.controller.activities.OverviewActivity;
import de.renmevio.neueapps.controller.adapters.CategoryAdapter;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.manager.DatabaseManager;
import de.renmevio.neueapps.model.objects.viewholder.CategoryViewHolder;

/**
 * Lists the category menu entries. A tap opens CategoryActivity for that category and sends an
 * analytics event.
 */
public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Reference to the overview activity
    private OverviewActivity activity;

    // Reference to the displayed list view
    private ListView listView;

    // Data adapter for the views
    private CategoryAdapter adapter;

    /**
     * Created in onAttach, so it exists before any click can arrive.
     */
    private Tracker tracker;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the new view
        rootView = inflater.inflate(R.layout.fragment_categories, null);

        // Set reference to the displayed list view
        listView = (ListView) rootView.findViewById(R.id.fragment_categories_listview);
        listView.setOnItemClickListener(this);

        // Load categories data
        adapter = new CategoryAdapter(this, activity, R.layout.fragment_categories_item, CategoryManager.getInstance(MyApplication.getContext()).getCategoriesMenuEntries());

        // Apply adapter on the created list view to display categories
        listView.setAdapter(adapter);

        // Finally return the new view
        return rootView;
    }

    /**
     * onAttach runs before onCreateView, so activity is already set when the adapter is built with
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Remember reference to the hosting activity
        this.activity = (OverviewActivity) activity;

        // A new tracker is created on every attach, configured from the XML resource.
        tracker = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker(R.xml.traker_app);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get selected category
        final int categoryId = ((CategoryViewHolder) view.getTag()).getId();

        // Send event to Google Analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("Category clicked")
                .setLabel(CategoryManager.getInstance(activity.getApplicationContext()).getCategoryTitle(categoryId))
                .build());

        // Launch new activity
        Intent i = new Intent(MyApplication.getContext(), CategoryActivity.class);
        // The extra "categoryId" and the custom action below are what CategoryActivity receives.
        i.putExtra("categoryId", categoryId);
        i.setAction("de.renmevio.neueapps.controller.activities.CategoryActivity.Action");
        startActivity(i);
    }

    /**
     * The clicked view's tag must be an Integer. It is unboxed, so a null tag would throw.
     */
    @Override
    public void onClick(View view) {
        // Fetch selected tag
        final int selectedItemIndex = (Integer) view.getTag();

        // Recreate list view and adapter if they are missing
        if (listView == null || adapter == null) {
            // Reload listview
            listView = (ListView) rootView.findViewById(R.id.fragment_categories_listview);
            // This rebuild loads DatabaseManager categories, whereas onCreateView loads
            // CategoryManager menu entries.
            listView.setOnItemClickListener(this);

            // Reload categories list
            adapter = new CategoryAdapter(this, activity, R.layout.fragment_categories_item, DatabaseManager.getInstance(activity.getApplicationContext()).getCategories());

            // Apply adapter on the created list view to display categories
            listView.setAdapter(adapter);
        }

        // Notify the adapter
        adapter.updateList(selectedItemIndex);
    }

    /**
     * Notifies the internal adapter that the categories menu entries changed and thus the view needs to be notified.
     */
    public void updateList() {
        // Only valid after onCreateView has created the adapter.
        adapter.updateList();
    }
}
