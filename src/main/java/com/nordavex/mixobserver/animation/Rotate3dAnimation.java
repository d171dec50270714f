package com.nordavex.mixobserver.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nordavex.mixobserver.ui.PageModule;

/**
 * Rotates a view in 3D around a fixed center while moving it along Z. It can be paused and
 * resumed, and it redraws the enclosing PageModule each frame.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromXDegrees;
    private final float mToXDegrees;
    private final float mFromYDegrees;
    private final float mToYDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ; 
    private final boolean mReverse;
    private Camera mCamera;
    private View mOwner;
    
    public interface Rotate3dAnimationListener{
    	public void onAnimationEnded(boolean animationEnded);
    }
    private Rotate3dAnimationListener mRotate3dAnimationListener;
    
    private volatile int mCount;
    
    /**
     * Creates a new 3D rotation. The rotation is defined by its start and end
     * angles, all in degrees, and is performed around the given center point
     * with a translation along the Z axis.
     *
     * @param fromXDegrees the start angle of the rotation applied around the Y axis
     * @param toXDegrees the end angle of the rotation applied around the Y axis
     * @param fromYDegrees the start angle of the rotation applied around the X axis
     * @param toYDegrees the end angle of the rotation applied around the X axis
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     * @param depthZ the Z translation depth
     * @param reverse true if the translation should be reversed, false otherwise
     */
    public Rotate3dAnimation(float fromXDegrees, float toXDegrees, float fromYDegrees, float toYDegrees, float centerX, float centerY, float depthZ,boolean reverse) {
        mFromXDegrees = fromXDegrees;
        mToXDegrees = toXDegrees;
        mFromYDegrees = fromYDegrees;
        mToYDegrees = toYDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    /**
     * The owner is used only to find a PageModule ancestor to invalidate during the animation.
     */
    public Rotate3dAnimation(View owner,float fromXDegrees, float toXDegrees, float fromYDegrees, float toYDegrees, float centerX, float centerY, float depthZ,boolean reverse) {
        this(fromXDegrees, toXDegrees, fromYDegrees, toYDegrees, centerX, centerY, depthZ, reverse);    	
    	mOwner = owner;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A fresh Camera is made on every initialize, so a re-run starts with no leftover camera
        // state.
        mCamera = new Camera();
    }
    /**the use for rotate3d::pause*/
    private long mElapsedAtPause = 0;
    private volatile boolean mPaused = false;
    /**
     * @see #resume()
     */
    public void pause() {
        // Zeroing the elapsed time makes the next frame record how far the animation had got.
        mElapsedAtPause = 0;
        mPaused = true;
    }
    /**
     * @see #pause()
     */
    public void resume() {
        // The shifted start time is kept, so the animation continues from the paused point instead
        // of jumping ahead.
        mPaused = false;
    }
    
    public void setAnimationEndedListener(Rotate3dAnimationListener rotate3dAnimationListener){
    	this.mRotate3dAnimationListener = rotate3dAnimationListener;
    }
    
    public void setRotate3dRepeatCount(int remainingRepeatCount)
    {
    	// Stores how many repeats have already run, clamped at 0. For example, repeat count 5 with
    	// 2 remaining gives 3, and 7 remaining gives 0.
    	mCount = getRepeatCount() - remainingRepeatCount > 0 ? getRepeatCount() - remainingRepeatCount : 0;
    }
    public int getRotate3dRepeatCount()
    {
    	return mCount;
    }
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if(mPaused && mElapsedAtPause == 0) {
            mElapsedAtPause = currentTime - getStartTime();
        }
        // Moving the start time forward every frame keeps elapsed time fixed, which freezes the
        // frame while paused. The repeat count is also set back to the stored value each frame.
        if(mPaused) {
            setStartTime(currentTime - mElapsedAtPause);
            setRepeatCount(getRotate3dRepeatCount());
        }
        return super.getTransformation(currentTime, outTransformation);
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromXDegrees = mFromXDegrees;
        final float fromYDegrees = mFromYDegrees;
        // Linear blend of the angles, for example from 0 to 90 at 0.5 gives 45. The X pair drives
        // rotateY and the Y pair drives rotateX, as the constructor docs describe.
        float xDegrees = fromXDegrees + ((mToXDegrees - fromXDegrees) * interpolatedTime);
        float yDegrees = fromYDegrees + ((mToYDegrees - fromYDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // Save and restore keep these transforms from piling up on the shared camera across
        // frames.
        camera.save();
        // In reverse the depth grows from 0 to mDepthZ. Otherwise it shrinks from mDepthZ to 0.
        if (mReverse) {
        	camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
        	camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        if(yDegrees != 0)
        	camera.rotateX(yDegrees);
        if(xDegrees != 0)
        	camera.rotateY(xDegrees);     
        camera.getMatrix(matrix);
        camera.restore();

        // These two translations make the rotation pivot on the center point instead of the view's
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
        if(mOwner != null)
        {
        	// Redraw the nearest enclosing PageModule, if there is one
            View view = mOwner;
    		while(view.getParent() instanceof View && !(view.getParent() instanceof PageModule)){
    			view = (View) view.getParent();	
    		}
    		if (view.getParent() instanceof PageModule) {
    			((PageModule) view.getParent()).invalidate();
    		}
        }        
        
        // Fires whenever the interpolated time equals exactly 1.0. An interpolator that ends at
        // any other value never triggers it.
        if (interpolatedTime == 1.0){
        	if(mRotate3dAnimationListener != null){
        		mRotate3dAnimationListener.onAnimationEnded(true);
        	}
        }
    }
}
