// Stand-in for the PanoramaGL renderer (not served on Maven Central): the Activity that shows a
// panorama. It renders nothing: its content is a plain black view, which the subclass may wrap
// through onContentViewCreated (the result is placed in a RelativeLayout filling the window, so
// the wrapper's own layout params hold). It keeps the panorama given to setPanorama and the
// settings given to its setters; no GL context is made, so onGLContextCreated is never called.
package com.panoramagl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {
	private PLCubicPanorama panorama;
	private boolean locked;
	private boolean accelerometerEnabled;
	private boolean accelerometerLeftRightEnabled;
	private boolean accelerometerUpDownEnabled;
	private boolean scrollingEnabled;
	private boolean inertiaEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = new View(this);
		content.setBackgroundColor(Color.BLACK);
		RelativeLayout root = new RelativeLayout(this);
		root.addView(onContentViewCreated(content));
		setContentView(root);
	}

	protected View onContentViewCreated(View contentView) {
		return contentView;
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	public void setAccelerometerEnabled(boolean enabled) {
		accelerometerEnabled = enabled;
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
		accelerometerLeftRightEnabled = enabled;
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
		accelerometerUpDownEnabled = enabled;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	public void setInertiaEnabled(boolean enabled) {
		inertiaEnabled = enabled;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Drops the panorama shown. */
	public void reset() {
		panorama = null;
	}

	public void setPanorama(PLCubicPanorama panorama) {
		this.panorama = panorama;
	}
}
