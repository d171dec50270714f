package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements
        GestureDetector.OnGestureListener, SyncObservable, AnimatorAreaObserver  {

    private ObjectEntity mObject;
    private int currentSrcIndex = 0;//当前所显示的图片的编号
    private int previousSrcIndex = 0;//上一个状态的id
    private String effectType;//动画类型
    private String direction;//滚动方向
    private int frameTime;//状态持续时间（ms）
    private int effectTime;
    private int stateNum;//状态数
    private int loopTime;//循环遍数
    private boolean isLoop;//动画是否循环
    private boolean isAutoPlay;//是否自动播放
    private String syncTargetId = "";//同步的目标
    private boolean reverse = false;
    private boolean isCanClick;//是否可以点击
    private boolean isCanFling;//是否可以滑动
    private boolean mCanScroll;//是否能对Scroll进行操作（scroll类型）
    private int mMaximumFlingVelocity;//滑动最大流速
    private boolean mAnimationEnded = true;
    private int mLoopTimes = 0;
    private int playTimes = 0;
    private boolean isAutoPlaying = false;//判断是否允许自动播放
    private boolean isCtrAutoPlay = false;//作为中间量记录 是否允许自动播放
    private int mFlagAnimatorArea;// 0：不需要遮罩，1：需要正向遮罩，2：需要反向遮罩

    private CustomFlipContainer mContainer;
    private HorizontalPercentScrollView hScrollView;//水平滚动容器
    private PercentScrollView vScrollView;//垂直滚动容器
    private CustomViewFlipper viewFlipper;
    private GestureDetector gestureDetector;
    private PlayHandler playHandler;
    //记录是否已经获得焦点
    private boolean mFocus = false;

    private class CustomViewFlipper extends ViewFlipper {

        public CustomViewFlipper(Context context) {
            super(context);
        }

        @Override
        public void showNext() {
            try {
                //没有获得焦点的时候不进行动画
                if(!mFocus){
                    return;
                }
                if (isCtrAutoPlay) {
                    // When playback is driven by isCtrAutoPlay, playTimes caps the run at
                    // mLoopTimes*stateNum-1 advances. For example, with 2 loops of 3 states it
                    // stops after 5 advances, which shows 6 frames: two full passes ending on the
                    // last state.
                    if(playTimes>=mLoopTimes*stateNum-1){
                        stop();
                        isAutoPlaying = false;
                        hasNextStatus = false;
                        return;
                    }
                } else if (!((mLoopTimes==-1||isLoop) || (isAutoPlaying && mLoopTimes > 0 && stateNum > 0 && playTimes < mLoopTimes * stateNum - 1)
                        || (!(isLoop||isAutoPlaying||reverse) && loopTime > 0 && stateNum > 0 && currentSrcIndex < loopTime * stateNum-1)
                        || (!(isLoop||isAutoPlaying) && reverse && loopTime > 0 && stateNum > 0 && currentSrcIndex >0))) {
                    stop();
                    isAutoPlaying = false;
                    hasNextStatus = false;
                    return;
                }
                hasNextStatus = true;
                playTimes++;
                mAnimationEnded = false;
                // From the last state it wraps to 0. The lines after this read currentSrcIndex and
                // previousSrcIndex, so they must stay after this resource load.
                if (currentSrcIndex < stateNum - 1) {
                    hasNextStatus = true;
                    loadRes(currentSrcIndex + 1);
                } else {
                    loadRes(0);
                }
                boolean nextReverse = reverse;
                setSlideAnimation(currentSrcIndex, nextReverse);
                // A forward move shows the child at the new index. A wrap back to the start shows
                // child 0 instead.
                if (currentSrcIndex>previousSrcIndex) {
                    viewFlipper.setDisplayedChild(currentSrcIndex);
                } else {
                    viewFlipper.setDisplayedChild(0);
                }
                // During automatic flipping, sync notifications are allowed again, because
                // onSyncStateChanged turns them off.
                if (isFlipping()) {
                    canSend = true;
                }
                SlideObject.this.onStateChanged(currentSrcIndex, nextReverse);
                //设置自动播放逻辑
                if ((isAutoPlay || isCtrAutoPlay) && isAutoPlaying) {
                    // The next step is scheduled one effect plus one frame later. For example,
                    // effectTime 500 and frameTime 2000 give a message with what=1 after 2500 ms.
                    if (mLoopTimes==-1) {
                        Message msg = playHandler.obtainMessage();
                        msg.what = 1;
                        playHandler.sendMessageDelayed(msg, effectTime + frameTime);
                    } else if (mLoopTimes > 0 && currentSrcIndex <= stateNum) {
                        Message msg = playHandler.obtainMessage();
                        msg.what = 1;
                        playHandler.sendMessageDelayed(msg, effectTime + frameTime);
                    }
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        @Override
        public void showPrevious() {
            try {
                //没有获得焦点的时候不进行动画
                if(!mFocus){
                    return;
                }
                if (!((mLoopTimes==-1||isLoop) || (isAutoPlaying && mLoopTimes > 0 && stateNum > 0 && playTimes > 0)
                        || (!(isLoop||isAutoPlaying) && loopTime > 0 && stateNum > 0 && currentSrcIndex >0))) {
                    stop();
                    isAutoPlaying = false;
                    hasPreviousStatus = false;
                    return;
                }
                hasPreviousStatus = true;
                playTimes--;
                mAnimationEnded = false;
                // Stepping back from index 0 wraps to the last state, stateNum-1.
                if (currentSrcIndex <= 0) {
                    loadRes(stateNum - 1);
                } else {
                    loadRes(currentSrcIndex - 1);
                    hasPreviousStatus = true;
                }
                boolean nextReverse = !reverse ;
                setSlideAnimation(currentSrcIndex, nextReverse);
                if (currentSrcIndex>previousSrcIndex) {
                    viewFlipper.setDisplayedChild(stateNum-1);
                } else {
                    viewFlipper.setDisplayedChild(currentSrcIndex);
                }
                SlideObject.this.onStateChanged(currentSrcIndex, reverse);
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        private boolean hasNextStatus = true;
        public boolean getNextStatus() {
            return hasNextStatus;
        }

        private boolean hasPreviousStatus = true;
        public boolean getPreviousStatus() {
            return hasPreviousStatus;
        }

        /**
         * 分离窗口时若抛出IllegalArgumentException，则停止翻页
         */
        @Override
        protected void onDetachedFromWindow() {
            try{
                super.onDetachedFromWindow();
            }catch(IllegalArgumentException e){
                stopFlipping();
            }
        }
    }

    private Animation fallInAnimation(long dura) {
        AnimationSet animationSet = new AnimationSet(false);
        long duration = dura;
        // The view scales from double size down to normal around its center while it fades in.
        ScaleAnimation scale = new ScaleAnimation(2, 1, 2,
                1, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale.setDuration(dura);
        scale.setStartOffset(0);
        scale.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale);
        //透明
        AlphaAnimation alan = new AlphaAnimation(0, 1);
        alan.setDuration(duration);
        alan.setStartOffset(0);
        animationSet.addAnimation(alan);
        return animationSet;
    }

    private Animation fallOutAnimation(long dura) {
        AnimationSet animationSet = new AnimationSet(false);
        long duration = dura;

        //缩小
        ScaleAnimation scale = new ScaleAnimation(1f, 0.15f, 1f,
                0.15f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale.setDuration(duration);
        scale.setStartOffset(0);
        scale.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale);
        //透明
        AlphaAnimation alan = new AlphaAnimation(1,0);
        alan.setDuration(duration);
        alan.setStartOffset(0);
        animationSet.addAnimation(alan);
        return animationSet;
    }
    private Animation flyInAnimation(long dura) {
        AnimationSet animationSet = new AnimationSet(false);
        // The phases split the duration into halves and quarters and run back to back. For
        // example, dura 800 gives 400, 200 and 200 ms starting at 0, 400 and 600. Integer division
        // can drop a few ms: 1001 gives 500+250+250.
        long duration_1 = dura/2;
        long duration_2 = dura/4;
        long duration_3 = dura/4;
        long startOffset_1 = 0;
        long startOffset_2 = startOffset_1 + duration_1;
        long startOffset_3 = startOffset_2 + duration_2;

        //缩小
        ScaleAnimation scale_1 = new ScaleAnimation(0.5f, 1.2f, 0.5f,
                1.2f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale_1.setDuration(duration_1);
        scale_1.setStartOffset(startOffset_1);
        scale_1.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale_1);
        //增大
        ScaleAnimation scale_2 = new ScaleAnimation(1.2f, 0.85f / 1.2f,1.2f,
                0.85f/ 1.2f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale_2.setDuration(duration_2);
        scale_2.setStartOffset(startOffset_2);
        scale_2.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale_2);
        //缩小
        ScaleAnimation scale_3 = new ScaleAnimation(0.85f, 1f / 0.85f,0.85f,
                1f/ 0.85f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale_3.setDuration(duration_3);
        scale_3.setStartOffset(startOffset_3);
        scale_3.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale_3);
        //透明
        AlphaAnimation alan = new AlphaAnimation(0,1);
        // The fade-in covers only the first 40% of the duration, so 320 ms when dura is 800.
        alan.setDuration((long)(dura * 0.4));
        alan.setStartOffset(0);
        animationSet.addAnimation(alan);
        return animationSet;
    }

    private Animation flyOutAnimation(long dura) {
        AnimationSet animationSet = new AnimationSet(false);
        // The last phase ends at 3/4 of dura, for example at 600 ms when dura is 800. Shrinking to
        // 0.75 and then growing by 2/0.75 nets a final scale of 2 while fading out.
        long duration_1 = dura/2;
        long duration_2 = dura/4;
        long startOffset_1 = 0;
        long startOffset_2 = startOffset_1 + duration_1;
        //缩小
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.75f, 1.0f,
                0.75f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale.setDuration(duration_1);
        scale.setStartOffset(startOffset_1);
        scale.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scale);
        //放大
        ScaleAnimation scale_2 = new ScaleAnimation(0.75f, 2f / 0.75f, 0.75f,
                2f/ 0.75f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scale_2.setDuration(duration_2);
        scale_2.setStartOffset(startOffset_2);
        scale_2.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(scale_2);
        //透明
        AlphaAnimation alan = new AlphaAnimation(1,0);
        alan.setDuration(duration_2);
        alan.setStartOffset(startOffset_2);
        animationSet.addAnimation(alan);
        return animationSet;
    }

    private interface PercentScrollListener {
        void onScrollPercentChanged(SyncObject sender, float percent, int touchType);
    }

    @Override
    public String getSyncTargetId() {
        return syncTargetId;
    }

    @Override
    public void onSyncStateChanged(SyncObject sender, float percent, String rStateId,
        boolean r, HashMap<String, Object> additional) {
        // Updates this object sent itself are ignored, so a sync does not loop back into its own
        // source.
        if (sender == this) return;
        try {
            // A state applied from another object must not be rebroadcast. canSend is turned back
            // on only by a touch or by automatic flipping.
            canSend = false;
            if ("scroll".equals(effectType)||"slide".equals(effectType)) {
                if("left".equals(direction)||"right".equals(direction)){//横向滚动
                    if (hScrollView != null) {
                        if (isLoop) {
                            hScrollView.mLoopHandler.sendEmptyMessage(1);
                        }
                        hScrollView.scrollToPercent(percent);
                    }
                } else if("top".equals(direction)||"bottom".equals(direction)){//竖直滚动
                    if (vScrollView != null) {
                        if (isLoop) {
                            vScrollView.mLoopHandler.sendEmptyMessage(1);
                        }
                        vScrollView.scrollToPercent(percent);
                    }
                }
            } else {
                // A percent is mapped to a logical state. Nothing changes when it already matches
                // the current index.
                String stateId = getStateIdByPercent(percent);
                int id = mObject.getLogicalPositionByStateId(stateId, reverse);
                if (id!=currentSrcIndex) {//根据百分比得到的ID与当前状态不符
                    if ("flip".equals(effectType)){//翻转
                        if (mContainer != null){
                            // The flip effect only steps forward, whatever target index was
                            // computed.
                            mContainer.showNext();
                        }
                    } else {
                        setStartFrame(id, sender, r);//其他动画
                    }
                }
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
    }
    private String getStateIdByPercent(float percent) {
        // stateNum must be positive. For example, with 4 states, percent 0.6 gives 0.6/0.25=2.4,
        // so index 2. Percent 1.0 gives 4, which is clamped to the last index, 3.
        final float interval = 1.0f / stateNum;
        int currentId = (int)(percent / interval);
        if (currentId>stateNum-1) {
            currentId = stateNum-1;
        }
        return mObject.getStateIdByLogicalPosition(currentId);
    }

    @SuppressWarnings("unused")
    private float getPercentByStateId(String stateId) {
        // States are spaced stateNum-1 apart, so the first maps to 0 and the last to 1. For
        // example, with 5 states index 2 gives 0.5. The early return for index 0 avoids dividing
        // by zero when there is a single state.
        final float interval = 1.0f/(stateNum-1);
        int id = mObject.getLogicalPositionByStateId(stateId);
        if (id == 0) {
            return 0.0f;
        }else if (id == stateNum-1) {
            return 1.0f;
        }
        return id * interval;
    }

    public ArrayList<String> getScrollStateId() {
        // Returns null for any effect other than scroll or slide. Otherwise the list holds the
        // current state id, then the previous one when it is not -1.
        ArrayList<String> stateIds = null;
        try {
            if (("scroll".equals(effectType) || "slide".equals(effectType))) {
                stateIds = new ArrayList<String>();
                String stateId = object.getStateIdByLogicalPosition(currentSrcIndex, reverse);
                stateIds.add(stateId);
                if (previousSrcIndex != -1) {
                    stateId = object.getStateIdByLogicalPosition(previousSrcIndex, reverse);
                    stateIds.add(stateId);
                }
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
        return stateIds;
    }

    public boolean canScroll() {
        return mCanScroll;
    }

    private ArrayList<SyncObserver> syncObservers = new ArrayList<SyncObserver>();//观察者列表
    @Override
    public void addObserver(SyncObserver obs) {
        try {
            // Each observer is registered at most once.
            if (!syncObservers.contains(obs)) {
                syncObservers.add(obs);
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
    }
    @Override
    public void removeObserver(SyncObserver obs) {
        try {
            syncObservers.remove(obs);
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
    }
    private boolean canSend = true;//是否允许发送同步通知
    @Override
    public void notifyObserver(SyncObservable sender,
        float percent, String stateId, boolean reverse, HashMap<String, Object> additional) {
        try {
            // Only this object's own changes are sent, and only while canSend is set. A
            // caller-supplied map is passed on as is, without stateCount added.
            if (canSend && sender == this) {
                if (additional == null){
                    additional = new HashMap<String, Object>();
                    additional.put("stateCount", stateNum);
                }
                for (SyncObserver s : syncObservers) {
                    s.syncUpdate(sender, percent, stateId, reverse, additional);

                }
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }

    }

    public boolean onDown(MotionEvent e) {
        return false;
    }
    public void onShowPress(MotionEvent e) {
    }
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
        return false;
    }
    public void onLongPress(MotionEvent e) {
    }
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
        return false;
    }

    private interface FlingAction {
        boolean doAction();
    }

    private final int LEFT_TO_RIGHT = 0;
    private final int RIGHT_TO_LEFT = 1;
    private final int TOP_TO_BOTTOM = 2;
    private final int BOTTOM_TO_TOP = 3;

    private int flingDirection = -1;
    private boolean mAlwaysInTapRegion = false;
    private float mDownMotionX;
    private float mDownMotionY;
    MotionEvent mCurrentDownEvent;
    /**
     * This is read during field initialization, which runs after the superclass constructor and
     * before this class's constructor body.
     */
    int mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    int mTouchSlopSquare = mTouchSlop * mTouchSlop;
    private VelocityTracker mVelocityTracker = null;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                //保存点击日志
                Util.saveClickBookLog(SlideObject.class, object);
            }
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
            // A touch comes from the user, so the changes it causes may be synced to observers
            // again.
            canSend = true;
            if(MixPlayerApplication.getInstance().hasShowColumnActivity){
                // 已显示栏目页时不处理触摸事件
                return false;
            }
            if ("flip".equals(effectType)){
                return gesture3d.onTouchEvent(ev);
            }
            //下面添加滑动相关的处理逻辑
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // DOWN is claimed only when a click or fling can follow. Returning true keeps
                    // the later MOVE and UP events coming here.
                    if (!(isCanClick || isCanFling)) {
                        break;
                    }
                    //禁止父控件拦截触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mCanScroll = true;
                    mAlwaysInTapRegion = true;
                    mDownMotionX = ev.getX();
                    mDownMotionY = ev.getY();
                    flingDirection = -1;
                    return true;
                case MotionEvent.ACTION_UP:
                    if ("none".equals(effectType)) {
                        // With units of 1000, velocity is in pixels per second, capped at
                        // mMaximumFlingVelocity.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                        final float vX = mVelocityTracker.getXVelocity();
                        final float vY = mVelocityTracker.getYVelocity();
                        flingSlide(flingDirection,vX,vY);
                    }else if (isCanClick && mAlwaysInTapRegion && ((ev.getEventTime() - ev.getDownTime()) < 500)) {
                        //停止自动播放
                        isAutoPlaying = false;
                        clickSlide();
                    }
                    if (getParent() != null){
                        mCanScroll = false;
                        //恢复父控件滑动手势
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The direction is fixed once per gesture. After that, MOVE events do nothing
                    // here until the next DOWN resets it to -1.
                    if (flingDirection==-1){//如果没有方向则开始检测方向
                        if (mAlwaysInTapRegion) {
                            final int deltaX = Math.round(mDownMotionX - ev.getX());
                            final int deltaY = Math.round(mDownMotionY - ev.getY());
                            // Comparing squares avoids a square root. For example, slop 8 gives
                            // 64, and dx 5, dy 7 give 74, which leaves the tap region.
                            int distance = (deltaX * deltaX) + (deltaY * deltaY);
                            if (distance > mTouchSlopSquare) {
                                mAlwaysInTapRegion = false;
                            }
                        }
                        // The dominant axis past the slop sets the direction. When both axes move
                        // equally far, the direction stays undetermined.
                        if ((Math.abs(ev.getX() - mDownMotionX) > mTouchSlop)&&
                            Math.abs(ev.getX() - mDownMotionX)>Math.abs(ev.getY() - mDownMotionY)) {
                            if (ev.getX()>mDownMotionX) {
                                flingDirection = LEFT_TO_RIGHT;
                            } else {
                                flingDirection = RIGHT_TO_LEFT;
                            }
                        } else if ((Math.abs(ev.getY() - mDownMotionY) > mTouchSlop) &&
                            Math.abs(ev.getX() - mDownMotionX)<Math.abs(ev.getY() - mDownMotionY)) {
                            if (ev.getY()>mDownMotionY) {
                                flingDirection = TOP_TO_BOTTOM;
                            } else {
                                flingDirection = BOTTOM_TO_TOP;
                            }
                        }
                        if (flingDirection!=-1) {
                            mAlwaysInTapRegion = false;
                            mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                            final float vX = mVelocityTracker.getXVelocity();
                            final float vY = mVelocityTracker.getYVelocity();
                            if(flingSlide(flingDirection,vX,vY)){//已被消化
                                // The event is marked as cancelled once this object has consumed
                                // the fling.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                return  true;
                            }
                            Object currentParent = SlideObject.this;
                            boolean done = false;
                            // The walk goes up the ancestors until one handles the fling or the
                            // top is reached.
                            while (!done) {
                                if (null != currentParent) {
                                    currentParent = ((ViewParent)currentParent).getParent();
                                    done = runParentFling((ViewParent)currentParent, flingDirection, vX, vY);
                                    // A scroll or slide ancestor that handled the fling used a
                                    // direction computed for it. Resetting the direction keeps
                                    // higher scroll containers from acting on it again.
                                    if (done && currentParent instanceof MixObject && (
                                            "scroll".equals(((SlideObject)currentParent).effectType)
                                                || "slide".equals(((SlideObject)currentParent).effectType))) {
                                        /*
                                         * 说明底层的SlideObject对fling执行了滚动动作，此时的flingDirection
                                         * 是为那个底层的滚动控件计算的。如果再上传一些，有它的父Scroll控件对
                                         * 这个fling感兴趣，就有可能再次捕获这个flingDirection，进而引发父控件
                                         * 的错误处理。所以这里要重置flingDirection，免得再对上层控件造成误判。
                                         */
                                        flingDirection = -1;
                                    }
                                } else {
                                    done =true;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 在指定方向上调用scroller的fling方法。
     */
    private boolean runParentFling(ViewParent scroller, int direction, float velocityX, float velocityY) {
        try {
            // A SlideObject ancestor tries the fling itself. A PageModule ends the walk and hands
            // the gesture back to the parent. Any other view returns false, so the walk goes on
            // upward.
            if (scroller instanceof SlideObject) {
                boolean ret = ((SlideObject) scroller).flingSlide(direction, velocityX, velocityY);
                return ret;
            } else if (scroller instanceof PageModule) {
                mCanScroll = false;
                //恢复父控件滑动手势
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return false;
        } catch (Exception e) {
            Util.printExceptionInfo(object, e);
        }
        return false;
    }

    @Override
    public void animatorAreaUpdate(boolean containerMask) {
        String effect = effectType;
        // Masking applies only to effects other than slide, scroll and none. The flag is 1 when
        // the container masks and 2 otherwise.
        if(!(effect.equals("slide")||effect.equals("scroll")||effect.equals("none"))){
            mFlagAnimatorArea = containerMask ? 1 : 2;
            setClipChildren(containerMask);
        }
    }
}
