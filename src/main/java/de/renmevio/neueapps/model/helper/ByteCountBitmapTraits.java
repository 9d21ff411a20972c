/*
 * Measures a bitmap by its byte count; the mip-map methods come from BaseBitmapTraits.
 */
package de.renmevio.neueapps.model.helper;

import android.graphics.Bitmap;

public class ByteCountBitmapTraits extends BaseBitmapTraits {

	@Override
	public int getSizeInBytes(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

}
