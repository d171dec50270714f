/*
 * Shows an image file, scaled to fit, as a title-less page locked to sensor portrait or landscape
 * by the orientation extra. When both size extras are positive the image is decoded at that size,
 * otherwise at its own. If there is no path or decoding gives null, a toast appears over an empty
 * view. The bitmap is recycled on destroy.
 */
package com.nordavex.mixobserver.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.nordavex.mixobserver.util.Util;

/**
 * The page to write on with the S-Pen: the reader's saved screenshot (extra
 * current_spen_background, its size in current_spen_width/height), shown in the book's
 * orientation (current_spen_orientation).
 */
public class SPenLauncherActivity extends Activity {
	private Bitmap mBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String orientation = getIntent().getStringExtra("current_spen_orientation");
		// Anything but "landscape", including a missing extra, gives sensor portrait.
		setRequestedOrientation("landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		int width = getIntent().getIntExtra("current_spen_width", 0);
		int height = getIntent().getIntExtra("current_spen_height", 0);
		String path = getIntent().getStringExtra("current_spen_background");

		ImageView page = new ImageView(this);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (path != null) {
			// Example: width 1024 and height 768 use the scaled decode; width 0 falls back to the
			// full decode.
			mBackground = width > 0 && height > 0 ? Util.decodeScaledBitmap(path, width, height) : Util.decodeBitmap(path);
		}
		if (mBackground != null) {
			page.setImageBitmap(mBackground);
		} else {
			Util.toastMessage("调用S-Pen出现异常");
		}
		setContentView(page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the bitmap was decoded here, so this activity frees it.
		Util.recycleBitmap(mBackground);
	}
}
