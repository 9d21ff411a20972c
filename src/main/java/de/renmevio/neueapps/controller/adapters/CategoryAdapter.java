package de.renmevio.neueapps.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.CategoriesFragment;
import de.renmevio.neueapps.model.helper.RobotoTextView;
import de.renmevio.neueapps.model.manager.CategoryManager;
import de.renmevio.neueapps.model.objects.Category;
import de.renmevio.neueapps.model.objects.viewholder.CategoryViewHolder;

import java.util.List;

/**
 * Adapter which creates the Views out of a given category Object.
 *
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

	// Variables
	private LayoutInflater inflater;
	private CategoriesFragment fragment;
	private List<Category> categories;
	/**
	 * Index of the first category with id 0. It stays 0 if none exists, which coincides with the
	 * always-disabled first row.
	 */
	private int zeroCategoryPosition;

	/**
	 * Constructor for an CategoryAdapter.
	 *
	 * @param fragment
	 *            the instance of the CategoryFragment
	 * @param context
	 *            Context of our application
	 * @param resourceId
	 *            The resource Id for this list item
	 * @param categories
	 *            List of Categories
	 */
	public CategoryAdapter(CategoriesFragment fragment, Context context, int resourceId, List<Category> categories) {
		super(context, resourceId, categories);
		this.fragment = fragment;
		inflater = LayoutInflater.from(MyApplication.getContext());
		this.categories = categories;
		findZeroCategoryPosition();
	}

	/**
	 * Finds the position of the id-0 category in the list, 0 if there is none.
	 */
	private void findZeroCategoryPosition() {
		zeroCategoryPosition = 0;
		int counter = 0;
		for (Category category : this.categories)
			if (category.getCategoryId() == 0) {
				zeroCategoryPosition = counter;
				break;
			} else {
				counter++;
			}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = inflater.inflate(R.layout.category_row, parent,
					false);
			holder.setTitleView((TextView) convertView
					.findViewById(R.id.category_title));
			holder.setIconView((ImageView) convertView
					.findViewById(R.id.category_selected_image));
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		Category category = categories.get(position);
		// Disabled rows get the grey colour, a different typeface style and no selection icon.
		if (!isEnabled(position)) {
			holder.getTitleView().setText(category.getTitle());
			holder.getTitleView().setTypeface(
					new RobotoTextView(MyApplication.getContext())
							.createTypeface(MyApplication.getContext(),
									RobotoTextView.ROBOTO_BOLD));
			holder.getTitleView().setTextColor(
					MyApplication.getContext().getResources()
							.getColor(R.color.grey));
			holder.setId(category.getCategoryId());
			// INVISIBLE rather than GONE keeps the icon's space in the row layout.
			holder.getIconView().setVisibility(View.INVISIBLE);
		} else {
			holder.getTitleView().setText(category.getTitle());
			holder.getTitleView().setTypeface(
					new RobotoTextView(MyApplication.getContext())
							.createTypeface(MyApplication.getContext(),
									RobotoTextView.ROBOTO_REGULAR));
			holder.getTitleView().setTextColor(
					MyApplication.getContext().getResources()
							.getColor(R.color.free_price_green));
			holder.setId(category.getCategoryId());
			ImageView currentImage = holder.getIconView();
			// The tag carries the row position, so the fragment receiving icon clicks can tell
			// which row was tapped.
			currentImage.setTag(position);
			currentImage.setOnClickListener(fragment);
			currentImage.setVisibility(View.VISIBLE);
			// Set on every bind because a recycled row still shows the icon of its previous
			// category.
			if (category.isSelected()) {
				currentImage.setImageDrawable(MyApplication.getContext()
						.getResources()
						.getDrawable(R.drawable.selected_circle));
			} else {
				currentImage.setImageDrawable(MyApplication.getContext()
						.getResources()
						.getDrawable(R.drawable.unselected_circle));
			}
		}
		return convertView;
	}

	/**
	 * Updates the list of the fragment based on the category at given position.
	 *
	 * @param position The position of this category in the list
	 */
	public void updateList(int position) {
		Category category = categories.get(position);
		// Deselecting also resets the count to 0. The change is stored through CategoryManager
		// before the list redraws.
		if (category.isSelected()) {
			category.setSelected(false);
			category.setCount(0);
		} else {
			category.setSelected(true);
		}
		CategoryManager.getInstance(MyApplication.getContext()).updateCategory(category);
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false because isEnabled rejects some rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Row 0 and the id-0 category are never clickable.
		if (position == 0 || position == zeroCategoryPosition)
			return false;
		else
			return true;
	}

	/**
	 * Updates whole list if categories have changed.
	 */
    public void updateList() {
		// Top categories are marked selected first, so the entries reloaded afterwards are read
		// after that change.
		List<Integer> tops = CategoryManager.getInstance(MyApplication.getContext()).getTopCategories();
        for (Integer i : tops){
            CategoryManager.getInstance(MyApplication.getContext()).setCategorySelected(i, true);
        }
		// Refilled in place: the base adapter counts the list that the constructor handed it.
		categories.clear();
		categories.addAll(CategoryManager.getInstance(MyApplication.getContext()).getCategoriesMenuEntries());
		findZeroCategoryPosition();
        notifyDataSetChanged();
    }
}
