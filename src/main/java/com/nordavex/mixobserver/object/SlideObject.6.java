package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import com.nordavex.mixobserver.animation.Rotate3dAnimation;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.util.Util;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements GestureDetector.OnGestureListener,
	SyncObservable, AnimatorAreaObserver {

	private int mFlagAnimatorArea;
	private CustomViewFlipper viewFlipper;
	private CustomFlipContainer mContainer;
	private HorizontalPercentScrollView hScrollView;
	private PercentScrollView vScrollView;
	private ObjectEntity mObject;
	private boolean isAutoPlay;
	private boolean isCanRepeat = true;
	private boolean isLoop;
	private boolean isStop = true;
	private int defaultIndex;
	private int frameTime;
	private int effectTime;
	private int loopTime;
	private String effectType;
	private int stateNum;

	private int direction3d = 1;

	private int position;

	private int currentSrcIndex = 0;
	private int previousSrcIndex = 0;
	private boolean reverse = false;
	private boolean mAnimationEnded = true;
	private int mLoopTimes = 0;
	private int playTimes = 0;
	private boolean isAutoPlaying = false;// 标志是否在自动播放
	private boolean isInitScrollPositionFinished = false;
	private boolean isCtrAutoPlay = false;
	private boolean isSpecialStateNeedShow = false;
	private PlayHandler playHandler;
	private FocusChangedUIHandler focusChangedUIHandler;
	private Play3DHandler play3DHandler;

	private boolean isPlayed = false;

	private boolean canSend = true;

	@Override
	public void onEvent(String type, String targetStateId) {
		try {
			isSpecialStateNeedShow = true;
			canSend = true;
			if (!TextUtils.isEmpty(type)) {
				// "hide" hides the object and skips any state change. Any other non-empty type
				// makes it visible first.
				if (type.compareTo("hide") == 0) {
					setVisibility(View.INVISIBLE);
					return;
				} else {
					setVisibility(View.VISIBLE);
				}
			}
			if (!TextUtils.isEmpty(type)
					&& type.compareTo("play") == 0) {
				// A "play" event is ignored while a run is in progress, so it only takes effect
				// once isStop is true again.
				if (!isStop) {
					return;
				}
				isCtrAutoPlay = true;
				isPlayed = false;
				// Once playTimes has reached the last state, it is reset to -1 so that the
				// increment in DisplayNextView brings it to 0. For example, with stateNum 4,
				// playTimes 3 becomes -1, then 0.
				if (playTimes >= stateNum - 1) {
					playTimes = -1;
				}
				mLoopTimes = loopTime;
				action();
				return;
			} else if (!TextUtils.isEmpty(type)
					&& type.compareTo("stop") == 0) {
				isCtrAutoPlay = false;
				stop();
				return;
			}

			// An empty target falls back to the state at defaultIndex.
			if (TextUtils.isEmpty(targetStateId)) {
				targetStateId = mObject.getStateIdByLogicalPosition(defaultIndex);
			}
			// "next" and "previous" are reserved target ids. Each uses the first non-null of
			// flipper, flip container, horizontal view and vertical view.
			if (targetStateId.equals("next")) {
				if (viewFlipper != null) {
					viewFlipper.showNext();
				} else if (mContainer != null) {
					// Marks this step as gesture-driven so DisplayNextView swaps without counting
					// playTimes. Pending auto-play steps (what 2) are dropped.
					gestureUsed = true;
					playHandler.removeMessages(2);
					play3DHandler.removeMessages(2);

					// The flip container advances only while steps remain. That means endless mode
					// (mLoopTimes == -1), isLoop, or a step count still under the last step of all
					// loops. For example, with loopTime 2 and stateNum 3 the limit is 2 * 3 - 1 =
					// 5, so only steps 0 to 4 may advance.
					if (mLoopTimes == -1 || isLoop
							|| (!isLoop && isAutoPlaying && mLoopTimes > 0
									&& stateNum > 0 && playTimes < (mLoopTimes
									* stateNum - 1))
							|| (!isLoop && !isAutoPlaying && !reverse
									&& loopTime > 0 && stateNum > 0 && currentSrcIndex < (loopTime
									* stateNum - 1))
							|| (!isLoop && !isAutoPlaying && reverse
									&& loopTime > 0 && stateNum > 0 && currentSrcIndex > 0)) {
						mContainer.showNext();
					}
				} else if (hScrollView != null) {
					hScrollView.showNext();
				} else if (vScrollView != null) {
					vScrollView.showNext();
				}
			} else if (targetStateId.equals("previous")) {
				if (viewFlipper != null) {
					viewFlipper.showPrevious();
				} else if (mContainer != null) {
					gestureUsed = true;
					playHandler.removeMessages(2);
					play3DHandler.removeMessages(2);
					// Going back is allowed in endless or loop mode, or when at least one step has
					// been made or shown.
					if (mLoopTimes == -1
							|| isLoop
							|| (!isLoop && isAutoPlaying && mLoopTimes > 0
									&& stateNum > 0 && playTimes > 0)
							|| (!isLoop && !isAutoPlaying && loopTime > 0
									&& stateNum > 0 && currentSrcIndex > 0)) {
						mContainer.showPrevious();
					}
				} else if (hScrollView != null) {
					hScrollView.showPrevious();
				} else if (vScrollView != null) {
					vScrollView.showPrevious();
				}
			} else {
				// Other target ids are mapped to a logical position. The flip effect shows that
				// container directly, and other effects jump to the frame.
				if (effectType.equals("flip")) {
					if (mContainer != null) {
						mContainer.showTargetContainer(mObject
								.getLogicalPositionByStateId(targetStateId));
					}
				} else {
					setStartFrame(mObject
							.getLogicalPositionByStateId(targetStateId));
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	private boolean mFocus = false;

	@Override
	public void onFocusChanged(boolean hasFocus) {
		// Repeated focus values are ignored. What 0 means focus gained and what 1 means focus
		// lost, both handled on the handler's thread.
		if (mFocus == hasFocus) {
			return;
		}
		mFocus = hasFocus;
		Message msg = focusChangedUIHandler.obtainMessage();
		if (hasFocus) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		focusChangedUIHandler.sendMessage(msg);
	}

	private void setStartFrame(int state, boolean focus, SyncObject sender, boolean reverseDirection) {
		try {
			this.loadRes(state);
			if (viewFlipper != null) {
				setSlideAnimation(state, reverseDirection);
				if (state > previousSrcIndex) {// slide left
					viewFlipper.setDisplayedChild(currentSrcIndex);
				} else if (state == previousSrcIndex) {
					viewFlipper.setDisplayedChild(defaultIndex);
				} else {// slide right
					viewFlipper.setDisplayedChild(currentSrcIndex);
				}
			}

			if (mContainer != null) {
				// Moving in either direction hides the previous page and shows the current one.
				// Staying on the same position hides every page and shows the default page.
				if (state > position) {
					mContainer.getChildAt(previousSrcIndex).setVisibility(
							View.GONE);
					mContainer.getChildAt(currentSrcIndex).setVisibility(
							View.VISIBLE);
					mContainer.getChildAt(currentSrcIndex).requestFocus();
				} else if (state < position) {
					mContainer.getChildAt(previousSrcIndex).setVisibility(
							View.GONE);
					mContainer.getChildAt(currentSrcIndex).setVisibility(
							View.VISIBLE);
					mContainer.getChildAt(currentSrcIndex).requestFocus();
				} else {
					for (int i = 0; i < mContainer.getChildCount(); i++) {
						mContainer.getChildAt(i).setVisibility(View.GONE);
					}
					mContainer.getChildAt(defaultIndex).setVisibility(
							View.VISIBLE);
					mContainer.getChildAt(defaultIndex).requestFocus();
				}
				mContainer.invalidate();
			}

			if (hScrollView != null) {
				hScrollView.showState(state);
			}
			if (vScrollView != null) {
				vScrollView.showState(state);
			}
			if (focus) {
				onStateChanged(false, state, sender, reverseDirection);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	private void setSlideAnimation(int state, boolean reverse) {
		if (state == previousSrcIndex) {
			return;
		}
	}

	private void resetSlide() {
		try {
			initParams();
			if (viewFlipper != null) {
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
			}
			// Slide, scroll and none always clip children. Other effects clip only when
			// mFlagAnimatorArea is 1, and do not clip when it is 0 or less.
			if (effectType.equals("slide")
					|| effectType.equals("scroll")
					|| effectType.equals("none")) {
				setClipChildren(true);
			} else if (mFlagAnimatorArea > 0) {
				setClipChildren(mFlagAnimatorArea == 1);
			} else {
				setClipChildren(false);
			}
			// The indices must be reset before scrolling. The offset is defaultIndex times the
			// view size, e.g. index 2 at width 300 scrolls to x 600.
			previousSrcIndex = currentSrcIndex = defaultIndex;
			position = defaultIndex;
			if (hScrollView != null) {
				restoreHorizontalScrollViewTagState();
				hScrollView
						.smoothScrollTo(defaultIndex * hScrollView.getWidth(), 0);
			} else if (vScrollView != null) {
				restoreScrollViewTagState();
				vScrollView.smoothScrollTo(0, defaultIndex *
						vScrollView.getHeight());
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	/**
	 * The tag of the end child is read as an Integer giving how many children to rotate back.
	 * Forward runs move the last child to the front, reversed runs move the first child to the
	 * end. For example, count 2 turns A B C D into C D A B.
	 */
	private void restoreHorizontalScrollViewTagState() {
		try {
			if (hScrollView == null) {
				return;
			}
			if (!reverse) {
				// 冲左划
				int linearLayoutChildCount = ((ViewGroup) hScrollView.getChildAt(0)).getChildCount();
				if (linearLayoutChildCount <= 0) {
					return;
				}

				int count = (Integer) ((ViewGroup) hScrollView.getChildAt(0)).getChildAt(0).getTag();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						View view = ((LinearLayout) hScrollView.getChildAt(0))
								.getChildAt(((LinearLayout) hScrollView.getChildAt(0)).getChildCount() - 1);
						((LinearLayout) hScrollView.getChildAt(0))
								.removeView(view);
						((LinearLayout) hScrollView.getChildAt(0)).addView(view, 0);
						requestLayout();
						computeScroll();
					}
				}
			}
			if (!reverse) {
				return;
			}
			int linearLayoutChildCount = ((ViewGroup) hScrollView.getChildAt(0)).getChildCount();
			if (linearLayoutChildCount <= 0) {
				return;
			}

			int count = (Integer) ((ViewGroup) hScrollView.getChildAt(0))
					.getChildAt(linearLayoutChildCount - 1).getTag();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View view = ((LinearLayout) hScrollView.getChildAt(0))
							.getChildAt(0);
					((LinearLayout) hScrollView.getChildAt(0)).removeView(view);
					((LinearLayout) hScrollView.getChildAt(0)).addView(view);
					requestLayout();
					computeScroll();
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	/**
	 * Same rotation as the horizontal case, applied to the vertical scroll view.
	 */
	private void restoreScrollViewTagState() {
		try {
			if (vScrollView == null) {
				return;
			}
			if (!reverse) {
				// 冲左划
				int linearLayoutChildCount = ((ViewGroup) vScrollView.getChildAt(0)).getChildCount();
				if (linearLayoutChildCount <= 0) {
					return;
				}
				int count = (Integer) ((ViewGroup) vScrollView.getChildAt(0))
						.getChildAt(0).getTag();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						View view = ((LinearLayout) vScrollView.getChildAt(0))
								.getChildAt(((LinearLayout) vScrollView.getChildAt(0)).getChildCount() - 1);
						((LinearLayout) vScrollView.getChildAt(0))
								.removeView(view);
						((LinearLayout) vScrollView.getChildAt(0)).addView(view, 0);
						requestLayout();
						computeScroll();
					}
				}
			}
			if (!reverse) {
				return;
			}
			int linearLayoutChildCount = ((ViewGroup) vScrollView.getChildAt(0)).getChildCount();
			if (linearLayoutChildCount <= 0) {
				return;
			}
			int count = (Integer) ((ViewGroup) vScrollView.getChildAt(0))
					.getChildAt(linearLayoutChildCount - 1).getTag();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					View view = ((LinearLayout) vScrollView.getChildAt(0))
							.getChildAt(0);
					((LinearLayout) vScrollView.getChildAt(0)).removeView(view);
					((LinearLayout) vScrollView.getChildAt(0)).addView(view);
					requestLayout();
					computeScroll();
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	/**
	 * Listens for the end of the first half of the rotation and posts the
	 * view swap, scheduling the next auto-play step when needed.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			try {
				// Without focus the second half is never started.
				if (!mFocus) {
					return;
				}
				// A gesture step only swaps to its wrapped position and clears the gesture flag.
				if (gestureUsed) {

					mContainer.post(new SwapViews(mPosition % stateNum));
					if (play3DHandler != null) {
						play3DHandler
								.removeMessages(2);
					}
					gestureUsed = false;
					return;
				}
				playTimes++;
				if (!isAutoPlay && !isCtrAutoPlay) {
					mContainer.post(new SwapViews(mPosition));
				} else {
					// In endless mode the next state is (playTimes + defaultIndex) % stateNum. For
					// example, with defaultIndex 1, stateNum 3 and playTimes 2 it is 0. The next
					// step waits effectTime / 2 + frameTime, e.g. 800 / 2 + 1000 = 1400 ms.
					if (mLoopTimes == -1) {

						mContainer.post(new SwapViews((playTimes + defaultIndex)
								% stateNum));
						Message msg = play3DHandler
								.obtainMessage();
						msg.what = 2;
						play3DHandler.sendMessageDelayed(msg, effectTime / 2
								+ frameTime);
					} else if (mLoopTimes > 0) {
						// One loop is used up each time playTimes lands on the last state of a
						// round. With stateNum 3 that happens at playTimes 2, 5, 8.
						if (playTimes % stateNum == stateNum - 1) {
							mLoopTimes--;
						}

						mContainer.post(new SwapViews((playTimes + defaultIndex)
								% stateNum));
						if (mLoopTimes > 0) {
							Message msg = play3DHandler
									.obtainMessage();
							msg.what = 2;
							play3DHandler.sendMessageDelayed(msg,
									effectTime / 2 + frameTime);
						} else {
							// With no loops left the run ends, and setting isStop lets a later
							// "play" event start it again.
							isStop = true;
						}
					}
				}
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
		}
	}

	/**
	 * Swaps the views while the container is rotated 90 degrees and thus
	 * invisible, then runs the second half of the rotation.
	 */
	private final class SwapViews implements Runnable,
			Rotate3dAnimation.Rotate3dAnimationListener {
		private final int mPosition;

		/**
		 * Out-of-range positions wrap by one step only: negative becomes the last state, and past
		 * the end becomes 0.
		 */
		public SwapViews(int position) {
			if (position < 0) {
				mPosition = stateNum - 1;
			} else if (position > stateNum - 1) {
				mPosition = 0;
			} else {
				mPosition = position;
			}
		}

		@Override
		public void run() {
			try {
				if (!mFocus) {
					return;
				}

				float centerX = get_W() / 2;
				float centerY = get_H() / 2;
				Rotate3dAnimation rotation = null;
				// Stays false until the rotation listener reports its end.
				mAnimationEnded = false;
				if (direction3d == 1) {
					setStartFrame(mPosition);
					rotation = new Rotate3dAnimation(90, 0, 0, 0, centerX,
							centerY, 310.0F, false);
					rotation.setAnimationEndedListener(this);
					// setStartFrame compares the new state against the old position, so position
					// must only be updated after that call.
					position = mPosition;
				} else if (direction3d == 2) {
					setStartFrame(mPosition);
					rotation = new Rotate3dAnimation(-90, 0, 0, 0, centerX,
							centerY, 310.0F, false);
					rotation.setAnimationEndedListener(this);
					position = mPosition;
				} else if (direction3d == 3) {
					setStartFrame(mPosition);
					rotation = new Rotate3dAnimation(0, 0, -90, 0, centerX,
							centerY, 310.0F, false);
					rotation.setAnimationEndedListener(this);
					position = mPosition;
				} else if (direction3d == 4) {
					setStartFrame(mPosition);
					rotation = new Rotate3dAnimation(0, 0, 90, 0, centerX,
							centerY, 310.0F, false);
					rotation.setAnimationEndedListener(this);
					position = mPosition;
				}
				// The second half lasts effectTime / 2, like the first half, so a full flip takes
				// about effectTime.
				rotation.setDuration(effectTime / 2);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				mContainer.startAnimation(rotation);
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
		}

		@Override
		public void onAnimationEnded(boolean ended) {
			mAnimationEnded = ended;
		}
	}

	private boolean gestureUsed = false;

	/**
	 * Static handler holding a WeakReference, so queued messages do not keep this object
	 * reachable.
	 */
	private static class FocusChangedUIHandler extends Handler {

		private WeakReference<SlideObject> mSlideObjectReference;

		public FocusChangedUIHandler(SlideObject slideObject) {
			mSlideObjectReference = new WeakReference<SlideObject>(slideObject);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				SlideObject slideObject = mSlideObjectReference.get();
				if (slideObject == null) {
					return;
				}
				switch (msg.what) {
				case 0:
					// On focus gained, the object returns to the default state and starts playing
					// only when it has no bound target id.
					slideObject.position = slideObject.defaultIndex;
					slideObject.isPlayed = false;
					slideObject.currentSrcIndex = slideObject.defaultIndex;
					slideObject.loadRes(slideObject.defaultIndex);
					slideObject.setAnimation();
					slideObject.onStateChanged(true, slideObject.defaultIndex);
					if (!slideObject.hasBoundTargetId()) {
						slideObject.action();
					}
					slideObject.setVisibility(View.VISIBLE);

					break;
				case 1:
					// On focus lost, counters and flags are reset before stop() and resetSlide(),
					// which read them.
					slideObject.playTimes = 0;
					slideObject.mLoopTimes = slideObject.loopTime;
					slideObject.isInitScrollPositionFinished = false;
					slideObject.gestureUsed = false;
					slideObject.mAnimationEnded = true;
					slideObject.isAutoPlaying = false;
					slideObject.isCtrAutoPlay = false;
					slideObject.stop();
					slideObject.onStateChanged(slideObject.defaultIndex);
					slideObject.resetSlide();

					if (slideObject.viewFlipper != null) {
						// Children are removed from the highest index down, so the lower indices
						// stay valid.
						for (int i = slideObject.stateNum - 1; i >= 0; i--) {
							if (slideObject.viewFlipper.getChildAt(i) != null) {
								slideObject.viewFlipper.getChildAt(i)
								.clearAnimation();
								slideObject.viewFlipper.removeViewAt(i);
							}
						}
						// Rebuilds stateNum empty pages at the object's size and position, then
						// loads the default page.
						for (int i = 0; i < slideObject.stateNum; i++) {
							AbsoluteLayout mSide = new AbsoluteLayout(
									slideObject.mContext);
							mSide.setClipChildren(false);
							mSide.setLayoutParams(new AbsoluteLayout.LayoutParams(
									slideObject.get_W(), slideObject.get_H(),
									slideObject.get_X(), slideObject.get_Y()));
							slideObject.viewFlipper.addView(mSide);
						}
						slideObject.loadRes(slideObject.defaultIndex);
						slideObject.viewFlipper
						.setDisplayedChild(slideObject.defaultIndex);
					}

					if (slideObject.mContainer != null) {
						slideObject.mContainer.clearAnimation();
						slideObject.mContainer.removeAllViews();
						for (int i = 0; i < slideObject.stateNum; i++) {
							AbsoluteLayout mSide = new AbsoluteLayout(
									slideObject.mContext);
							mSide.setClipChildren(false);
							mSide.setLayoutParams(new AbsoluteLayout.LayoutParams(
									slideObject.get_W(), slideObject.get_H(),
									slideObject.get_X(), slideObject.get_Y()));
							slideObject.mContainer.addView(mSide);
						}
						slideObject.loadRes(slideObject.defaultIndex);
						slideObject.mContainer.getChildAt(slideObject.defaultIndex)
						.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Util.printExceptionInfo(e);
			}
		}

	}

	/**
	 * In loop mode a negative position is wrapped by adding stateNum, e.g. -4 with stateNum 3
	 * gives -1, then 2. Outside loop mode a negative position starts no rotation.
	 */
	private void applyRotation(int position, float start, float end,
			float zoomStart, float zoomEnd) {
		try {
			if (isLoop) {
				if (position < 0) {
					while (position < 0) {
						position = stateNum + position;
					}
				}
			} else {
				if (position < 0)
					return;
			}
			// Find the center of the container
			final float centerX = get_W() / 2;
			final float centerY = get_H() / 2;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start,
					end, zoomStart, zoomEnd, centerX, centerY, 310.0F,
					true);
			rotation.setDuration(effectTime / 2);
			rotation.setFillAfter(true);

			// While auto-playing with loops left, the animation itself does not repeat. Each
			// further step is scheduled by DisplayNextView through play3DHandler.
			if ((isAutoPlay || isCtrAutoPlay) && mLoopTimes != 0
					&& isCanRepeat) {
				rotation.setRepeatCount(0);
				rotation.setRotate3dRepeatCount(0);
				rotation.setStartOffset(0);
			}

			mAnimationEnded = false;
			rotation.setInterpolator(new AccelerateInterpolator());
			// DisplayNextView receives the state to swap in once the first half ends.
			rotation.setAnimationListener(new DisplayNextView(position));
			mContainer.startAnimation(rotation);
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

}
