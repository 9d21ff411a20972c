/*
 * Manages app categories on top of DatabaseManager and keeps GCM subscriptions in step with the
 * user's selections. It seeds the default category rows, builds the ordered list for the
 * categories menu, counts per-category use and derives top categories from those counts. Every
 * change to a category's selection goes through updateCategory, which first syncs the GCM
 * subscription (only while the categories switch is on) and then saves the row; selecting,
 * deselecting and resetting all share that path. getInstance creates one instance lazily and
 * reuses it.
 */
package de.renmevio.neueapps.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.model.objects.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {

    private static CategoryManager instance = null;

    private GcmRegistrationManager gcmRegistrationManager = null;
    private DatabaseManager databaseManager = null;
    private SharedPreferences preferences = null;
    private Context context = MyApplication.getContext();

    // cache
    private List<Category> categories = null;

    public static final String PREFS_NAME = "GcmRegistrationFile";

    /**
     * The collaborators are fetched once here, using the context that MyApplication supplied when
     * the fields were initialised.
     */
    private CategoryManager() {
        databaseManager = DatabaseManager.getInstance(context);
        gcmRegistrationManager = GcmRegistrationManager.getInstance(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context argument is not read; the first call creates the instance and later calls return
     * that same one.
     */
    public static CategoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * Rebuilds the menu list from the database on every call and keeps it in the categories cache.
     * Non-game categories keep their order, and all game categories follow them in their original
     * order. A divider entry with id 0 goes before the first game category; if there are no game
     * categories, no divider is added.
     */
    public List<Category> getCategoriesMenuEntries() {
        categories = databaseManager.getCategories();
        // A synthetic daily-selection entry with id -1 always heads the list.
        categories.add(0, new Category(-1, context.getResources().getString(R.string.our_selection_of_the_days), 0, false, false));

        // handling of game categories in categories menu entries
        boolean existsGameCategory = false;
        int firstOccuringGameCategoryID = -1;
        // Trace for [sel, A, G1, B, G2]: G1 is recorded and moved to the end, giving [sel, A, B,
        // G2, G1], and then G2 is moved, giving [sel, A, B, G1, G2]. At index 3 the loop meets G1
        // again, inserts the divider there and stops with [sel, A, B, divider, G1, G2].
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isGame()) {
                Category gameCategory = categories.get(i);
                if (!existsGameCategory) {
                    existsGameCategory = true;
                    firstOccuringGameCategoryID = gameCategory.getCategoryId();
                } else {
                    if (firstOccuringGameCategoryID == gameCategory.getCategoryId()) {
                        // Meeting the first moved game category again means every game category
                        // has been moved once. The break is needed; without it the same category
                        // is met on the next pass and the loop never ends.
                        categories.add(i, new Category(0, context.getResources().getString(R.string.category_divider), 0, false, false));

                        // break out of for-loop
                        break;
                    }
                }
                // move gameCategory to the end of categories
                categories.remove(i);
                categories.add(gameCategory);
                // Stepping back re-examines the element that slid into index i after the removal.
                i--;
            }
        }

        return categories;
    }
    
    /**
     * Seeds the database with 18 fixed categories, each with count 0, in one insertCategories
     * call. The last six pass true as the final constructor argument, where the others pass false.
     */
    public void insertCategories() {
     // different google-play categories with count=0
        List<Category> results = new ArrayList<Category>();
        results.add(new Category(6, context.getString(R.string.google_play_other_category_6), 0, false, false));
        results.add(new Category(8609, context.getString(R.string.google_play_other_category_8609), 0, false, false));
        results.add(new Category(19, context.getString(R.string.google_play_category_19), 0, false, false));
        results.add(new Category(7, context.getString(R.string.google_play_category_7), 0, false, false));
        results.add(new Category(11, context.getString(R.string.google_play_category_11), 0, false, false));
        results.add(new Category(18, context.getString(R.string.google_play_category_18), 0, false, false));
        results.add(new Category(17, context.getString(R.string.google_play_category_17), 0, false, false));
        results.add(new Category(10, context.getString(R.string.google_play_category_10), 0, false, false));
        results.add(new Category(16, context.getString(R.string.google_play_category_16), 0, false, false));
        results.add(new Category(1094, context.getString(R.string.google_play_category_1094), 0, false, false));
        results.add(new Category(8, context.getString(R.string.google_play_category_8), 0, false, false));
        results.add(new Category(10855, context.getString(R.string.google_play_category_10855), 0, false, false));
        results.add(new Category(17405, context.getString(R.string.google_play_category_17405), 0, false, true));
        results.add(new Category(17406, context.getString(R.string.google_play_category_17406), 0, false, true));
        results.add(new Category(17407, context.getString(R.string.google_play_category_17407), 0, false, true));
        results.add(new Category(2971, context.getString(R.string.google_play_category_2971), 0, false, true));
        results.add(new Category(17408, context.getString(R.string.google_play_category_17408), 0, false, true));
        results.add(new Category(17409, context.getString(R.string.google_play_category_17409), 0, false, true));

        databaseManager.insertCategories(results);
    }

    /**
     * The GCM subscription for this category follows its selected flag only while the categories
     * switch preference is on (false when unset). The row is saved afterwards in every case, so
     * local state changes even when no GCM call is made.
     */
    public void updateCategory(Category category) {
        if (preferences.getBoolean(context.getString(R.string.pref_categories_switch), false)) {
            if (category.isSelected()) {
                gcmRegistrationManager.subscribeCategoryToGcm(category.getCategoryId());
            } else {
                gcmRegistrationManager.unsubscribeCategoryToGcm(category.getCategoryId());
            }
        }
        databaseManager.insertCategory(category);
    }

    /**
     * Unknown ids are ignored. The new count is written straight to the database, bypassing
     * updateCategory, so no GCM call happens here.
     */
    public void incrementCategoryCount(int categoryId) {
        Category category = getCategory(categoryId);
        if (category != null) {
            category.setCount(category.getCount() + 1);
            databaseManager.insertCategory(category);
        }
    }

    /*
     * =====================================
     * Category methods
     * =====================================
     */

    public Category getCategory(int categoryId) {
        return databaseManager.getCategory(categoryId);
    }

    public String getCategoryTitle(int categoryId) {
        Category category = databaseManager.getCategory(categoryId);
        // Falls back to the daily-selection string when no category row has this id.
        return category != null ? category.getTitle() : context.getResources().getString(R.string.our_selection_of_the_day);
    }

    /**
     * True when at least one category is selected.
     */
    public boolean isCategorySelected() {
        return databaseManager.getSelectedCategories().size() > 0;
    }

    /**
     * Returns the ids of categories whose count is above 4, at least the average and at least half
     * the maximum. A null or empty database result gives an empty list.
     */
    public List<Integer> getTopCategories() {
        List<Integer> topCategories = new ArrayList<Integer>();
        List<Category> categories = databaseManager.getCategories();
        // just return empty list
        if (categories == null || categories.size() <= 0) {
            return topCategories;
        }
        // needed for minimum
        int totalCount = 0;
        // needed for minimum
        int maxCount = 0;
        for (Category category : categories) {
            int count = category.getCount();
            totalCount += count;
            if (count > maxCount) {
                maxCount = count;
            }
        }
        // Integer division rounds down. Example: counts 10, 6, 3, 0 give a total of 19, an average
        // of 4, a maximum of 10 and a half-maximum of 5, so only the categories with 10 and 6
        // qualify; if every count is 0, none qualifies.
        int avgCount = totalCount / categories.size();
        for (Category category : categories) {
            int count = category.getCount();
            // TODO hard-coded limit
            if (count > 4 && count >= avgCount && count >= maxCount / 2) {
                topCategories.add(category.getCategoryId());
            }
        }
        return topCategories;
    }

    /**
     * Each category goes through resetCategory, so with the categories switch on, every category
     * is also unsubscribed from GCM.
     */
    public void resetCategories() {
        List<Category> categories = databaseManager.getCategories();
        for (Category category : categories) {
        	resetCategory(category);
        }
    }
    
	/**
	 * Clears the count and the selection, then saves through updateCategory, which may unsubscribe
	 * the category from GCM.
	 */
	public void resetCategory(Category category) {
		category.setCount(0);
		category.setSelected(false);
		updateCategory(category);
	}
	
	/**
	 * Expects an id that has a database row; isCategory can check this first. The change is saved
	 * through updateCategory, which also syncs GCM.
	 */
	public void setCategorySelected(int categoryId, boolean isSelected) {
		Category c = getCategory(categoryId);
		c.setSelected(isSelected);
		updateCategory(c);
	}
	
	public boolean isCategory(int categoryId) {
		return databaseManager.getCategory(categoryId) != null;
	}
}
