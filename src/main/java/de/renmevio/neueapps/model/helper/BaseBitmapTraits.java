/*
 * Default bitmap traits that report no mipmap and compute a bitmap's size as row bytes times
 * height.
 */
package de.renmevio.neueapps.model.helper;

import android.graphics.Bitmap;

public class BaseBitmapTraits implements BitmapTraits {

	@Override
	public boolean hasMipMap(Bitmap value) {
		return false;
	}

	/**
	 * Ignores the flag, so hasMipMap still returns false afterwards.
	 */
	@Override
	public void setHasMipMap(Bitmap value, boolean hasMipMap) {
	}

	@Override
	public int getSizeInBytes(Bitmap bitmap) {
		// For example, a 100×100 ARGB_8888 bitmap gives 400 row bytes × 100 = 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
