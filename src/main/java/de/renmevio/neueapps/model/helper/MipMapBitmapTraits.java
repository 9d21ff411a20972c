/*
 * Reads and sets the mip-map flag directly on the bitmap, and these methods are final, so
 * subclasses can change only the size measure.
 */
package de.renmevio.neueapps.model.helper;

import android.graphics.Bitmap;

public class MipMapBitmapTraits extends ByteCountBitmapTraits {

	@Override
	public final boolean hasMipMap(Bitmap value) {
		return value.hasMipMap();
	}

	@Override
	public final void setHasMipMap(Bitmap value, boolean hasMipMap) {
		value.setHasMipMap(hasMipMap);
	}

}
