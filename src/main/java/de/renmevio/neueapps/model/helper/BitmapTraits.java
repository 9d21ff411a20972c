/*
 * Contract for reading and setting a bitmap's mip-map flag and for measuring its size in bytes.
 */
package de.renmevio.neueapps.model.helper;

import android.graphics.Bitmap;

public interface BitmapTraits {
	abstract void setHasMipMap(Bitmap value, boolean hasMipMap);

	abstract boolean hasMipMap(Bitmap value);

	abstract int getSizeInBytes(Bitmap bitmap);
}
