/*
 * Shows a cube panorama whose faces come from the image resources passed in the "resources" extra,
 * with touch scrolling and inertia and the accelerometer turned off. onCreate goes full screen,
 * runs the PLView setup, reads the extra, sets the view options and builds the panorama, and the
 * content view is wrapped in a centred 400 by 400 pixel frame.
 */
package com.nordavex.mixobserver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.util.Util;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLView;
import com.panoramagl.enumerations.PLCubeFaceOrientation;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PanoramaActivity extends PLView {

	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
	}
	private ArrayList<ResourceEntity> mResource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before a content view is set, so this runs ahead of
		// super.onCreate.
		setFullScreen();
		super.onCreate(savedInstanceState);
		initParams();
		init();
		loadResource();
	}
	
	private void initParams() {
		// A missing extra leaves mResource null, which loadResource treats as a load failure.
		mResource = (ArrayList<ResourceEntity>) getIntent().getSerializableExtra("resources");
	}

	private void init() {
		if(Util.checkAppDead(this))
			return;
		this.setAccelerometerEnabled(false);
		this.setAccelerometerLeftRightEnabled(false);
		this.setAccelerometerUpDownEnabled(false);
		this.setScrollingEnabled(true);
		this.setInertiaEnabled(true);
	}

    protected View onContentViewCreated(View contentView) {
		// The frame size is in raw pixels, not scaled by density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 400);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        RelativeLayout anchorLayout = new RelativeLayout(this);
        anchorLayout.setLayoutParams(params);
        anchorLayout.addView(contentView);
        return anchorLayout;

    }

	@Override
	public void onBackPressed(){
		this.finish();
	}
	
	private void loadResource() {
		if(null != mResource && mResource.size() > 0){
		    final PLCubicPanorama cubicPanorama = new PLCubicPanorama();
		    // The view stays locked while faces are set and the panorama is swapped in, then
		    // unlocks.
		    this.setLocked(true);
	                PLCubeFaceOrientation[] orientations =new PLCubeFaceOrientation[6];
	                // Face order is front, right, back, left, up, down. Resource i is placed on
	                // orientations[i], so the resources list must follow this order; resources past
	                // the sixth are left out.
	                orientations[0] = PLCubeFaceOrientation.PLCubeFaceOrientationFront;
	                orientations[1] = PLCubeFaceOrientation.PLCubeFaceOrientationRight;
	                orientations[2] = PLCubeFaceOrientation.PLCubeFaceOrientationBack;
	                orientations[3] = PLCubeFaceOrientation.PLCubeFaceOrientationLeft;
	                orientations[4] = PLCubeFaceOrientation.PLCubeFaceOrientationUp;
	                orientations[5] = PLCubeFaceOrientation.PLCubeFaceOrientationDown;

	                for ( int i = 0; i < mResource.size() && i < orientations.length; i++ ) {
	                    ResourceEntity resource = mResource.get(i);
	                    // Each face image is decoded from its src under Constant.ROOT_PATH.
	                    Bitmap bit = Util.decodeBitmap(Constant.ROOT_PATH+resource.src);
	                    cubicPanorama.setImage( new PLImage(bit, false), orientations[i] );
	                }
	                cubicPanorama.getCamera().lookAt(0.0f, 170.0f);
	                
	                reset();
	                setPanorama(cubicPanorama);
				    setLocked(false);
		}else {
			// A null or empty list shows a toast and leaves the view without a panorama.
			Util.toastMessage("加载资源失败");
		}

	}
	
	private void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
