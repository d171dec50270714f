package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;

import java.lang.ref.WeakReference;

/**
 * Steps through states by tap, drag or fling, either with a 3D rotation or through a view flipper.
 * Each state change goes to the binder and, except for scroll and slide effects, to sync
 * observers.
 */
@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements GestureDetector.OnGestureListener, SyncObservable, AnimatorAreaObserver {
    private static final int MSG_ON_STATE_CHANGED = 1;

    private static final MyLogger logger = MyLogger.getLogger("SlideObject");
    private CustomFlipContainer mContainer;
    private CustomViewFlipper viewFlipper;
    private HorizontalPercentScrollView hScrollView;// 水平滚动
    private PercentScrollView vScrollView;// 垂直滚动
    private ObjectEntity mObject;

    /**
     * 滑动方向，可选值：left、right、top、bottom
     */
    private String direction;
    /**
     * 特效类型，如scroll、slide
     */
    private String effectType;
    private int stateNum;
    private boolean isLoop;
    /**
     * In showNext and showPrevious this is 1 to 4 for a left, right, top or bottom direction. In
     * onFling the same codes mark a left, right, up or down swipe.
     */
    private int direction3d = 1;
    private int currentSrcIndex = 0;// 记录当前播放状态
    private boolean reverse = false;// 是否反序播放，默认为false

    private boolean mAnimationEnded = true;// 3D动画是否播放完毕
    private int mLoopTimes = 0;// 需要播放次数，-1表示动画无限重复播放
    private int loopTime;
    private int playTimes = 0;// 播放计数
    private boolean isAutoPlaying = false;
    private int defaultIndex;// 默认显示的state

    private boolean isCanClick;
    private boolean isCanFling;

    /**
     * 手势识别，用于3D效果
     */
    private GestureDetector gesture3d = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector go on to report scroll, fling and tap.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 单击事件
            if (isCanClick && mAnimationEnded && mContainer != null) {
                gestureUsed = true;
                // A tap drops any queued message with what 2 on both play handlers before
                // stepping.
                playHandler.removeMessages(2);
                play3DHandler.removeMessages(2);
                // This is the same continue rule as in StateChangedHandler. With mLoopTimes −1 or
                // isLoop it always advances. Auto-play advances while playTimes <
                // mLoopTimes·stateNum − 1; with mLoopTimes 2 and stateNum 3 that is while
                // playTimes < 5. Manual forward play needs currentSrcIndex < loopTime·stateNum −
                // 1, and manual reverse play needs currentSrcIndex > 0.
                if (mLoopTimes == -1
                        || isLoop
                        || (!isLoop && isAutoPlaying && mLoopTimes > 0 && stateNum > 0 && playTimes < mLoopTimes * stateNum - 1)
                        || (!isLoop && !isAutoPlaying && !reverse && loopTime > 0 && stateNum > 0 && currentSrcIndex < loopTime * stateNum - 1)
                        || (!isLoop && !isAutoPlaying && reverse && loopTime > 0 && stateNum > 0 && currentSrcIndex > 0))
                    mContainer.showNext();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isCanFling && mAnimationEnded) {
                playHandler.removeMessages(2);
                play3DHandler.removeMessages(2);
                if (isLoop) {
                    // 禁止父视图拦截手势
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Without looping, a drag at the first or last state toward outside the range
                    // returns false and leaves the parent free to take the gesture. Any other drag
                    // is kept by this view. A difference below 1 px, zero included, counts as the
                    // "< 1" side.
                    if (e1.getX() - e2.getX() > 1 && direction.equals("right") && currentSrcIndex == 0
                            || (e1.getX() - e2.getX() < 1 && direction.equals("right") && currentSrcIndex == stateNum - 1)
                            || (e1.getX() - e2.getX() < 1 && direction.equals("left") && currentSrcIndex == 0)
                            || (e1.getX() - e2.getX() > 1 && direction.equals("left") && currentSrcIndex == stateNum - 1)
                            || (e1.getY() - e2.getY() > 1 && direction.equals("bottom") && currentSrcIndex == 0)
                            || (e1.getY() - e2.getY() < 1 && direction.equals("bottom") && currentSrcIndex == stateNum - 1)
                            || (e1.getY() - e2.getY() < 1 && direction.equals("top") && currentSrcIndex == 0)
                            || (e1.getY() - e2.getY() > 1 && direction.equals("top") && currentSrcIndex == stateNum - 1)) {
                        return false;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 滑动事件
            if (isCanFling && mAnimationEnded) {
                gestureUsed = true;
                // 向左滑动
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && e1.getX() - e2.getX() > 1) {
                    direction3d = 1;
                    if (direction.equals("right"))
                        applyRotation(--playTimes + defaultIndex, 0, 90, 0, 0);
                    else if (direction.equals("left"))
                        applyRotation(++playTimes + defaultIndex, 0, -90, 0, 0);
                    return true;
                }
                // 向右滑动
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && e2.getX() - e1.getX() > 1) {
                    direction3d = 2;
                    if (direction.equals("left"))
                        applyRotation(--playTimes + defaultIndex, 0, 90, 0, 0);
                    else if (direction.equals("right"))
                        applyRotation(++playTimes + defaultIndex, 0, -90, 0, 0);
                    return true;
                }
                // 向上滑动
                if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY()) && e1.getY() - e2.getY() > 1) {
                    direction3d = 3;
                    if (direction.equals("bottom"))
                        applyRotation(--playTimes + defaultIndex, 0, 0, 0, -90);
                    else if (direction.equals("top"))
                        applyRotation(++playTimes + defaultIndex, 0, 0, 0, 90);
                    return true;
                }
                // 向下滑动
                if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY()) && e2.getY() - e1.getY() > 1) {
                    direction3d = 4;
                    if (direction.equals("top"))
                        applyRotation(--playTimes + defaultIndex, 0, 0, 0, -90);
                    else if (direction.equals("bottom"))
                        applyRotation(++playTimes + defaultIndex, 0, 0, 0, 90);
                    return true;
                }
            }
            // Reached when flinging is off, an animation is running, or travel is at most 1 px or
            // equal on both axes.
            return false;

        }

    });
    private boolean mFocus = false;
    private PlayHandler playHandler;
    private Play3DHandler play3DHandler;
    private StateChangedHandler stateChangedHandler;
    private boolean gestureUsed = false;

    /**
     * 滑动时的操作
     */
    private interface FlingAction {
        public boolean doAction();
    }

    /**
     * Moves the flipper one step at once and returns an action that repeats that same step. It
     * returns null when that first step failed, when direction is not on the fling's axis, when
     * flingDirection is outside 0 to 3, or when an exception was thrown. Cases 0 and 1 are
     * horizontal and 2 and 3 vertical; whether each means next or previous depends on direction.
     */
    private FlingAction getFlingAction(int flingDirection) {
        FlingAction action = null;
        try {
            switch (flingDirection) {
                case 0:
                    if ("left".equals(direction)) {
                        viewFlipper.showPrevious();
                        if (viewFlipper.getPreviousStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showPrevious();
                                    return viewFlipper.getPreviousStatus();
                                }
                            };
                        }
                    } else if ("right".equals(direction)) {
                        viewFlipper.showNext();
                        if (viewFlipper.getNextStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showNext();
                                    return viewFlipper.getNextStatus();
                                }
                            };
                        }
                    }
                    break;
                case 1:
                    if ("left".equals(direction)) {
                        viewFlipper.showNext();
                        if (viewFlipper.getNextStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showNext();
                                    return viewFlipper.getNextStatus();
                                }
                            };
                        }
                    } else if ("right".equals(direction)) {
                        viewFlipper.showPrevious();
                        if (viewFlipper.getPreviousStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showPrevious();
                                    return viewFlipper.getPreviousStatus();
                                }
                            };
                        }
                    }
                    break;
                case 2:
                    if ("top".equals(direction)) {
                        viewFlipper.showPrevious();
                        if (viewFlipper.getPreviousStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showPrevious();
                                    return viewFlipper.getPreviousStatus();
                                }
                            };
                        }
                    } else if ("bottom".equals(direction)) {
                        viewFlipper.showNext();
                        if (viewFlipper.getNextStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showNext();
                                    return viewFlipper.getNextStatus();
                                }
                            };
                        }
                    }
                    break;
                case 3:
                    if ("top".equals(direction)) {
                        viewFlipper.showNext();
                        if (viewFlipper.getNextStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showNext();
                                    return viewFlipper.getNextStatus();
                                }
                            };
                        }
                    } else if ("bottom".equals(direction)) {
                        viewFlipper.showPrevious();
                        if (viewFlipper.getPreviousStatus()) {
                            action = new FlingAction() {
                                @Override
                                public boolean doAction() {
                                    viewFlipper.showPrevious();
                                    return viewFlipper.getPreviousStatus();
                                }
                            };
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
        return action;
    }

    /**
     * 惯性滑动
     */
    private void inertiaFlingSlide(final float velocity, final FlingAction action) {
        // Null means the first step already failed, so no inertia runs.
        if (action == null) {
            return;
        }

        float ve = velocity;
        int defa = 400;// 每次速度下降单位
        // When velocity is above 3500 and stateNum·400 exceeds it, ve becomes stateNum·400, so fix
        // then equals stateNum.
        if (velocity > 3500 && stateNum > velocity / defa) {
            ve = stateNum * defa;
        }
        final int defaultTime = 1500;// 影响滑动总时间长度
        final int fix = Math.round(ve / defa);// 总次数
        // dif is the positive root of 2·dif² + 3·fix·dif + fix² = 2·defaultTime. For velocity
        // 2000: fix = 5, sqrt(225 + 23800) = 155, so dif = (155 − 15) / 4 = 35.
        final int dif = (int) Math.round((Math.sqrt(Math.pow(3 * fix, 2) - 8.0 * (Math.pow(fix, 2) - defaultTime * 2)) - 3 * fix) / 4.0);
        final float startVelocity = ve;
        post(new Runnable() {
            float v = startVelocity;
            int delay = 0;

            @Override
            public void run() {
                // v drops by defa before each step, and no new post is made once it reaches 0 or
                // below, so about fix steps run in all.
                v -= defa;
                // A false result means the flipper could not move further, and the chain ends at
                // once without another post.
                boolean succ = action.doAction();
                if (!succ) {
                    return;
                }
                if (v > 0) {
                    delay = delay + dif;
                    // Each wait grows by dif, so the steps slow down over time. For velocity 2000
                    // the action runs five times, with waits of 35, 70, 105 and 140 ms between
                    // runs.
                    postDelayed(this, delay);
                }
            }
        });
    }

    /**
     * 类Coverflow 3D效果
     *
     */
    private class CustomFlipContainer extends RelativeLayout {
        public CustomFlipContainer(Context context) {
            super(context);
        }

        public CustomFlipContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomFlipContainer(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Raises playTimes by one before rotating. Left and right pass ±90 as the third argument,
         * top and bottom as the fifth.
         */
        private void showNext() {
            if (direction.equals("left")) {
                direction3d = 1;
                applyRotation(++playTimes + defaultIndex, 0, -90, 0, 0);
            } else if (direction.equals("right")) {
                direction3d = 2;
                applyRotation(++playTimes + defaultIndex, 0, 90, 0, 0);
            } else if (direction.equals("top")) {
                direction3d = 3;
                applyRotation(++playTimes + defaultIndex, 0, 0, 0, 90);
            } else if (direction.equals("bottom")) {
                direction3d = 4;
                applyRotation(++playTimes + defaultIndex, 0, 0, 0, -90);
            }
        }

        /**
         * Uses the same rotation per direction as showNext, but lowers playTimes by one first.
         */
        private void showPrevious() {
            if (direction.equals("left")) {
                direction3d = 1;
                applyRotation(--playTimes + defaultIndex, 0, -90, 0, 0);
            } else if (direction.equals("right")) {
                direction3d = 2;
                applyRotation(--playTimes + defaultIndex, 0, 90, 0, 0);
            } else if (direction.equals("top")) {
                direction3d = 3;
                applyRotation(--playTimes + defaultIndex, 0, 0, 0, 90);
            } else if (direction.equals("bottom")) {
                direction3d = 4;
                applyRotation(--playTimes + defaultIndex, 0, 0, 0, -90);
            }
        }

        @SuppressWarnings("unused")
        private void showTargetContainer(int stateId) {
            if (direction.equals("left")) {
                direction3d = 1;
                applyRotation(stateId, 0, -90, 0, 0);
            } else if (direction.equals("right")) {
                direction3d = 2;
                applyRotation(stateId, 0, 90, 0, 0);
            } else if (direction.equals("top")) {
                direction3d = 3;
                applyRotation(stateId, 0, 0, 0, 90);
            } else if (direction.equals("bottom")) {
                direction3d = 4;
                applyRotation(stateId, 0, 0, 0, -90);
            }
        }
    }

    @Override
    public void bindAction() {
        // The object is shown and started when bound, and hidden and stopped when unbound.
        logger.e("我是被绑定的slide，我被绑定了");
        setVisibility(VISIBLE);
        action();
    }

    @Override
    public void unbindAction() {
        logger.e("我是被绑定的slide，我被移出了");
        setVisibility(GONE);
        stop();
    }

    @Override
    public void setBindTargetObject(BindTargetObject b) {
        super.setBindTargetObject(b);
        // With no bound target the object starts playing at once; otherwise it registers with the
        // binder instead.
        if (TextUtils.isEmpty(boundTargetId)) {
            action();
        } else {
            binder.bind(mObject.id, boundTargetId, boundTargetRes);
        }
    }

    private void onStateChanged(int position) {
        onStateChanged(false, position, this, false);
    }

    private void onStateChanged(boolean userEvent, int position) {
        onStateChanged(userEvent, position, this, false);
    }

    /**
     * This flag is passed on as force.
     */
    private void onStateChanged(int position, boolean reserve) {
        onStateChanged(false, position, this, reserve);
    }

    private void onStateChanged(boolean userEvent, int position, SyncObject root, boolean force) {
        try {
            // Without focus, no state change is reported to the binder or to observers.
            if (!mFocus) {
                return;
            }
            String state = mObject.getStateIdByLogicalPosition(position, reverse);
            if (binder != null) {
                // Only the newest pending state change is delivered. Its start is reported at once
                // and its end later from the handler.
                stateChangedHandler.removeMessages(MSG_ON_STATE_CHANGED);
                binder.onStateChangedStart(userEvent, mObject.id, state);
                Message msg = stateChangedHandler.obtainMessage();
                msg.what = MSG_ON_STATE_CHANGED;
                Bundle bundle = new Bundle();
                bundle.putString("id", state);
                msg.setData(bundle);
                stateChangedHandler.sendMessage(msg);
            }
            // Scroll and slide still notify the binder above; only the sync observers are skipped.
            if ("scroll".equals(effectType) || "slide".equals(effectType)) {
                // scroll和slide效果不通知同步观察者
                return;
            }
            float percent = getPercentByStateId(state);
            // root must be a SyncObservable; otherwise the cast throws and the catch logs it.
            notifyObserver((SyncObservable) root, percent, state, force, null);
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
    }

    /**
     * Holds the SlideObject weakly so queued messages do not keep it alive. Messages that arrive
     * after it is collected are dropped.
     */
    private static class StateChangedHandler extends Handler {
        private WeakReference<SlideObject> mSlideObjectReference;

        public StateChangedHandler(SlideObject slideObject) {
            mSlideObjectReference = new WeakReference<>(slideObject);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SlideObject slideObject = mSlideObjectReference.get();
                if (slideObject == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_ON_STATE_CHANGED: {

                        // Taps, drags and flings all check mAnimationEnded, so they are ignored
                        // until this message arrives.
                        slideObject.mAnimationEnded = true;
                        // 动画完成之后，需要判断是否继续播放
                        if ((slideObject.mLoopTimes == -1 || slideObject.isLoop
                                || (!slideObject.isLoop && slideObject.isAutoPlaying && slideObject.mLoopTimes > 0 && slideObject.stateNum > 0 && slideObject.playTimes < slideObject.mLoopTimes * slideObject.stateNum - 1)
                                || (!slideObject.isLoop && !slideObject.isAutoPlaying && !slideObject.reverse && slideObject.loopTime > 0 && slideObject.stateNum > 0 && slideObject.currentSrcIndex < slideObject.loopTime * slideObject.stateNum - 1)
                                || (!slideObject.isLoop && !slideObject.isAutoPlaying && slideObject.reverse && slideObject.loopTime > 0 && slideObject.stateNum > 0 && slideObject.currentSrcIndex > 0))) {
                        } else if (slideObject.isAutoPlaying) {
                            if (slideObject.hScrollView != null) {
                                slideObject.hScrollView.stopAutoScroll();
                                if (slideObject.isCanFling) {
                                    slideObject.restoreHorizontalScrollViewTagState();
                                    if (slideObject.stateNum > 1) {
                                        // The target page is (currentSrcIndex + 1) mod (stateNum −
                                        // 1), times the view width. With stateNum 4, index 1
                                        // scrolls to 2·width and index 2 back to 0. The stateNum >
                                        // 1 check keeps the modulus from being zero.
                                        slideObject.hScrollView.smoothScrollTo((slideObject.currentSrcIndex + 1) % (slideObject.stateNum - 1) * slideObject.hScrollView.getWidth(), 0);
                                    }
                                }
                            }
                            if (slideObject.vScrollView != null) {
                                slideObject.vScrollView.stopAutoScroll();
                                if (slideObject.isCanFling) {
                                    slideObject.restoreScrollViewTagState();
                                }
                            }
                            slideObject.isAutoPlaying = false;
                        }

                        // Reports the end with the state id that onStateChanged stored under "id".
                        slideObject.binder.onStateChangedEnd(slideObject.mObject.id, (String) msg.getData().get("id"));
                        break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                Util.printExceptionInfo(e);
            }
        }
    }

}
