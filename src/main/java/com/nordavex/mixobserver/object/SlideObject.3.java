package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.util.Util;

/**
 * Slide component that pages through states by scrolling vertically. With isLoop false and
 * mLoopTimes not -1, showNext and showPrevious stop at the ends of the sequence. mLoopTimes of -1
 * lifts that limit.
 */
@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject
        implements GestureDetector.OnGestureListener, SyncObservable, AnimatorAreaObserver {

    private int loopTime;
    private int stateNum;
    private int state;
    private int currentSrcIndex = 0;
    private int previousSrcIndex = 0;
    private boolean reverse = false;
    /**
     * -1 means no limit; any other value is compared with playTimes, in units of stateNum, during
     * auto play.
     */
    private int mLoopTimes = 0;
    /**
     * Counts every advance made by showNext, across loops; the auto-play limit and the
     * end-of-sequence check both read it.
     */
    private int playTimes = 0;

    private boolean isAutoPlaying = false;

    private boolean canSend = true;

    private int defaultIndex;

    private boolean isLoop;
    private boolean isCanFling;

    /**
     * ScrollView whose single LinearLayout child holds one view per state, each tagged with its
     * Integer state index. Views may be reordered, so a child's position and its tag can differ.
     */
    private class PercentScrollView extends ScrollView {

        private boolean slide_changed = false;

        private boolean canOnTop = false;

        private boolean canOnBottom = false;

        /**
         * Maps a state index to a percent. Example: 5 children give 0.25 per state, so posi 2
         * scrolls to 0.5.
         */
        public void showState(int posi) {
            try {
                if (getChildAt(0) == null || getChildAt(0).getWidth() == 0) {
                    return;
                }
                int pageNum = ((ViewGroup) getChildAt(0)).getChildCount();

                float percentPerState = 1.0f / (pageNum - 1);
                float percent = posi * percentPerState;
                scrollToPercent(percent);
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        public void showNext() {
            try {
                if (getChildAt(0) == null || getChildAt(0).getHeight() == 0) {
                    return;
                }
                // Stops unless one of three cases still has room. Auto play continues while
                // playTimes < mLoopTimes * stateNum - 1 (mLoopTimes 2, stateNum 3: up to playTimes
                // 4). Manual forward continues while currentSrcIndex < loopTime * stateNum - 1.
                // Manual reverse continues while currentSrcIndex > 0.
                if (mLoopTimes != -1
                        && !isLoop
                        && !(!isLoop && isAutoPlaying && mLoopTimes > 0 && stateNum > 0 && playTimes < mLoopTimes * stateNum - 1)
                        && !(!isLoop && !isAutoPlaying && !reverse && loopTime > 0 && stateNum > 0 && currentSrcIndex < loopTime * stateNum - 1)
                        && !(!isLoop && !isAutoPlaying && reverse && loopTime > 0 && stateNum > 0 && currentSrcIndex > 0)) {
                    isAutoPlaying = false;
                    state = 0;
                    if (isCanFling) {
                        restoreScrollViewTagState();
                    }
                    // Drops the pending tick so the handler does not call showNext again after the
                    // sequence has ended.
                    autoScrollHandler.removeMessages(0);
                    return;
                }

                // The next tick is posted before the scroll, so an exception further down does not
                // break the auto-play chain. Only stopAutoScroll or the end check above ends it.
                if (isStartScroll) {
                    // 判断是否需要启动定时器
                    Message msg = autoScrollHandler.obtainMessage();
                    msg.what = 0;
                    autoScrollHandler.sendMessageDelayed(msg, mScrollInterval);
                }

                // Holds the viewport height in pixels, not a page count.
                int pageNum = getHeight();

                /************正向顶端*******************/
                if (playTimes + defaultIndex >= stateNum - 1 && !reverse) {
                    canOnBottom = true;
                    canOnTop = true;
                    if (((ViewGroup) getChildAt(0)).getChildCount() == 2) {
                        // Two views are only swapped when the scroll sits exactly on a page
                        // boundary, so a mid-scroll position is not shifted.
                        if (getScrollY() % getHeight() == 0) {
                            if (currentSrcIndex == 1) {
                                checkOrder(1, 0, "top");
                            } else {
                                checkOrder(0, 1, "top");
                            }
                        }
                    } else {
                        checkEdge(pageNum);
                    }
                }

                /************逆向底端**************/
                else if (playTimes + defaultIndex >= stateNum - 1 && reverse) {
                    canOnBottom = true;
                    canOnTop = true;
                    if (((ViewGroup) getChildAt(0)).getChildCount() == 2) {
                        if (getScrollY() % getHeight() == 0) {
                            if (currentSrcIndex == 0) {
                                checkOrder(1, 0, "bottom");
                            } else {
                                checkOrder(0, 1, "bottom");
                            }
                        }
                    } else {
                        checkEdge(pageNum);
                    }
                }

                playTimes++;
                slide_changed = true;

                if (reverse) {
                    int float_scrollY = getScrollY();
                    int crt;
                    if (float_scrollY % pageNum > 0) {
                        crt = Math.round(0.5f);
                    } else {
                        // float_scrollY / pageNum is integer division, so an aligned offset passes
                        // through unchanged. scrollY 900, height 300: crt 3, target 600.
                        crt = Math.round(0.0f + float_scrollY / pageNum);
                    }
                    crt *= pageNum;
                    crt -= pageNum;
                    smoothScrollTo(0, crt);
                } else {
                    int function_scrollY = getScrollY();
                    int function_pageNum = getHeight();
                    // Floors to the current page, then adds one page. Height 300, scrollY 450:
                    // target 600.
                    smoothScrollTo(0, function_scrollY / function_pageNum * function_pageNum + function_pageNum);
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        public void showPrevious() {
            try {
                if (getChildAt(0) == null || getChildAt(0).getHeight() == 0) {
                    return;
                }
                // Mirrors the showNext limit. Unlike showNext, it leaves state and pending timer
                // messages untouched when it stops.
                if (mLoopTimes != -1
                        && !isLoop
                        && !(!isLoop && isAutoPlaying && mLoopTimes > 0 && stateNum > 0 && playTimes > 0)
                        && !(!isLoop && !isAutoPlaying && loopTime > 0 && stateNum > 0 && currentSrcIndex > 0)) {
                    isAutoPlaying = false;
                    return;
                }

                int pageNum = getHeight();
                // Page index from the scroll offset, truncated, so a partly scrolled page counts
                // as the lower one.
                int crt = computeStateIndex(getScrollY());
                /************逆向顶端**************/
                if (crt == 0 && !reverse) {
                    canOnBottom = true;
                    canOnTop = true;
                    if (((ViewGroup) getChildAt(0)).getChildCount() == 2) {
                        if (getScrollY() % getHeight() == 0) {
                            if (currentSrcIndex == 0) {
                                checkOrder(0, 1, "bottom");
                            } else {
                                checkOrder(1, 0, "bottom");
                            }
                        }
                    } else {
                        checkEdge(pageNum);
                    }
                }

                /************正向底端*****************/
                else if (crt == stateNum - 1 && reverse) {
                    canOnBottom = true;
                    canOnTop = true;
                    if (((ViewGroup) getChildAt(0)).getChildCount() == 2) {
                        if (getScrollY() % getHeight() == 0) {
                            if (currentSrcIndex == 1) {
                                checkOrder(0, 1, "top");
                            } else {
                                checkOrder(1, 0, "top");
                            }
                        }
                    } else {
                        checkEdge(pageNum);
                    }
                }

                slide_changed = true;

                if (reverse) {
                    // In reverse mode "previous" moves down one page. scrollY 300, height 300:
                    // target 600.
                    smoothScrollTo(0, getScrollY() / pageNum * pageNum + pageNum);
                } else {
                    float float_scrollY;
                    int function_scrollY = getScrollY();
                    int function_pageNum = getHeight();
                    if (function_scrollY % function_pageNum > 0) {
                        float_scrollY = 0.5f;
                    } else {
                        // Integer division happens before the float add. Aligned scrollY 600,
                        // height 300: 2 * 300 - 300 = 300.
                        float_scrollY = 0.0f + function_scrollY / function_pageNum;
                    }
                    function_scrollY = Math.round(float_scrollY);
                    function_scrollY *= function_pageNum;
                    function_scrollY -= function_pageNum;
                    smoothScrollTo(0, function_scrollY);
                }

            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        /**
         * @param crtState    当前状态
         * @param nextState   下一个状态
         * @param orientataion 方向
         */
        private void checkOrder(int crtState, int nextState, String orientataion) {
            try {
                int childNum = ((ViewGroup) getChildAt(0)).getChildCount();
                int crtIndex = 0;
                int insertIndex = 0;
                LinearLayout parentView = (LinearLayout) getChildAt(0);
                if ("top".equals(orientataion)) {
                    for (int i = 0; i < childNum; i++) {
                        View child = parentView.getChildAt(i);
                        int blk_index = (Integer) child.getTag();
                        if (blk_index == crtState) {
                            crtIndex = i;
                        } else if (blk_index == nextState) {
                            insertIndex = i;
                        }
                    }

                    // "top": the next view is above the current one, so it is moved to the end.
                    // Example: children [1, 0] at height 300 with scrollY 300 showing 0 become [0,
                    // 1]. scrollY drops to 0, still showing 0, and the next page down shows 1.
                    if (insertIndex < crtIndex) {
                        View adjustView = parentView.getChildAt(insertIndex);
                        parentView.removeView(adjustView);
                        parentView.addView(adjustView);

                        requestLayout();
                        computeScroll();

                        // The moved view keeps its laid-out height, which is the amount everything
                        // above the current view shifted.
                        int insertScrollOffsetY = adjustView.getHeight();
                        int scrollY = getScrollY();
                        scrollTo(0, scrollY - insertScrollOffsetY);
                    }
                } else if ("bottom".equals(orientataion)) {
                    for (int i = 0; i < childNum; i++) {
                        View child = parentView.getChildAt(i);
                        int blk_index = (Integer) child.getTag();
                        if (blk_index == crtState) {
                            crtIndex = i;
                        } else if (blk_index == nextState) {
                            insertIndex = i;
                        }
                    }

                    // "bottom": the next view is below the current one, so it moves to the front.
                    // The current view is pushed down by one view height, hence the absolute
                    // scrollTo to that height.
                    if (insertIndex > crtIndex) {
                        View adjustView = parentView.getChildAt(insertIndex);
                        parentView.removeView(adjustView);
                        parentView.addView(adjustView, 0);

                        requestLayout();
                        computeScroll();

                        int insertScrollOffsetY = adjustView.getHeight();
                        scrollTo(0, insertScrollOffsetY);
                    }
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        private boolean isStartScroll = false;   // 是否开始播放
        private int mScrollInterval = 500; //时间间隔

        /**
         * A Handler built with no arguments binds to the looper of the thread that creates the
         * view. Every what = 0 message is one auto-play step.
         */
        private Handler autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (isStartScroll) {
                            // Re-enables sending before each automatic step.
                            canSend = true;
                            showNext();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 开启自动播放
         *
         * @param interval 时间间隔
         */
        public void startAutoScroll(final int interval) {
            // Guards against a second message chain. If auto play is already running, the new
            // interval is ignored.
            if (!isStartScroll) {
                isStartScroll = true;
                mScrollInterval = interval;
                Message msg = autoScrollHandler.obtainMessage();
                msg.what = 0;
                autoScrollHandler.sendMessageDelayed(msg, mScrollInterval);
            }
        }

        /**
         * 停止自动播放
         */
        public void stopAutoScroll() {
            // Clearing the flag also stops a message that has already been dispatched, because the
            // handler checks it before calling showNext.
            isStartScroll = false;
            autoScrollHandler.removeMessages(0);
        }

        /**
         * Scrolls to a position given as a percent across states. Each state is 1 / (pageNum - 1),
         * and views are assumed equal in height, since perPageNum is the total height divided by
         * the count.
         */
        private void scrollToPercent(float percent) {
            try {
                if (getChildAt(0) == null || getChildAt(0).getHeight() == 0) {
                    return;
                }
                int allNum = getChildAt(0).getHeight();
                int pageNum = ((ViewGroup) getChildAt(0)).getChildCount();
                if (pageNum == 0) {
                    return;
                }
                int perPageNum = allNum / pageNum;

                float percentPerState = 1.0f / (pageNum - 1);
                // This local shadows the outer state field; assigning it does not change
                // SlideObject.state.
                int state = 0;
                int time = 0;
                int perSateOffset = 0;
                int rlt = 0;
                if (isLoop) {
                    // In loop mode, values past 1 describe the wrap from the last state back to
                    // state 0, measured back from state 0's view. 5 views of 300: 1.1 gives 0.1 /
                    // 0.25 * 300 = 120, so 180 px before state 0.
                    if (percent > 1) {
                        state = 0;
                        for (int i = 0; i < pageNum; i++) {
                            View child = ((ViewGroup) getChildAt(0)).getChildAt(i);
                            int blk_index = (Integer) child.getTag();
                            if (state == blk_index) {
                                rlt = perPageNum * i;
                                break;
                            }
                        }
                        percent = percent - 1;
                        perSateOffset = Math.round(percent / percentPerState * perPageNum);
                        perSateOffset = perPageNum - perSateOffset;
                        if (reverse) {
                            rlt += perSateOffset;
                        } else {
                            rlt -= perSateOffset;
                        }
                        smoothScrollTo(0, rlt);
                    } else {
                        // Rounds to the nearest state, so the remainder can be negative. 5 views
                        // of 300: 0.3 gives time 1 and +60. 0.4 gives time 2 and (0.4 - 0.5) /
                        // 0.25 * 300 = -120, and % keeps the sign.
                        time = Math.round(percent / percentPerState);
                        for (int i = 0; i < pageNum; i++) {
                            View child = ((ViewGroup) getChildAt(0)).getChildAt(i);
                            int blk_index = (Integer) child.getTag();
                            if (time == blk_index) {
                                rlt = perPageNum * i;
                                break;
                            }
                        }
                        perSateOffset = Math.round((percent - time * percentPerState) / percentPerState * perPageNum);

                        int index = perSateOffset % perPageNum;
                        if (reverse) {
                            rlt -= index;
                        } else {
                            rlt += index;
                        }
                        smoothScrollTo(0, rlt);
                    }
                } else {
                    // Outside loop mode, values past 1 are ignored.
                    if (percent > 1) {
                        return;
                    }
                    time = Math.round(percent / percentPerState);
                    for (int i = 0; i < pageNum; i++) {
                        View child = ((ViewGroup) getChildAt(0)).getChildAt(i);
                        int blk_index = (Integer) child.getTag();
                        if (time == blk_index) {
                            rlt = perPageNum * i;
                            break;
                        }
                    }
                    perSateOffset = Math.round((percent - time * percentPerState) / percentPerState * perPageNum);

                    int index = perSateOffset % perPageNum;
                    if (reverse) {
                        rlt -= index;
                    } else {
                        rlt += index;
                    }
                    smoothScrollTo(0, rlt);
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        /**
         * dx is the scroll offset. Returns the percent for it, keeps currentSrcIndex and
         * previousSrcIndex up to date, and fires onStateChanged. On an exception it returns the
         * percent assigned so far, or 0.
         */
        private float calculateScrollPercent(int dx) {
            float percent = 0;
            try {
                int fullHeight = getChildAt(0).getHeight();
                if (fullHeight == 0) {
                    return 0;
                }
                int pageHeight = getHeight();
                int pageNum = ((ViewGroup) getChildAt(0)).getChildCount();
                int partHeight = fullHeight / pageNum;
                int totalRoll = fullHeight - pageHeight;
                float percentPerState = 1.0f / (pageNum - 1);
                int forPartHeight = 0;
                int forRefrence = 0;
                int forInnerRefrence = 0;
                int forState = 0;
                int crt = 0;
                int relativedCrt = 0;
                int relativedTarget = 0;
                // Loop mode: the percent comes from the tag of the view at the top plus the
                // fraction scrolled into it. 5 views of 300, dx 450, tag 1: 0.25 + 0.5 * 0.25 =
                // 0.375.
                if (isLoop) {
                    if (reverse) {
                        // Reverse counts from the bottom and mirrors the state. fullHeight 1500,
                        // height 300, dx 900: forPartHeight 300, child index 3.
                        forPartHeight = fullHeight - dx - pageHeight;
                        forRefrence = forPartHeight / partHeight;
                        crt = pageNum - 1 - forRefrence;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(crt).getTag();
                        forInnerRefrence = forPartHeight % partHeight;
                        percent = forState * percentPerState + 1.0f * forInnerRefrence / partHeight * percentPerState;
                        relativedCrt = pageNum - 1 - forState;
                        if (currentSrcIndex != relativedCrt) {
                            currentSrcIndex = relativedCrt;
                        }
                        // -1 marks "no target": the scroll is page-aligned, so previousSrcIndex is
                        // also set to -1.
                        relativedTarget = -1;
                        if (forInnerRefrence != 0) {
                            forRefrence = dx / partHeight;
                            forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                            relativedTarget = pageNum - 1 - forState;
                            if (previousSrcIndex != relativedTarget) {
                                previousSrcIndex = relativedTarget;
                            }
                        } else {
                            previousSrcIndex = -1;
                        }
                        // currentScrollPosition and nextScrollPosition dedupe notifications, so
                        // onStateChanged fires only when the value changes, and never for -1.
                        if (currentScrollPosition != relativedCrt) {
                            currentScrollPosition = relativedCrt;
                            onStateChanged(relativedCrt);
                        }
                        if (nextScrollPosition != relativedTarget) {
                            nextScrollPosition = relativedTarget;
                            if (relativedTarget != -1)
                                onStateChanged(relativedTarget);
                        }
                    } else {
                        forRefrence = dx / partHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                        forInnerRefrence = dx % partHeight;
                        percent = forState * percentPerState + 1.0f * forInnerRefrence / partHeight * percentPerState;
                        relativedCrt = forState;
                        if (currentSrcIndex != relativedCrt) {
                            currentSrcIndex = relativedCrt;
                        }
                        relativedTarget = -1;
                        if (forInnerRefrence != 0) {
                            forRefrence = (dx + partHeight) / partHeight;
                            // Clamped so the last view has no target beyond the end.
                            if (forRefrence >= pageNum)
                                forRefrence = pageNum - 1;
                            forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                            relativedTarget = forState;
                            if (previousSrcIndex != relativedTarget) {
                                previousSrcIndex = relativedTarget;
                            }
                        } else {
                            previousSrcIndex = -1;
                        }
                        if (currentScrollPosition != relativedCrt) {
                            currentScrollPosition = relativedCrt;
                            onStateChanged(relativedCrt);
                        }
                        if (nextScrollPosition != relativedTarget) {
                            nextScrollPosition = relativedTarget;
                            if (relativedTarget != -1)
                                onStateChanged(relativedTarget);
                        }
                    }
                } else {
                    if (reverse) {
                        // Outside loop mode the percent is linear over fullHeight - pageHeight.
                        // 1500 and 300 with dx 600 give 0.5 forward and 0.5 reverse. Content no
                        // taller than the view makes this float division yield Infinity or NaN.
                        percent = (1.0f - (1.0f * dx / totalRoll));
                        forPartHeight = fullHeight - dx - pageHeight;
                        forRefrence = forPartHeight / partHeight;
                        crt = pageNum - 1 - forRefrence;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(crt).getTag();
                        forInnerRefrence = forPartHeight % partHeight;
                        relativedCrt = pageNum - 1 - forState;
                        if (currentSrcIndex != relativedCrt) {
                            currentSrcIndex = relativedCrt;
                        }
                        relativedTarget = -1;
                        if (forInnerRefrence != 0) {
                            forRefrence = dx / partHeight;
                            forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                            relativedTarget = pageNum - 1 - forState;
                            if (previousSrcIndex != relativedTarget) {
                                previousSrcIndex = relativedTarget;
                            }
                        } else {
                            previousSrcIndex = -1;
                        }
                        if (currentScrollPosition != relativedCrt) {
                            currentScrollPosition = relativedCrt;
                            onStateChanged(relativedCrt);
                        }
                        if (nextScrollPosition != relativedTarget) {
                            nextScrollPosition = relativedTarget;
                            if (relativedTarget != -1)
                                onStateChanged(relativedTarget);
                        }
                    } else {
                        percent = 1.0f * dx / totalRoll;
                        forRefrence = dx / partHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                        forInnerRefrence = dx % partHeight;
                        relativedCrt = forState;
                        if (currentSrcIndex != relativedCrt) {
                            currentSrcIndex = relativedCrt;
                        }
                        relativedTarget = -1;
                        if (forInnerRefrence != 0) {
                            forRefrence = (dx + partHeight) / partHeight;
                            if (forRefrence >= pageNum)
                                forRefrence = pageNum - 1;
                            forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                            relativedTarget = forState;
                            if (previousSrcIndex != relativedTarget) {
                                previousSrcIndex = relativedTarget;
                            }
                        } else {
                            previousSrcIndex = -1;
                        }
                        if (currentScrollPosition != relativedCrt) {
                            currentScrollPosition = relativedCrt;
                            onStateChanged(relativedCrt);
                        }
                        if (nextScrollPosition != relativedTarget) {
                            nextScrollPosition = relativedTarget;
                            if (relativedTarget != -1)
                                onStateChanged(relativedTarget);
                        }
                    }
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
            return percent;
        }

        private int currentScrollPosition;

        private int nextScrollPosition;

        /**
         * Fires onStateChanged for the view at the top once scrolling ends, without the dedupe
         * used while scrolling. Reverse uses the same bottom-based mirroring as
         * calculateScrollPercent.
         */
        private void showScrollFinishedState(int dx) {
            try {
                int fullHeight = getChildAt(0).getHeight();
                if (fullHeight == 0) {
                    return;
                }
                int pageHeight = getHeight();
                int pageNum = ((ViewGroup) getChildAt(0)).getChildCount();
                int perHeight = fullHeight / pageNum;
                int forPartHeight = 0;
                int forRefrence = 0;
                int forState = 0;
                int relativedCrt = 0;
                if (isLoop) {
                    if (reverse) {
                        forPartHeight = fullHeight - dx - pageHeight;
                        forRefrence = forPartHeight / perHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(pageNum - 1 - forRefrence).getTag();
                        relativedCrt = pageNum - 1 - forState;
                        onStateChanged(relativedCrt);
                    } else {
                        forRefrence = dx / perHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                        relativedCrt = forState;
                        onStateChanged(relativedCrt);
                    }
                } else {
                    if (reverse) {
                        forPartHeight = fullHeight - dx - pageHeight;
                        forRefrence = forPartHeight / perHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(pageNum - 1 - forRefrence).getTag();
                        relativedCrt = pageNum - 1 - forState;
                        onStateChanged(relativedCrt);
                    } else {
                        forRefrence = dx / perHeight;
                        forState = (Integer) ((ViewGroup) getChildAt(0)).getChildAt(forRefrence).getTag();
                        relativedCrt = forState;
                        onStateChanged(relativedCrt);
                    }
                }
            } catch (Exception e) {
                Util.printExceptionInfo(object, e);
            }
        }

        private VelocityTracker mVelocityTracker = null;
        private long up_time = 0;
        private float endY = 0;
        private float distance = 0;        //拖动距离
        private int startScrollY = 0;      //开始滑动的scrollY

        /**
         * Returns dx / get_H(), truncated. dx 450 with get_H() 300 gives 1.
         */
        private int computeStateIndex(int dx) {
            int pageHeight = get_H();

            int rlt = dx / pageHeight;

            return rlt;
        }
    }
}
