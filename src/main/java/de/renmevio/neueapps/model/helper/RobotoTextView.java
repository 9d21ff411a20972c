package de.renmevio.neueapps.model.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * TextView that writes in the Roboto fonts shipped in the assets. The typeface values are those
 * of its typeface attribute: 4 is regular and 8 is bold.
 */
public class RobotoTextView extends TextView {

	public static final int ROBOTO_REGULAR = 4;
	public static final int ROBOTO_BOLD = 8;

	/**
	 * Fonts read from the assets once; each createFromAsset call would load the file again.
	 */
	private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

	public RobotoTextView(Context context) {
		super(context);
	}

	public Typeface createTypeface(Context context, int typefaceValue) {
		Typeface typeface = typefaces.get(typefaceValue);
		if (typeface == null) {
			String file = typefaceValue == ROBOTO_BOLD ? "fonts/Roboto-Bold.ttf" : "fonts/Roboto-Regular.ttf";
			typeface = Typeface.createFromAsset(context.getAssets(), file);
			typefaces.put(typefaceValue, typeface);
		}
		return typeface;
	}
}
