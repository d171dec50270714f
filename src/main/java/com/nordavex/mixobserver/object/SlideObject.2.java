package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.util.Util;

@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements GestureDetector.OnGestureListener, SyncObservable, AnimatorAreaObserver{
	private boolean isCanClick;
	private boolean isCanFling;
	private boolean isLoop;
	private boolean mCanScroll;
	private int defaultIndex;
	private String effectType;
	private int currentSrcIndex = 0;
	private int previousSrcIndex = 0;
	private boolean reverse = false;
	private int mMaximumFlingVelocity;
	private boolean isInitScrollPositionFinished = false;
	private GestureDetector gestureDetector;
	/**
	 * This is set only while a finished state is shown from onScrollChanged.
	 */
	private boolean isSpecialStateNeedShow = false;
	private float mDownMotionX;
	private float mDownMotionY;
	private VelocityTracker mVelocityTracker = null;

	private boolean canSend = true;

	private interface PercentScrollListener {
		void onScrollPercentChanged(SyncObject syncObject, float percent, int direction);
	}

	/**
	 * Horizontal scroll view that tracks the item at the left edge and the one partly visible
	 * after it, reporting each change once.
	 */
	private class HorizontalPercentScrollView extends HorizontalScrollView {

		public HorizontalPercentScrollView(Context context) {
			super(context);
		}

		private boolean slide_changed = false;
		private int currentScrollPosition;
		private int nextScrollPosition;

		/**
		 * 计算滑动过程中当前滑动的百分比，并在经过的状态变化时通知。
		 * @param topDistance 横向滚动偏移
		 * @return 0~1
		 */
		private float calculateScrollPercent(int topDistance) {
			float percent = 0f;
			try{
				int allLength = getChildAt(0).getWidth();
				// A child that has not been laid out has width 0, and returning here avoids the
				// divisions below.
				if(allLength == 0) {
					return 0f;
				}
				int centerLength = getWidth();
				int itemCount = ((ViewGroup)getChildAt(0)).getChildCount();
				int itemLength = allLength/itemCount;
				int moveableLength = allLength - centerLength;
				float percentUnit = 1.0f / (itemCount - 1);
				if(isLoop) {
					if(reverse) {
						//滚动条向左滚动
						int topLength = allLength - topDistance - centerLength;
						int topIndex = itemCount - 1 - topLength/itemLength;
						// In loop mode the children get reordered, so the logical index comes from
						// each child's Integer tag, not its position. A missing or non-Integer tag
						// throws, and the catch below then returns the percent reached so far.
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int bottomLength = topLength%itemLength;
						percent = state * percentUnit + (1.0F * bottomLength / itemLength) * percentUnit;
						
						int mIndex = itemCount - 1 - state;
						if(currentSrcIndex != mIndex){
							currentSrcIndex = mIndex;
						}
						
						int _currentScrollPosition = itemCount - 1 - state;
						int _nextScrollPosition = -1;
						if(bottomLength!=0)
						{
							topIndex = topDistance / itemLength;
							state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
							_nextScrollPosition = itemCount - 1 - state;
							
							if(previousSrcIndex != _nextScrollPosition){
								previousSrcIndex = _nextScrollPosition;
							}
							
						}
						else{
							// -1 marks that the viewport sits exactly on an item boundary, so no
							// second item is visible.
							previousSrcIndex = -1;
							
						}
						// onStateChanged fires only when the current or next position changes, not
						// on every scrolled pixel, and -1 is never reported.
						if(currentScrollPosition != _currentScrollPosition)
						{
							currentScrollPosition = _currentScrollPosition;
							onStateChanged(_currentScrollPosition);
						}
						if(nextScrollPosition != _nextScrollPosition)
						{
							nextScrollPosition = _nextScrollPosition;
							if(_nextScrollPosition != -1)
								onStateChanged(_nextScrollPosition);
						}
					}else {
						int topIndex = topDistance/itemLength;
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int bottomLength = topDistance%itemLength;
						// The percent is the logical index plus the fraction into the item, in
						// units of 1/(itemCount-1). With 3 items of 500 px, state 1 and 250 px
						// into the item give 0.5 + 0.25 = 0.75.
						percent = state * percentUnit + (1.0F * bottomLength / itemLength) * percentUnit;
						
						int mIndex = state;
						if(currentSrcIndex != mIndex){
							currentSrcIndex = mIndex;
						}
						
						int _currentScrollPosition = state;
						int _nextScrollPosition =  -1; 
						if(bottomLength !=0) {
							// The next item is only partly visible when bottomLength is nonzero.
							// At the last item the index is clamped so getChildAt stays in range.
							topIndex = (topDistance+itemLength)/itemLength;
							if (topIndex >= itemCount)
								topIndex = itemCount -1;
							state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
							_nextScrollPosition = state;
							
							if(previousSrcIndex != _nextScrollPosition){
								previousSrcIndex = _nextScrollPosition;
							}
							
						}
						else{
							previousSrcIndex = -1;
							
						}
						if(currentScrollPosition != _currentScrollPosition)
						{
							currentScrollPosition = _currentScrollPosition;
							onStateChanged(_currentScrollPosition);
						}
						if(nextScrollPosition != _nextScrollPosition)
						{
							nextScrollPosition = _nextScrollPosition;
							if(_nextScrollPosition != -1)
								onStateChanged(_nextScrollPosition);
						}
					}
				} else {
					if (reverse) { 
						// Reverse mode inverts the percent, so the right end reads 0 and the left
						// end reads 1.
						percent = 1 - (1.0f * topDistance / moveableLength);
						int topLength = allLength - topDistance - centerLength;
						int topIndex = itemCount - 1 - (topLength/itemLength);
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						
						int bottomLength = topLength%itemLength;
						
						int _currentScrollPosition = itemCount - 1 - state;
						
						if(currentSrcIndex != _currentScrollPosition){
							currentSrcIndex = _currentScrollPosition;
						}
						
						int _nextScrollPosition = -1;
						if(bottomLength !=0){
							topIndex = topDistance / itemLength;
							state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
							
							_nextScrollPosition = itemCount - 1 - state;
							if(previousSrcIndex != _nextScrollPosition){
								previousSrcIndex = _nextScrollPosition;
							}
							
						}
						else{
							previousSrcIndex = -1;
							
						}
						if(currentScrollPosition != _currentScrollPosition)
						{
							currentScrollPosition = _currentScrollPosition;
							onStateChanged(_currentScrollPosition);
						}
						if(nextScrollPosition != _nextScrollPosition)
						{
							nextScrollPosition = _nextScrollPosition;
							if(_nextScrollPosition != -1)
								onStateChanged(_nextScrollPosition);
						}
					} else {
						// Without looping, the percent is the offset over the scrollable length.
						// With allLength 1500, viewport 500 and topDistance 750, that gives 0.75.
						percent = 1.0f * topDistance / moveableLength;
						int topIndex = topDistance / itemLength;
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int bottomLength = topDistance%itemLength;
						
						int _currentScrollPosition = state;
						
						if(currentSrcIndex != _currentScrollPosition){
							currentSrcIndex = _currentScrollPosition;
						}
						
						
						int _nextScrollPosition = -1;
						if(bottomLength !=0){
							topIndex = (topDistance + itemLength) / itemLength;
							//当到达最后一个图时防止越界
							if ( topIndex >= itemCount)
								topIndex = itemCount -1;
							state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
							
							_nextScrollPosition = state;
							if(previousSrcIndex != _nextScrollPosition){
								previousSrcIndex = _nextScrollPosition;
							}
							
						}
						else{
							previousSrcIndex = -1;
							
						}
						if(currentScrollPosition != _currentScrollPosition)
						{
							currentScrollPosition = _currentScrollPosition;
							onStateChanged(_currentScrollPosition);
						}
						if(nextScrollPosition != _nextScrollPosition)
						{
							nextScrollPosition = _nextScrollPosition;
							if(_nextScrollPosition != -1)
								onStateChanged(_nextScrollPosition);
						}
					}
				}
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
			return percent;
		}
		private void showScrollFinishedState(int topDistance) {
			try {
				//左右滑动结束时根据当前位置切换state
				int allLength = getChildAt(0).getWidth();
				if(allLength == 0) {
					return;
				}
				int centerLength = getWidth();
				int itemCount = ((ViewGroup)getChildAt(0)).getChildCount();
				int itemLength = allLength/itemCount;
				if(isLoop) {
					if(reverse) {
						//滚动条向左滚动
						int topLength = allLength - topDistance - centerLength;
						int topIndex = itemCount - 1 - topLength/itemLength;
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int _currentScrollPosition = itemCount - 1 - state;
						onStateChanged(_currentScrollPosition);
					}else {
						int topIndex = topDistance/itemLength;
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int _currentScrollPosition = state;
						onStateChanged(_currentScrollPosition);
					}
				} else {
					if (reverse) {
						int topLength = allLength - topDistance - centerLength;
						int topIndex = itemCount - 1 - (topLength/itemLength);
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int _currentScrollPosition = itemCount - 1 - state;
						if(currentSrcIndex != _currentScrollPosition){
							currentSrcIndex = _currentScrollPosition;
						}
						onStateChanged(_currentScrollPosition);
					} else {
						int topIndex = topDistance / itemLength;
						int state = (Integer) ((ViewGroup)getChildAt(0)).getChildAt(topIndex).getTag();
						int _currentScrollPosition = state;
						onStateChanged(_currentScrollPosition);
					}
				}
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
		}
		private VelocityTracker mVelocityTracker = null;
		private long up_time = 0;
		private float endX = 0, distance = 0;
		private int startScrollX = 0;

		/**
		 * Integer division, so a start scroll partway into a page counts as that page.
		 */
		private int computeStateIndex(int scrollX){
			int stateIndex = 0;
			stateIndex = scrollX / get_W();
			return stateIndex;
		}
		
		@Override
		public boolean onTouchEvent(final MotionEvent ev) {
			try {
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
				{					
					Util.saveClickBookLog(SlideObject.class, object);
				}
				// The gesture detector gets first pick. When it consumes the event, none of the
				// scroll handling below runs and canSend is not reset.
				if (gestureDetector.onTouchEvent(ev)) {
					return true;
				}
				canSend = true;
				if (MixPlayerApplication.getInstance().hasShowColumnActivity) {
					return false;
				}
				if (mVelocityTracker == null)
					mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false on down means this view receives no further events of the
					// gesture.
					if (!isCanFling && !isCanClick) {
						mCanScroll = false;
						return false;
					}
					// This keeps the parent from intercepting while the slide owns the gesture;
					// every release path below hands control back.
					getParent().requestDisallowInterceptTouchEvent(true);
					mCanScroll = true;
					slide_changed = false;
					mDownMotionX = ev.getX();
					mDownMotionY = ev.getY();
					startScrollX = getScrollX();
					try {
						return super.onTouchEvent(ev);
					} catch (Exception e) {
						return false;
					}

				case MotionEvent.ACTION_MOVE:
					// A mostly vertical move belongs to the parent, so the slide gives up the
					// gesture.
					if (Math.abs(ev.getX() - mDownMotionX) < Math.abs(ev
							.getY() - mDownMotionY)) {
						mCanScroll = false;
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					if (!isCanFling
							&& Math.abs(ev.getX() - mDownMotionX) > 1.0f) {
						mCanScroll = false;
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					if (isCanFling && Math.abs(ev.getX() - mDownMotionX) > 1.0f) {
						if (isLoop) {
							up_time = AnimationUtils.currentAnimationTimeMillis();
							try {
								return super.onTouchEvent(ev);
							} catch (Exception e) {
								return false;
							}
						}
						else {
							// Without looping, a drag past either end goes to the parent instead
							// of overscrolling.
							if (ev.getX() > mDownMotionX) {
								// 若滑到第一张
								if (computeHorizontalScrollOffset() == 0) {
									mCanScroll = false;
									getParent()
											.requestDisallowInterceptTouchEvent(
													false);
									return false;
								}
							} else if (ev.getX() < mDownMotionX) {
								// 当滑动到最后一张
								if (computeHorizontalScrollOffset() == (isCanFling ? computeHorizontalScrollRange() - computeHorizontalScrollExtent() : 0)) {
									mCanScroll = false;
									getParent()
									.requestDisallowInterceptTouchEvent(
											false);
									return false;
								}
							}
							try {
								return super.onTouchEvent(ev);
							} catch (Exception e) {
								return false;
							}
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					mCanScroll = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_UP:
					// Velocity is in pixels per second, capped at the maximum fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000,
							(float) mMaximumFlingVelocity);
					
					getParent().requestDisallowInterceptTouchEvent(false);

					// A tap is under 2 px of horizontal travel and under 500 ms. It is consumed
					// here and never reaches the scroll view.
					if (isCanClick && Math.abs(ev.getX() - mDownMotionX) < 2
							&& ev.getEventTime() - ev.getDownTime() < 500) {
						clickSlide();
						return true;
					}
					// 切换某状态时，添加相应效果
					if("slide".equals(effectType)){
						endX=ev.getX();
						distance=endX-mDownMotionX;
						int stateIndex = computeStateIndex(startScrollX);
						//计算切换状态的索引
						if (Math.abs(distance) > get_W()/2
								|| Math.abs(mVelocityTracker.getXVelocity()) > 1000) {
							// More than half a page of drag, or more than 1000 px/s, moves one
							// page. A leftward drag (negative distance) goes to the next page,
							// otherwise to the previous one.
							if(distance < 0){
								stateIndex ++;
							}else {
								stateIndex --;
							}
						}
						final int targetState = stateIndex;
						// This is posted so the snap is issued after super.onTouchEvent below has
						// handled the up event.
						post(new Runnable() {
							public void run() {
								smoothScrollTo(targetState * get_W(), 0);
							}
						});
						
					}
					try {
					return super.onTouchEvent(ev);
					} catch (Exception e) {
						return false;
					}
				}
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
			return false;
		}
	};
	
	/**
	 * Vertical pager; in loop mode it moves the first or last child to the other end when the
	 * scroll reaches an edge.
	 */
	private class PercentScrollView extends ScrollView {

		private VelocityTracker mVelocityTracker = null;
		private long up_time = 0;
		private PercentScrollListener mPercentScrollListener = null;
		private boolean slide_changed = false;

		public PercentScrollView(Context context) {
			super(context);
		}

		public void setPercentScrollListener(
				PercentScrollListener listener) {
			mPercentScrollListener = listener;
		}

		@Override
		protected int computeVerticalScrollExtent() {
			return super.computeVerticalScrollExtent();
		}

		@Override
		protected int computeVerticalScrollRange() {
			return super.computeVerticalScrollRange();
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			try {
				getParent().requestDisallowInterceptTouchEvent(true);
				if (mPercentScrollListener != null) {
					// The percent is reported only when the vertical offset actually changed.
					// While a finished state is being shown, it is reported only if a sync target
					// id is set.
					if (t != oldt && (!TextUtils.isEmpty(getSyncTargetId()) || !isSpecialStateNeedShow)) {
						float percent = calculateScrollPercent(t);
						int direction = getScrollDirection(t, oldt);
						mPercentScrollListener.onScrollPercentChanged(SlideObject.this, percent, direction);
					}
					// An offset that is a multiple of the view height means the scroll rests on a
					// page. isSpecialStateNeedShow is true only for the length of that call.
					if (getHeight() > 0
							&& t % getHeight() == 0 ) {
						isSpecialStateNeedShow = true;
						showScrollFinishedState(t);
						isSpecialStateNeedShow = false;
					}
				}
				if("slide".equals(effectType)){
					if (t == oldt && t == 0){//当无滚动时，状态为在顶部
						canOnTop=true;
					} else {
						canOnTop=false;
					}
					// The bottom rest offset is the height times (child count - 1), e.g. 800 x (4
					// - 1) = 2400.
					if (t == oldt && t == getHeight()
							* (((ViewGroup)getChildAt(0)).getChildCount() - 1)){//当无滚动时，且滚动条滚动到最后一条时判定为在底
						canOnBottom = true;
					} else {
						canOnBottom = false;
					}
				} 
				if (isLoop) {
					// The edge check runs later from the handler, not inside onScrollChanged.
					mLoopHandler.sendEmptyMessage(1);
				}
				super.onScrollChanged(l, t, oldl, oldt);
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
		}

		//根据defaultIndex所代表的索引初始化滚动条的位置
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Only the first layout applies defaultIndex. Page i sits at i times the view height,
			// so defaultIndex 2 at height 800 scrolls to 1600.
			if(!isInitScrollPositionFinished) {
				isInitScrollPositionFinished = true;
				scrollTo(0, defaultIndex * (bottom - top));
			}
		}
		
		private int getScrollDirection(int t, int oldt) {
			if (t > oldt) {
				// 3 means the offset grew; 2 covers both shrinking and no change.
				return 3;
			} else {
				return 2;
			}
		}

	
		private View view=null;
		private void init(){
			// Until init caches the first child, the loop handler and checkEdge do nothing.
			view=getChildAt(0);
		}

		private boolean canOnTop = false;
		private boolean canOnBottom = false;
		// 循环模式下到达顶部或底部时移动首尾子视图
		private Handler mLoopHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (isLoop && view != null) {
						// Once slide_changed is set, the slide effect makes no further child
						// moves.
						if ("slide".equals(effectType) && slide_changed) {
							return;
						}
						if (canOnBottom
								&& computeVerticalScrollOffset() == computeVerticalScrollRange() - computeVerticalScrollExtent()) {
							canOnBottom = false;
							slide_changed = true;
							onBottom();
							break;
						}
						if (canOnTop && computeVerticalScrollOffset() == 0) {
							canOnTop = false;
							slide_changed = true;
							onTop();
							break;
						}
						// Away from both edges, both flags are re-armed so the next edge hit is
						// handled once.
						canOnBottom = true;
						canOnTop = true;
						break;
					}
					return;
				default:
					break;
				}
			}
		};
		private static final int MSG_AUTO_SCROLL = 0;
		
		private void checkEdge(int height){
			if(view ==null){
				return ;
				
			}
			if(canOnBottom
					&&computeVerticalScrollOffset()==computeVerticalScrollRange()-computeVerticalScrollExtent()){
				canOnBottom=false;
				onBottom();
			} else if (canOnTop&&computeVerticalScrollOffset()-height < 0){
				canOnTop=false;
				onTop();
			} else {
				canOnBottom=true;canOnTop=true;
			}
		}
		
		private boolean canScroll(int direction){
			// Directions 0 and 1 never scroll. Direction 2 moves toward the top, and any other
			// direction toward the bottom, matching getScrollDirection.
			if((direction==1)||(direction==0)){
				return false;
			}
			if(isLoop){
				return true;
			}
			if (direction == 2){
				if (computeVerticalScrollOffset()!=0) {
					return true;
				}
			} else {
				if (computeVerticalScrollOffset()!=computeVerticalScrollRange()-computeVerticalScrollExtent()) {
					return true;
				}
			}
			return false;
		}
		
		private void onTop(){
			try{
				LinearLayout loop = ((LinearLayout)getChildAt(0));
				View dumpView = loop.getChildAt(loop.getChildCount() - 1);
				if (loop != null){
					synchronized (loop){
						if (dumpView !=null){
							synchronized (dumpView){
								loop.removeView(dumpView);
								// The last child moves to the front, which pushes the visible
								// content down by its height. Scrolling down by that height keeps
								// the same content on screen.
								loop.addView(dumpView,0);
								requestLayout();
								computeScroll();
								scrollTo(0,dumpView.getHeight());
								int velocityY = 0;
								if (mVelocityTracker != null) {
									mVelocityTracker
											.computeCurrentVelocity(
													1000,
													(float) SlideObject.this.mMaximumFlingVelocity);
									velocityY = Math
											.round(mVelocityTracker
													.getYVelocity());
									velocityY = velocityY < 0 ? -velocityY : velocityY;
									ViewConfiguration.get(mContext);
									float friction = ViewConfiguration
											.getScrollFriction();
									// density x 160 gives pixels per inch, so the deceleration is
									// in pixels per second squared and scales with the screen.
									float ppi = mContext
											.getResources()
											.getDisplayMetrics().density * 160.0F;
									final float deceleration = 386.0878f
											* ppi * friction;
									long elapsedTime = AnimationUtils
											.currentAnimationTimeMillis()
											- up_time;
									// The remaining speed is the up velocity minus deceleration
									// times the time since up_time. For example, 3000 px/s minus
									// 2000 px/s² over 0.5 s leaves 2000 px/s.
									velocityY = Math
											.round(velocityY
													- deceleration
													* elapsedTime / 1000.0F);
									// The value is negated so the fling carries on toward the top;
									// a fully decayed speed becomes 0.
									velocityY = velocityY > 0 ? -velocityY : 0;
								}
								//如果是scroll效果，按剩余速度继续惯性滚动
								if("scroll".equals(effectType)){
									fling(velocityY);
								}
							}
						}
	    		    }
	    	        }
		       } catch (Exception e) {
			       Util.printExceptionInfo(object, e);
		      }
		}
		private void onBottom(){
			try {
				LinearLayout loop = ((LinearLayout)getChildAt(0));
				View dumpView = loop.getChildAt(0);
				int velocityY=0;
				if (loop != null){
					synchronized (loop){
						if (dumpView !=null){
							synchronized (dumpView){
								loop.removeView(dumpView);
								loop.addView(dumpView);
								requestLayout();
								computeScroll();
								// The first child moves to the end, so the content shifts up by
								// its height. The offset drops by the same amount to keep the view
								// steady.
								scrollTo(0, getScrollY() - dumpView.getHeight());
								if (mVelocityTracker != null) {
									mVelocityTracker
											.computeCurrentVelocity(
													1000,
													(float) mMaximumFlingVelocity);
									velocityY = Math
											.round(mVelocityTracker
													.getYVelocity());
									velocityY = velocityY < 0 ? -velocityY : velocityY;
									ViewConfiguration.get(mContext);
									float friction = ViewConfiguration
											.getScrollFriction();
									float ppi = mContext
											.getResources()
											.getDisplayMetrics().density * 160.0F;
									final float deceleration = 386.0878f
											* ppi * friction;
									long elapsedTime = AnimationUtils
											.currentAnimationTimeMillis()
											- up_time;
									velocityY = Math
											.round(velocityY
													- deceleration
													* elapsedTime / 1000.0F);
									// The value stays positive so the fling carries on toward the
									// bottom; it is never negative.
									velocityY = velocityY < 0 ? 0 : velocityY;
								}
								//如果是scroll效果，按剩余速度继续惯性滚动
								if("scroll".equals(effectType)){
									fling(velocityY);
								}
							}
						}
	    		    }
	    	        }
				
		       } catch (Exception e) {
			       Util.printExceptionInfo(object, e);
		      }
			
		}
	}
}
