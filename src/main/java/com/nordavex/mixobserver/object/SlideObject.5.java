package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.Util;

import java.lang.ref.WeakReference;

/**
 * 幻灯对象，继承ViewGroup，可以直接添加至paper上
 */
@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements GestureDetector.OnGestureListener, SyncObservable,
		AnimatorAreaObserver {

	private LinearLayout scrollLayout;

	private HorizontalPercentScrollView hScrollView;

	private PercentScrollView vScrollView;

	private CustomViewFlipper viewFlipper;

	private CustomFlipContainer mContainer;
	/**
	 * 是否停止
	 */
	private boolean isStop = true;

	private int frameTime;

	private int autoPlayDelay;

	private Bitmap resourcePrevious;

	private Bitmap resourceNext;

	/**
	 * 切换效果
	 */
	private String effectType;

	private ObjectEntity mObject;

	private boolean isCtrAutoPlay = false;

	/**
	 * 是否自动播放
	 */
	private boolean isAutoPlay;

	/**
	 * 循环次数
	 */
	private int loopTime;

	private String direction;

	private Animation inAnimation;

	private Animation outAnimation;

	private int stateNum;

	private int effectTime;

	/**
	 * 是否可点击切换
	 */
	private boolean isCanClick;

	private boolean isCanFling;

	/**
	 * 默认选中的帧
	 */
	private int defaultIndex;

	/**
	 * 0：终止 1：播放 2：无限循环播放
	 */
	private int state;

	/**
	 * 当前播放的资源的index
	 */
	private int currentSrcIndex = 0;

	private StateViewHelper stateViewHelper = null;

	/**
	 * 是否反向切换
	 */
	private boolean reverse = false;
	/**
	 * 当前帧是否播放完成
	 */
	private boolean mAnimationEnded = true;

	private int mLoopTimes = 0;

	private int playTimes = 0;
	/**
	 * 自动播放正在运行中
	 */
	private boolean isAutoPlaying = false;

	/**
	 * 是否获得焦点
	 */
	private boolean mFocus = false;

	@Override
	public void addView(final View v) {
		try {
			// In flipper mode the view is moved into the page currently displayed, and animator
			// objects start playing again there.
			if (viewFlipper != null) {
				if(v.getParent() == null)
				{
					((ViewGroup)viewFlipper.getChildAt(viewFlipper.getDisplayedChild())).addView(v);
				}else
				{
					((ViewGroup) v.getParent()).removeView(v);
					((ViewGroup)viewFlipper.getChildAt(viewFlipper.getDisplayedChild())).addView(v);
				}
				if (v instanceof NewAnimatorObject) {
					((NewAnimatorObject) v).playAnimation(true);
					
				}
			} else if (mContainer != null) {
				// In 3D mode the view goes into the page at currentSrcIndex, after being detached
				// from any earlier parent.
				if(v.getParent() == null)
				{
					((ViewGroup)mContainer.getChildAt(currentSrcIndex)).addView(v);
				}else
				{
					((ViewGroup) v.getParent()).removeView(v);
					((ViewGroup)mContainer.getChildAt(currentSrcIndex)).addView(v);
				}

			} else {
				if (hScrollView != null) {
					int idx = 0;
					int childIdx = 0;
					// The target page is the one whose Integer tag equals the logical position of
					// the view's bound state. Views that are not MixObjects, or that match no tag,
					// go into page 0.
					if (v instanceof MixObject) {
						childIdx = mObject
								.getLogicalPositionByStateId(((MixObject) v)
										.boundTargetRes);
					}
					for (int i = 0; i < ((ViewGroup) scrollLayout)
							.getChildCount(); i++) {
						if (childIdx == (Integer) ((ViewGroup) scrollLayout)
								.getChildAt(i).getTag()) {
							idx = i;
							break;
						}
					}
					// In the scroll modes a view that already has a parent is left where it is.
					if(v.getParent() == null)
						((ViewGroup) ((ViewGroup) scrollLayout).getChildAt(idx)).addView(v);
					return;
				}

				if (vScrollView != null) {
					int idx = 0;
					int childIdx = 0;
					if (v instanceof MixObject) {
						childIdx = mObject
								.getLogicalPositionByStateId(((MixObject) v)
										.boundTargetRes);
					}
					for (int i = 0; i < ((ViewGroup) scrollLayout)
							.getChildCount(); i++) {
						if (childIdx == (Integer) ((ViewGroup) scrollLayout)
								.getChildAt(i).getTag()) {
							idx = i;
							break;
						}
					}
					if(v.getParent() == null)
						((ViewGroup) ((ViewGroup) scrollLayout).getChildAt(idx)).addView(v);
					return;
				}

				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				super.addView(v);

			}

		} catch (Exception e) {
			Util.printExceptionInfo(this.object, e);
		}

	}

	/**
	 * 删除播放view，ViewFlipper中的动画对象只重置动画
	 * 
	 * @param v
	 *            view对象
	 * @param res_id
	 *            view对应的资源id
	 */
	public void removeView(View v, String res_id) {
		// Inside the flipper the view stays attached and only its animation is reset.
		if (viewFlipper != null) {
			if (v instanceof NewAnimatorObject) {
				((NewAnimatorObject) v).resetAnimation();

			}
		} else {
			super.removeView(v);
		}

	}

	private void init3DContainer(int pageIdx) {
		if (mContainer == null) {
			mContainer = new CustomFlipContainer(mContext);
			mContainer.setClipChildren(false);
		}
		if (mContainer != null) {

			// Empties the page and puts the state view into it. The view is first detached from
			// its old parent, because a view can have only one parent. The pages must already
			// exist, as created by init3DContainer().
			String stateId = mObject.getStateIdByLogicalPosition(pageIdx,
					reverse);

			ViewGroup vg;
			if (mContainer.getChildAt(pageIdx) != null) {
				vg = (ViewGroup) (mContainer.getChildAt(pageIdx));
				vg.removeAllViews();
			}
			stateViewHelper.addStateView(mObject.getAllResource(stateId));

			if (stateViewHelper.getStateView(stateId) != null
					&& stateViewHelper.getStateView(stateId).getParent() != null) {
				((ViewGroup) stateViewHelper.getStateView(stateId).getParent())
						.removeView(stateViewHelper.getStateView(stateId));
			}

			if (stateViewHelper.getStateView(stateId) != null) {
				vg = (ViewGroup) mContainer.getChildAt(pageIdx);
				vg.addView(stateViewHelper.getStateView(stateId));
				vg.setClipChildren(false);
			}

		}
		if (mContainer.getParent() == null) {
			super.addView(mContainer);
		}

	}

	private void init3DContainer() {
		if (mContainer == null) {
			mContainer = new CustomFlipContainer(mContext);
			mContainer.setClipChildren(false);
		}
		// Each call appends stateNum more pages, each sized and placed like the object itself.
		for (int i = 0; i < stateNum; i++) {
			AbsoluteLayout mSide = new AbsoluteLayout(mContext);
			mSide.setClipChildren(false);
			mSide.setLayoutParams(new AbsoluteLayout.LayoutParams(get_W(),
					get_H(), get_X(), get_Y()));
			mContainer.addView(mSide);
		}
		if (mContainer.getParent() == null) {
			super.addView(mContainer);
		}

	}

	private void action() {
		// 未获得焦点时不播放
		if (!mFocus) {
			return;
		}
		if (isAutoPlay || isCtrAutoPlay) {
			// A loop count of -1 means endless play (state 2); a positive count with auto play
			// gives state 1, while controlled auto play plays whatever the count.
			if (mLoopTimes == -1) {
				play();
				state = 2;
			}
		}

		if (isAutoPlay) {
			if (mLoopTimes > 0) {
				play();
				state = 1;
			}
		}
		if (isCtrAutoPlay) {
			play();
			state = 1;
			isStop = false;
		}
		if (state == 2) {
			return;
		}
	}

	/**
	 * These animations are static, so every instance shares the same objects. Each is built once,
	 * runs 500 ms and is measured in parent sizes: inFromRight starts one parent width to the
	 * right.
	 */
	private static Animation inFromRight = null;

	private static Animation outToLeft = null;

	private static Animation inFromLeft = null;

	private static Animation outToRight = null;

	private static Animation inFromUp = null;

	private static Animation outToDown = null;

	private static Animation inFromDown = null;

	private static Animation outToUp = null;

	protected Animation inFromRightAnimation() {
		if (inFromRight == null) {
			inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
		}
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		if (outToLeft == null) {
			outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			outToLeft.setDuration(500);
			outToLeft.setInterpolator(new AccelerateInterpolator());
		}
		return outToLeft;
	}

	protected Animation inFromLeftAnimation() {
		if (inFromLeft == null) {
			inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromLeft.setDuration(500);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
		}
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		if (outToRight == null) {
			outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			outToRight.setDuration(500);
			outToRight.setInterpolator(new AccelerateInterpolator());
		}
		return outToRight;
	}

	protected Animation inFromUpAnimation() {
		if (inFromUp == null) {
			inFromUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromUp.setDuration(500);
			inFromUp.setInterpolator(new AccelerateInterpolator());
		}
		return inFromUp;
	}

	protected Animation outToDownAnimation() {
		if (outToDown == null) {
			outToDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, +1.0f);
			outToDown.setDuration(500);
			outToDown.setInterpolator(new AccelerateInterpolator());
		}
		return outToDown;
	}

	protected Animation inFromDownAnimation() {
		if (inFromDown == null) {
			inFromDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, +1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromDown.setDuration(500);
			inFromDown.setInterpolator(new AccelerateInterpolator());
		}
		return inFromDown;
	}

	protected Animation outToUpAnimation() {
		if (outToUp == null) {
			outToUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			outToUp.setDuration(500);
			outToUp.setInterpolator(new AccelerateInterpolator());
		}
		return outToUp;
	}

	private void setAnimation() {
		// Empty, "none" and "flip" effects set no flipper animation. The others need viewFlipper
		// to be set.
		if (TextUtils.isEmpty(effectType) || effectType.equals("none")
				|| effectType.equals("flip")) {
			return;
		}
		if (effectType.equals("fade")) {
			// Fade animations are loaded once and keep the effectTime from that first call, while
			// fly and fall are rebuilt on every call.
			if (inAnimation == null) {
				inAnimation = AnimationUtils.loadAnimation(mContext, Util
						.getResourceValueByName(mContext, "fade_in", "anim"));
				inAnimation.setDuration(effectTime);
			}
			if (outAnimation == null) {
				outAnimation = AnimationUtils.loadAnimation(mContext, Util
						.getResourceValueByName(mContext, "fade_out", "anim"));
				outAnimation.setDuration(effectTime);
			}
			viewFlipper.setInAnimation(inAnimation);
			viewFlipper.setOutAnimation(outAnimation);
		}
		if (effectType.equals("fly")) {
			inAnimation = flyInAnimation(effectTime);
			inAnimation.setDuration(effectTime);
			viewFlipper.setInAnimation(inAnimation);
			outAnimation = flyOutAnimation(effectTime);
			outAnimation.setDuration(effectTime);
			viewFlipper.setOutAnimation(outAnimation);
		}
		if (effectType.equals("fall")) {
			inAnimation = fallInAnimation(effectTime);
			inAnimation.setDuration(effectTime);
			viewFlipper.setInAnimation(inAnimation);
			outAnimation = fallOutAnimation(effectTime);
			outAnimation.setDuration(effectTime);
			viewFlipper.setOutAnimation(outAnimation);
		}

	}

	/**
	 * 点击时，切换到下一帧
	 */
	private void clickSlide() {
		// Any click ends auto play: pending flip, scroll and rotation messages are cancelled
		// before the click is handled, so a queued step cannot fire right after the manual one.
		state = 0;
		isAutoPlaying = false;
		playHandler.removeMessages(MSG_START_VIEWFLIPPER_ANIMATION);
		playHandler.removeMessages(MSG_START_SCROLL);
		playHandler.removeMessages(MSG_START_3D_ROTATION);
		// Clicks are ignored while the current frame change is still animating.
		if (!mAnimationEnded) {
			return;
		}
		if (state == 0 && isCanClick) {
			if (viewFlipper != null) {
				if (reverse) {
					viewFlipper.showPrevious();
				} else {
					viewFlipper.showNext();
				}
			}
			if (hScrollView != null) {
				hScrollView.showNext();
			}
			if (vScrollView != null) {
				vScrollView.showNext();
			}
		}
	}

	private interface FlingAction {

		/**
		 * 执行当前操作
		 * 
		 * @return true 执行成功，触发事件并返回true, false 执行失败，比如已位于最底层无法回滚等
		 */
		public boolean doAction();

	}

	/**
	 * flingDirection 为 0、1 时按水平方向处理，否则按垂直方向处理
	 */
	public boolean flingSlide(int flingDirection, float velocityX,
			float velocityY) {
		isAutoPlaying = false;
		// With no effect the fling runs as inertia with the speed only; scroll and slide move the
		// scroll views; every other effect falls back to a frame change on the flipper.
		if ("none".equals(effectType)) {
			final FlingAction action = getFlingAction(flingDirection);
			if (action == null) {
				return false;
			}

			if (flingDirection == 0 || flingDirection == 1) {
				this.inertiaFlingSlide(Math.abs(velocityX), action);
			} else {
				this.inertiaFlingSlide(Math.abs(velocityY), action);
			}
			return true;
		} else if ("scroll".equals(effectType) || "slide".equals(effectType)) {
			if (!isCanFling) {
				return false;
			}

			if (flingDirection == 0 || flingDirection == 1) {
				if (hScrollView == null) {
					return false;
				}
				if (!hScrollView.canScroll(flingDirection)) {
					return false;
				}
				// 速度方向与滑动方向保持一致
				if (flingDirection == 1) {
					velocityX = Math.abs(velocityX);
				} else {
					velocityX = -Math.abs(velocityX);
				}
				int dx = Math.round(getDistance(velocityX));
				hScrollView.scrollBy(dx, 0);
			} else {
				if (vScrollView == null) {
					return false;
				}
				if (!vScrollView.canScroll(flingDirection)) {
					return false;
				}
				// 速度方向与滑动方向保持一致
				if (flingDirection == 3) {
					velocityY = Math.abs(velocityY);
				} else {
					velocityY = -Math.abs(velocityY);
				}
				int dy = Math.round(getDistance(velocityY));
				vScrollView.scrollBy(0, dy);
			}
			return true;
		}
		return this.flingSlide(flingDirection);
	}

	// 通过计算获取惯性滚动距离，ScrollView通过 scrollBy()做平滑滚动
	private float getDistance(final float velocity) {
		ViewConfiguration.get(mContext);
		final float friction = ViewConfiguration.getScrollFriction();
		final float ppi = mContext.getResources().getDisplayMetrics().density * 160.0f;
		// 减速度 = 重力加速度 * 英寸/米 * ppi * 摩擦系数
		final float deceleration = 386.0878f * ppi * friction;
		// 减速到0所需时间
		final float time = Math.abs(velocity) / deceleration;
		// 匀减速运动距离 = 平均速度 * 时间
		final float avgVelocity = velocity / 2.0f;
		return avgVelocity * time;
	}

	public boolean flingSlide(int flingDirection) {
		if (state == 0) {
			if (!isCanFling) {
				return false;
			}

			if (viewFlipper != null) {

				// Returns true while a frame change is still animating, so the gesture is consumed
				// without starting another change.
				if (!mAnimationEnded) {
					return true;
				}

				playHandler.removeMessages(MSG_START_VIEWFLIPPER_ANIMATION);
				playHandler.removeMessages(MSG_START_SCROLL);
				playHandler.removeMessages(MSG_START_3D_ROTATION);
				// Codes 0 and 1 are horizontal and 2 and 3 are vertical. The configured direction
				// decides which code advances: for "left", 1 shows the next frame and 0 the
				// previous one; "right" swaps them, and "top"/"bottom" do the same with 3 and 2.
				if ("left".equals(direction)) {
					if (flingDirection == 1) {
						viewFlipper.showNext();
						return viewFlipper.getNextStatus();
					} else if (flingDirection == 0) {
						viewFlipper.showPrevious();
						return viewFlipper.getPreviousStatus();
					}
				} else if ("right".equals(direction)) {
					if (flingDirection == 0) {
						viewFlipper.showNext();
						return viewFlipper.getNextStatus();
					} else if (flingDirection == 1) {
						viewFlipper.showPrevious();
						return viewFlipper.getPreviousStatus();
					}
				} else if ("top".equals(direction)) {
					if (flingDirection == 3) {
						viewFlipper.showNext();
						return viewFlipper.getNextStatus();
					} else if (flingDirection == 2) {
						viewFlipper.showPrevious();
						return viewFlipper.getPreviousStatus();
					}
				} else if ("bottom".equals(direction)) {
					if (flingDirection == 2) {
						viewFlipper.showNext();
						return viewFlipper.getNextStatus();
					} else if (flingDirection == 3) {
						viewFlipper.showPrevious();
						return viewFlipper.getPreviousStatus();
					}
				}
			}
		}
		return false;
	}

	private Play3DHandler play3DHandler;

	private PlayHandler playHandler;

	/**
	 * 定义自动播放时ViewFlipper使用到的常量
	 */
	private static final int MSG_START_VIEWFLIPPER_ANIMATION = 1;

	/**
	 * 定义自动播放时3D旋转时需要使用到的常量
	 */
	private static final int MSG_START_3D_ROTATION = 2;

	/**
	 * 定义自动播放时滚动使用到的常量
	 */
	private static final int MSG_START_SCROLL = 3;

	/**
	 * Holds the SlideObject weakly so queued delayed messages do not keep it alive; once it is
	 * collected, messages are dropped.
	 */
	private static class PlayHandler extends Handler {
		private WeakReference<SlideObject> mSlideObjectReference;

		public PlayHandler(SlideObject slideObject) {
			mSlideObjectReference = new WeakReference<SlideObject>(slideObject);
		}

		@Override
		public void handleMessage(Message msg) {
			SlideObject slideObject = mSlideObjectReference.get();
			if (slideObject == null) {
				return;
			}
			slideObject.isAutoPlaying = true;
			switch (msg.what) {
			case MSG_START_VIEWFLIPPER_ANIMATION:
				// A scheduled flip marks the previous frame finished so clicks and flings are
				// accepted again. isPlayed is set by stop() and is never cleared here, so a
				// message that fires after stop() does not flip.
				slideObject.mAnimationEnded = true;
				if (slideObject.viewFlipper != null && !slideObject.isPlayed) {
					slideObject.viewFlipper.setFlipInterval(slideObject.frameTime);
					slideObject.viewFlipper.showNext();
				}
				slideObject.isAutoPlaying = false;
				break;
			case MSG_START_3D_ROTATION:
				if (!slideObject.mFocus) {
					return;
				}
				if (slideObject.isCtrAutoPlay) {
					// Controlled auto play advances past the default frame by playTimes without
					// wrapping, e.g. defaultIndex 0 and playTimes 2 give 3; otherwise it always
					// starts from defaultIndex + 1.
					int position = slideObject.defaultIndex + 1 + slideObject.playTimes;
					// direction must not be null here; any value other than the four known ones
					// rotates nothing.
					if (slideObject.direction.equals("left")) {
						slideObject.applyRotation(position, 0.0f, -90.0f, 0.0f, 0.0f);
					} else if (slideObject.direction.equals("right")) {
						slideObject.applyRotation(position, 0.0f, 90.0f, 0.0f, 0.0f);
					} else if (slideObject.direction.equals("top")) {
						slideObject.applyRotation(position, 0.0f, 0.0f, 0.0f, 90.0f);
					} else if (slideObject.direction.equals("bottom")) {
						slideObject.applyRotation(position, 0.0f, 0.0f, 0.0f, -90.0f);
					}
					break;
				}
				if (slideObject.direction.equals("left")) {
					slideObject.applyRotation(slideObject.defaultIndex + 1, 0.0f, -90.0f, 0.0f, 0.0f);
				} else if (slideObject.direction.equals("right")) {
					slideObject.applyRotation(slideObject.defaultIndex + 1, 0.0f, 90.0f, 0.0f, 0.0f);
				} else if (slideObject.direction.equals("top")) {
					slideObject.applyRotation(slideObject.defaultIndex + 1, 0.0f, 0.0f, 0.0f, 90.0f);
				} else if (slideObject.direction.equals("bottom")) {
					slideObject.applyRotation(slideObject.defaultIndex + 1, 0.0f, 0.0f, 0.0f, -90.0f);
				}
				break;
			case MSG_START_SCROLL:
				if (slideObject.hScrollView != null) {
					slideObject.hScrollView.startAutoScroll(slideObject.frameTime);
				} else if (slideObject.vScrollView != null) {
					slideObject.vScrollView.startAutoScroll(slideObject.frameTime);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private static class Play3DHandler extends Handler {
		private WeakReference<SlideObject> mSlideObjectReference;

		public Play3DHandler(SlideObject slideObject) {
			mSlideObjectReference = new WeakReference<SlideObject>(slideObject);
		}

		@Override
		public void handleMessage(Message msg) {
			SlideObject slideObject = mSlideObjectReference.get();
			if (slideObject == null) {
				return;
			}
			switch (msg.what) {
			case MSG_START_3D_ROTATION:
				if (!slideObject.mFocus) {
					return;
				}
				// Wraps the frame index into 0..stateNum-1, e.g. stateNum 4, defaultIndex 2,
				// playTimes 3 gives 1. stateNum must be above zero or the modulo throws.
				int position = (slideObject.playTimes + slideObject.defaultIndex)
						% slideObject.stateNum;
				if (slideObject.direction.equals("left")) {
					slideObject.applyRotation(position, 0.0f, -90.0f, 0.0f, 0.0f);
				} else if (slideObject.direction.equals("right")) {
					slideObject.applyRotation(position, 0.0f, 90.0f, 0.0f, 0.0f);
				} else if (slideObject.direction.equals("top")) {
					slideObject.applyRotation(position, 0.0f, 0.0f, 0.0f, 90.0f);
				} else if (slideObject.direction.equals("bottom")) {
					slideObject.applyRotation(position, 0.0f, 0.0f, 0.0f, -90.0f);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void play() {
		// Playback needs at least two frames. effectType must not be null here; every step is
		// delayed by autoPlayDelay.
		if (stateNum <= 1) {
			return;
		}
		if (!effectType.equals("scroll") && !"slide".equals(effectType)) {
			if (viewFlipper != null) {
				Message msg = playHandler.obtainMessage();
				msg.what = MSG_START_VIEWFLIPPER_ANIMATION;
				playHandler.sendMessageDelayed(msg, autoPlayDelay);
			}
			// The rotation step is scheduled only when auto play is on and loopTime is -1
			// (endless) or positive.
			if (effectType.equals("flip") && (isAutoPlay || isCtrAutoPlay)
					&& (loopTime == -1 || loopTime > 0)) {
				Message msg = playHandler.obtainMessage();
				msg.what = MSG_START_3D_ROTATION;
				playHandler.sendMessageDelayed(msg, autoPlayDelay);
			}
			return;
		}
		Message msg = playHandler.obtainMessage();
		msg.what = MSG_START_SCROLL;
		playHandler.sendMessageDelayed(msg, autoPlayDelay);
	}

	private boolean isPlayed = false;

	@Override
	public void stop() {
		// Setting isPlayed stops any flipper message that is already on its way from flipping. The
		// scroll path below uses playHandler without a null check, so it must exist by then.
		if (!"scroll".equals(effectType) && !"slide".equals(effectType)) {
			if (viewFlipper != null && playHandler != null) {
				isPlayed = true;
				playHandler.removeMessages(MSG_START_SCROLL);
				playHandler.removeMessages(MSG_START_VIEWFLIPPER_ANIMATION);
				viewFlipper.stopFlipping();
			}
			if (mContainer != null && playHandler != null) {
				isStop = true;
				playHandler.removeMessages(MSG_START_3D_ROTATION);
			}
			if (play3DHandler != null) {
				play3DHandler.removeMessages(MSG_START_3D_ROTATION);
			}
			return;
		}
		isPlayed = true;
		playHandler.removeMessages(MSG_START_SCROLL);
		if (hScrollView != null) {
			hScrollView.stopAutoScroll();
		} else if (vScrollView != null) {
			vScrollView.stopAutoScroll();
		}
	}

	@Override
	public void clear() {
		try {
			// Stops pending playback before the bitmaps are released. The fields are nulled so a
			// second clear() does not recycle them again, and any exception is only logged.
			stop();
			Util.recycleBitmap(resourcePrevious);
			resourcePrevious = null;
			Util.recycleBitmap(resourceNext);
			resourceNext = null;
			if (stateViewHelper != null) {
				stateViewHelper.clear();
			}
		} catch (Exception e) {
			Util.printExceptionInfo(this.object, e);
		}
	}

	/**
	 * 读取循环次数，解析失败时为1
	 */
	private int getLooptimeValue() {
		try {
			// A missing key or a non-integer text such as "1.5" falls back to a single loop.
			return Integer.parseInt(mObject.params.get("loopTime"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * 读取整数参数，带小数时取整，解析失败时为0
	 */
	private int parseIntValue(String key) {
		try {
			String str = mObject.params.get(key);
			// Decimals are truncated toward zero, e.g. "2.7" gives 2 and "-2.7" gives -2; a
			// missing or empty value gives 0.
			if (str != null && str.contains(".")) {
				return (int) Float.parseFloat(str);
			}
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setStartFrame(final int index) {
		setStartFrame(index, true, this,
				false);
	}

	private void setStartFrame(final int index, final SyncObject fromObj,
			final boolean fromOutside) {
		setStartFrame(index, true, fromObj,
				fromOutside);
	}

	private void setStartFrame(final int index, final boolean notify) {
		setStartFrame(index, notify, this, false);
	}
}
