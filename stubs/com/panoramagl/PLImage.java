// Stand-in for the PanoramaGL renderer (not served on Maven Central): an image for a face of a
// panorama. It keeps the bitmap it is given (and the second argument, which it does not use).
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
	private final Bitmap bitmap;
	private final boolean option;

	public PLImage(Bitmap bitmap, boolean option) {
		this.bitmap = bitmap;
		this.option = option;
	}
}
