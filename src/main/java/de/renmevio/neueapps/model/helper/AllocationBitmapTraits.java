/*
 * Reports a bitmap's size as its allocation byte count and keeps the inherited mip-map handling.
 */
package de.renmevio.neueapps.model.helper;

import android.graphics.Bitmap;

public final class AllocationBitmapTraits extends MipMapBitmapTraits {

	@Override
	public final int getSizeInBytes(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}

}
