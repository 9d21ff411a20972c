package de.renmevio.neueapps.model.objects;

/**
 * A row of the categories table. The count grows each time a review of the category is opened.
 */
public class Category {
	private int categoryId;
	private String title;
	private int count;
	private boolean selected;
	private boolean isGame;

	public Category(int categoryId, String title, int count, boolean selected, boolean isGame) {
		this.categoryId = categoryId;
		this.title = title;
		this.count = count;
		this.selected = selected;
		this.isGame = isGame;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isGame() {
		return isGame;
	}
}
