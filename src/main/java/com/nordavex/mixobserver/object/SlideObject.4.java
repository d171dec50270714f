package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a list of states through a scroll view (scroll/slide), a 3D container (flip) or a view
 * flipper (others), chosen by crossEffectType.
 */
@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements GestureDetector.OnGestureListener,SyncObservable,AnimatorAreaObserver {
	
	private interface PercentScrollListener {
		/**
		 * 
		 * @param sender:滚动的对象
		 * @param percent:滚动比例
		 * @param scrollDirection:滚动方向
		 */
		void onScrollPercentChanged(SyncObject sender, float percent, int scrollDirection);
	}

	/**
	 * Vertical scroll view that splits touches between clicks, its own scrolling with optional
	 * snapping, and the parent.
	 */
	@SuppressWarnings("unused")
	private class PercentScrollView extends ScrollView {
		
		private VelocityTracker mVelocityTracker = null;
		private long up_time = 0l;
		private float endY = 0, distance = 0;
		private int startScrollY = 0;

		public PercentScrollView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			try {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					Util.saveClickBookLog(SlideObject.class, object);
				}
				
				// 是否要处理手势事件
				if (gestureDetector.onTouchEvent(ev)) {
					return true;
				}
				// Any event the gesture detector does not consume re-enables sending.
				canSend=true;
				
				// Touches are refused entirely while the column screen is shown.
				if(MixPlayerApplication.getInstance().hasShowColumnActivity){
					return false;
				}
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(ev);

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false on DOWN stops this view from receiving the rest of the
					// gesture.
					if (!isCanFling && !isCanClick) {
						return false;
					}

					slide_changed = false;

					// Keeps the parent from intercepting until MOVE decides which axis owns the
					// gesture.
					getParent().requestDisallowInterceptTouchEvent(true);

					mDownMotionX = ev.getX();
					mDownMotionY = ev.getY();

					startScrollY = this.getScrollY();

					try {
						return super.onTouchEvent(ev);
					} catch (Exception ex) {
						return false;
					}
				case MotionEvent.ACTION_UP:
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);

					getParent().requestDisallowInterceptTouchEvent(false);
					// Counts as a click only if vertical travel is under 2 px and the press lasts
					// under 500 ms. Horizontal travel is not checked. The event is consumed
					// without reaching the ScrollView.
					if(isCanClick && 
							Math.abs(ev.getY()-mDownMotionY)<2f&&
							ev.getEventTime()-ev.getDownTime()<500){
						clickSlide();
						return true;
					}else{
						if ("slide".equals(effectType)) {
							endY = ev.getY();
							distance = endY - mDownMotionY;

							int stateIndex = computeStateIndex(startScrollY);
							// Advances one state when the drag covers more than half the height or
							// Y velocity exceeds 1000 px/s. Velocity is in pixels per second
							// because of computeCurrentVelocity(1000, ...). With get_H() 400, a
							// drag of -250 moves to the next state and a drag of +250 to the
							// previous one.
							if (Math.abs(distance) > get_H() / 2 || Math.abs(mVelocityTracker.getYVelocity()) > 1000) {
								if (distance < 0) {
									stateIndex++;
								} else {
									stateIndex--;
								}
							}

							final int targetState = stateIndex;
							// Posted so the snap scroll runs after super.onTouchEvent below has
							// handled this same UP event.
							this.post(new Runnable() {
								@Override
								public void run() {
									smoothScrollTo(0, targetState * get_H());
								}
							});
						}
						
						try {
							return super.onTouchEvent(ev);
						} catch (Exception ex) {
							return false;
						}
					}
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false);

					break;
				case MotionEvent.ACTION_MOVE:
					/**
					 * 如果与父控件的事件冲突,则把事件给父控件
					 */
					if (Math.abs(ev.getX() - mDownMotionX) > Math.abs(ev.getY() - mDownMotionY)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					/**
					 * 如果画面上下滚动被禁掉, 并且移动距离大于1.0
					 */
					if (!isCanFling && Math.abs(ev.getY() - mDownMotionY) > 1f) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					/**
					 * 如果画面上下可以滚动, 并且移动距离大于1.0
					 */
					if (isCanFling && Math.abs(ev.getY() - mDownMotionY) > 1f) { 
						// Looping content skips the top and bottom edge checks and always scrolls
						// itself.
						if(isLoop){
							up_time = AnimationUtils.currentAnimationTimeMillis();
							try {
								return super.onTouchEvent(ev);
							} catch (Exception ex) {
								return false;
							}
						}
						if (ev.getY() > mDownMotionY) {
							// 是否到达了顶部
							if (this.computeVerticalScrollOffset() == 0) {
								getParent().requestDisallowInterceptTouchEvent(false);
								return false;
							}
						} else if (ev.getY() < mDownMotionY) { 
							// 是否到达了底部
							if (this.computeVerticalScrollOffset() == (isCanFling ? this.computeVerticalScrollRange()
									- this.computeVerticalScrollExtent() : 0)) {
								getParent().requestDisallowInterceptTouchEvent(false);
								return false;
							}
						}
						
						try {
							return super.onTouchEvent(ev);
						} catch (Exception ex) {
							return false;
						}
					}
				}
				return false;
			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
				return false;
			}
		}

		private boolean slide_changed = false;
	}

	// 显示状态
	private static final int STATE_NORMAL = 0;
	private static final int STATE_AUTO_PLAY = 1;
	private static final int STATE_NOT_RESPONSE = 2;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;
	private static final int DIRECTION_UP = 3;
	private static final int DIRECTION_DOWN = 4;
	// 对should clip state的定义
	private static final int FLAG_ANIMATOR_AREA_NONE = 0;
	private static final int FLAG_ANIMATOR_AREA_ALLOW_CLIP = 1;
	private static final int FLAG_ANIMATOR_AREA_NOT_ALLOW_CLIP = 2;

	private int mFlagAnimatorArea = 0;

	private CustomViewFlipper viewFlipper;
	private CustomFlipContainer mContainer;
	private HorizontalPercentScrollView hScrollView;
	private PercentScrollView vScrollView;
	private Bitmap resourcePrevious;
	private Bitmap resourceNext;
	private LinearLayout scrollLayout;

	private boolean isAutoPlay;
	private boolean isCtrAutoPlay;
	private int autoPlayDelay;
	private boolean isLoop;
	private boolean isStop = true;
	private int defaultIndex;
	private int frameTime;
	private int effectTime;
	private int loopTime;
	private boolean hasScrollBar;

	private boolean isCanFling;
	private boolean isCanClick;
	private boolean isCanRepeat = true;
	private String effectType;
	private String direction;
	private Animation inAnimation;
	private Animation outAnimation;

	private int stateNum;
	private int state;
	private int direction3d = DIRECTION_LEFT;
	private int position;

	private int currentSrcIndex = 0;
	private int previousSrcIndex = 0;

	private StateViewHelper stateViewHelper = null;

	private String syncTargetId = "";
	// 是否逆序播放
	private boolean reverse = false;

	private int mMaximumFlingVelocity;

	private boolean mAnimationEnded = true;

	private float mDownMotionX, mDownMotionY;
	private VelocityTracker mVelocityTracker = null;

	private int mLoopTimes = 0;

	private int playTimes = 0;

	private boolean isAutoPlaying = false;

	private boolean isInitScrollPositionFinished = false;

	public SlideObject(Context context,CustomViewPager gesture,ObjectEntity object) {
		super(context,object);
		try {
			mObject = object;
			mMaximumFlingVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
			stateViewHelper = new StateViewHelper(mContext);
			gestureDetector = new GestureDetector(this);
			this.gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
				public boolean onSingleTapConfirmed(MotionEvent e) {
					
					if(!isCanClick){
						MixPlayerApplication.getInstance().startPageLongEvent();
					}
					
					return false;
				}
				
				public boolean onDoubleTap(MotionEvent e) {
					
					return false;
				}
				public boolean onDoubleTapEvent(MotionEvent e) {
					
					return false;
				}
			});
			initParams();
			
			loadRes();
			// The default state is loaded and shown only when hasBoundTargetId() is false.
			if(!hasBoundTargetId()){ 
				loadRes(defaultIndex);
				if(viewFlipper!=null){
					viewFlipper.setDisplayedChild(defaultIndex);
				}
			}
			// For effects other than slide, scroll and none, children may draw beyond this view's
			// bounds.
			if (!((effectType.equals("slide")) || 
					effectType.equals("scroll")||
					effectType.equals("none"))) {
				setClipChildren(false);
			}else{
				setClipChildren(true);
			}
			
			//默认情况下为无效效果
			mFlagAnimatorArea = FLAG_ANIMATOR_AREA_NONE;
			playHandler = new SlideObject.PlayHandler(this);
			focusChangedUIHandler = new FocusChangedUIHandler(this);
			play3DHandler = new SlideObject.Play3DHandler(this);
			
			stateChangedHandler=new SlideObject.StateChangedHandler(this);
		} catch (Exception e) {
			Util.printExceptionInfo(object,e);
		}
	}

	@Override
	public String getSlideId() {
		return mObject.id;
	}

	@Override
	public String getCurrentStateId() {
		// An out-of-range index yields "" instead of throwing.
		if (currentSrcIndex>=0 && currentSrcIndex<=mObject.resources.size()-1)
			return mObject.resources.get(currentSrcIndex).id;
		else 
			return "";
	}
	
	private ObjectEntity mObject;
	private void initParams() {
		
		hasScrollBar = "yes".equals(mObject.params.get("hasScrollBar"));
		
		isAutoPlay = "yes".equals(mObject.params.get("autoPlay"));
		isCanClick = "yes".equals(mObject.params.get("clickSupport"));
		isCanFling = "yes".equals(mObject.params.get("slideSupport"));
		isLoop = "yes".equals(mObject.params.get("loop"));

		syncTargetId=mObject.params.get("syncTargetId");
		// Sending is enabled up front only for auto-playing objects that name a sync target.
		if(syncTargetId!=null && this.isAutoPlay){
			canSend=true;
		}
		
	
		setStateNumber();
		// If the last resource id contains a space, every resource counts as its own state and the
		// distinct-id count is ignored. An empty resources list throws here, and the constructor's
		// catch absorbs it, leaving the object partly set up.
		if (mObject.resources.get(mObject.resources.size()-1).id.contains(" ")) {
			stateNum = mObject.resources.size();
		}
		
		autoPlayDelay = parseIntValue("autoPlayDelay");
		currentSrcIndex = defaultIndex = parseIntValue("defaultIndex");
		frameTime = parseIntValue("autoPlayInterval");
		effectTime = parseIntValue("crossEffectTime");
		mLoopTimes = loopTime = getLooptimeValue();

		effectType = mObject.params.get("crossEffectType");
		if (effectType == null) {
			// Uses the string "null" so the equals calls on effectType in this class never meet a
			// null reference.
			effectType = "null";
		}
		
		direction = mObject.params.get("slideDirection");
		if (direction == null) {
			direction = "left";
		} else {
			if ("left".equals(direction)) {
				direction3d = DIRECTION_LEFT;
			} else if ("right".equals(direction)) {
				direction3d = DIRECTION_RIGHT;
			} else if ("top".equals(direction)) {
				direction3d = DIRECTION_UP;
			} else if ("bottom".equals(direction)) {
				direction3d = DIRECTION_DOWN;
			}
		}
		// Runs after the mapping above, so any direction starting with "h" becomes left and any
		// starting with "v" becomes top. This overrides direction3d.
		if (direction.startsWith("h")) {
			direction = "left";
			direction3d = DIRECTION_LEFT;
		} else if (direction.startsWith("v")) {
			direction = "top";
			direction3d = DIRECTION_UP;
		}
		
		if ("scroll".equals(effectType) || "slide".equals(effectType)) {
			if ("left".equals(direction) || "top".equals(direction)) {
				reverse = false;
				currentSrcIndex = defaultIndex;
			} else {
				reverse = true;
				// Mirrors the index because reversed states are laid out last to first. With
				// stateNum 5 and defaultIndex 1 it becomes 3. This applies only to scroll/slide
				// effects whose direction is neither "left" nor "top".
				currentSrcIndex = defaultIndex = stateNum - 1 - defaultIndex;
			}
		} 
	}

	/**
	 * Counts distinct resource ids, so duplicate ids share one state. Ids a, b, a give 2.
	 */
	private void setStateNumber() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < mObject.resources.size(); i++) {
			map.put(mObject.resources.get(i).id, null);
		}
		stateNum = map.keySet().size();
		map.clear();
		map = null;
	}

	private void initResource() {
		try{
		
		if ("scroll".equals(effectType) || "slide".equals(effectType)) {
			for (int i = 0; i < mObject.resources.size(); i++) {
				stateViewHelper.addStateView(mObject.resources.get(i));
			}
		}
		}catch(Exception e){
			Util.printExceptionInfo(object,e);
		}
	}

	private void initResource(int mCurrentSrcIndex) {
		try{
		
		if ("scroll".equals(effectType) || "slide".equals(effectType)) {
			for (int i = 0; i < mObject.resources.size(); i++) {
				stateViewHelper.addStateView(mObject.resources.get(i));
			}
		}
		}catch(Exception e){
			Util.printExceptionInfo(object,e);
		}
	}

	private void initSlide(int mCurrentSrcIndex) {
		if ("scroll".equals(effectType) || "slide".equals(effectType))
			initScrollView(mCurrentSrcIndex);
		else {
			if ("flip".equals(effectType))
				init3DContainer(mCurrentSrcIndex);
			else
				initViewFlipper(mCurrentSrcIndex);
		}
		state = STATE_NORMAL;
	}

	private void initSlide() {
		if (effectType.equals("scroll") || "slide".equals(effectType))
			initScrollView();
		else {
			if (effectType.equals("flip"))
				init3DContainer();
			else
				initViewFlipper();
		}
		state = STATE_NORMAL;
	}

	private void initScrollView() {
		initScrollView(this.defaultIndex);
	}

	private void initScrollView(int currentSrcIndex) {
		try {
			
		if (this.scrollLayout == null) {
			scrollLayout = new LinearLayout(mContext);
		}

		int w = Util.scaleW(Util.getInt(mObject.rect.w));
		int h = Util.scaleH(Util.getInt(mObject.rect.h));
		android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(w, h);

		if ("left".equals(direction) || "right".equals(direction)) {// horizontalScrollView
			if (hScrollView == null)
				hScrollView = new HorizontalPercentScrollView(mContext);
			
			if (reverse) {
				// Adds resources last to first, so the child order matches the mirrored
				// defaultIndex.
				for (int i = mObject.resources.size() - 1; i >= 0; i--) {
					StateViewHelper.StateView tempStateView = stateViewHelper.getStateView(mObject.resources.get(i).id);
					synchronized (tempStateView) {
						if (tempStateView != null
								&& tempStateView.getParent() == null) {
							// Each view carries its logical position, so reversed layout order
							// still maps back to the right state.
							tempStateView.setTag(mObject.getLogicalPositionByStateId(mObject.resources.get(i).id));
							this.scrollLayout.addView(tempStateView, p);
						}
					}
				}
			} else {
				for (int i = 0; i < mObject.resources.size(); i++) {
					StateViewHelper.StateView tempStateView = stateViewHelper.getStateView(mObject.resources.get(i).id);
					synchronized (tempStateView) {
						if (tempStateView != null
								&& tempStateView.getParent() == null) {
							tempStateView.setTag(mObject.getLogicalPositionByStateId(mObject.resources.get(i).id));
							this.scrollLayout.addView(tempStateView, p);
						}
					}
				}
			}

			synchronized (scrollLayout) {
				// A scroll view holds only one direct child. The layout is attached once, after
				// any old child is cleared.
				if (this.scrollLayout.getParent() == null) {
					hScrollView.removeAllViews();
					hScrollView.addView(scrollLayout);
				}
			}
			synchronized (hScrollView) {
				hScrollView.setFadingEdgeLength(0);
				hScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				if (!this.hasScrollBar)
					hScrollView.setHorizontalScrollBarEnabled(false);
				if (hScrollView.getParent() == null) {
					super.addView(hScrollView);
					hScrollView
							.setPercentScrollListener(new PercentScrollListener() {

								@Override
								public void onScrollPercentChanged(SyncObject sender,
										float percent, int scrollDirection) {
									// Horizontal codes 0 and 1 report as reversed when they match
									// "left" and "right" respectively.
									boolean reverseDirection=false;
									if(scrollDirection==0){
										if("left".equals(direction)){
											reverseDirection=true;
										}
									}else if(scrollDirection==1){
										if("right".equals(direction)){
											reverseDirection =true;
										}
									}
									notifyObserver((SyncObservable)sender, percent, null,reverseDirection, null);
								}
							});
					hScrollView.init();
					
				}
			}
		} else { // verticalScrollView
			if (vScrollView == null)
				vScrollView = new PercentScrollView(mContext);
			scrollLayout.setOrientation(LinearLayout.VERTICAL);	
			if (reverse) {
				for (int i = mObject.resources.size() - 1; i >= 0; i--) {
					StateViewHelper.StateView tempStateView = stateViewHelper.getStateView(mObject.resources.get(i).id);
					synchronized (tempStateView) {
						if (tempStateView != null
								&& tempStateView.getParent() == null) {
							tempStateView.setTag(mObject.getLogicalPositionByStateId(mObject.resources.get(i).id));
							this.scrollLayout.addView(tempStateView, p);
						}
					}
				}
			} else {
				for (int i = 0; i < mObject.resources.size(); i++) {
					StateViewHelper.StateView tempStateView = stateViewHelper.getStateView(mObject.resources.get(i).id);
					
					synchronized (tempStateView) {
						if (tempStateView != null
								&& tempStateView.getParent() == null) {
							tempStateView.setTag(mObject.getLogicalPositionByStateId(mObject.resources.get(i).id));
							this.scrollLayout.addView(tempStateView, p);
						}
					}
				}
			}
			
			synchronized (scrollLayout) {
				if (this.scrollLayout.getParent() == null) {
					vScrollView.removeAllViews();
					vScrollView.addView(scrollLayout);
				}
			}

			synchronized (vScrollView) {
				vScrollView.setFadingEdgeLength(0);
				vScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
				if (!this.hasScrollBar)
					vScrollView.setVerticalScrollBarEnabled(false);
				if (vScrollView.getParent() == null) {
					super.addView(vScrollView);
					vScrollView
							.setPercentScrollListener(new PercentScrollListener() {

								@Override
								public void onScrollPercentChanged(SyncObject sender,float percent, int scrollDirection) {
									boolean reverseDirection=false;
									// Vertical codes 2 and 3 report as reversed when they match
									// "top" and "bottom" respectively.
									if(scrollDirection==2){
										if("top".equals(direction)){
											reverseDirection= true;
										}
									}else if(scrollDirection==3){
										if("bottom".equals(direction)){
											reverseDirection =true;
										}
									}
									notifyObserver((SyncObservable)sender, percent, null,reverseDirection, null);
								}
							});
					vScrollView.init();
				}
			}

		}} catch (Exception e) {
			Util.printExceptionInfo(object,e);
		}
	}

	private void initViewFlipper(int mCurrentSrcIndex) {
		try {
		
		if (viewFlipper==null) {
			viewFlipper = new CustomViewFlipper(mContext);
			viewFlipper.setClipChildren(false);
			// The flip interval is set only when the flipper is first created, and only for
			// auto-play.
			if (isAutoPlay || isCtrAutoPlay)
				viewFlipper.setFlipInterval(frameTime);
		}
		if (viewFlipper!=null) {
			String id = mObject.getStateIdByLogicalPosition(mCurrentSrcIndex,reverse);
			
			// The page at this index is emptied before the state view is put back into it.
			if (viewFlipper.getChildAt(mCurrentSrcIndex)!=null) {
				((ViewGroup) viewFlipper.getChildAt(mCurrentSrcIndex)).removeAllViews();
			}
			
			stateViewHelper.addStateView(mObject.getAllResource(id));
			
			// A view can have only one parent, so the state view is detached from its old page
			// first.
			if (stateViewHelper.getStateView(id) != null && stateViewHelper.getStateView(id).getParent() != null) {
				((ViewGroup) stateViewHelper.getStateView(id).getParent()).removeView(stateViewHelper.getStateView(id));
			}
			if (stateViewHelper.getStateView(id) != null && viewFlipper.getChildAt(mCurrentSrcIndex)!=null) {
				((ViewGroup) viewFlipper.getChildAt(mCurrentSrcIndex)).addView(stateViewHelper.getStateView(id));
			}
		}
		
		if ("fly".equals(effectType))
			viewFlipper.setPadding(1, 1, 1, 1);
		
		if (viewFlipper.getParent() == null) {
			super.addView(viewFlipper);
		}
		
		} catch (Exception e) {
			Util.printExceptionInfo(object,e);
		}
	}

	
	private void initViewFlipper() {
		if (viewFlipper==null) {
			viewFlipper= new CustomViewFlipper(mContext);
			viewFlipper.setClipChildren(false);
			viewFlipper.setFlipInterval(frameTime);
		}
		// Creates one page per state. Only "none" fills every page at once. Other effects leave
		// pages empty until initViewFlipper(int) fills them.
		for (int i=0;i<this.stateNum;i++) {
			AbsoluteLayout mSide= new AbsoluteLayout(mContext);
			mSide.setClipChildren(false);
			mSide.setLayoutParams(new AbsoluteLayout.LayoutParams(get_W(), get_H(), get_X(), get_Y()));
			viewFlipper.addView(mSide);
			if ("none".equals(effectType)) {
				initViewFlipper(i);
			}
		}
		
		if (viewFlipper.getParent() == null) {
			super.addView(viewFlipper);
		}
	}

	private void removeStateView(ViewGroup parent) {
		try {
			
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		// Indices are collected from high to low, so each removal leaves the remaining indices
		// valid.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View v = parent.getChildAt(i);
			if (v instanceof StateViewHelper.StateView) {
				indexs.add(i);
			}
		}
		for (Integer i : indexs) {
			parent.removeViewAt(i);
		}
		}catch(Exception e){
			Util.printExceptionInfo(object,e);
		}
	}
	
	public void loadRes(int mCurrentSrcIndex) {
		try{
			// Requesting the index already shown is skipped, unless it is the default index, which
			// always reloads. In the constructor currentSrcIndex equals defaultIndex, so the first
			// load always runs.
			if(mCurrentSrcIndex==currentSrcIndex && currentSrcIndex!=defaultIndex){
				return;
			}else{
				previousSrcIndex =currentSrcIndex;
				
				currentSrcIndex=mCurrentSrcIndex;
				
				initResource(currentSrcIndex);	
				initSlide(currentSrcIndex);
			}
		}catch(Exception e){
			Util.printExceptionInfo(object,e);
		}
	}

	public void loadRes() {
		initResource();
		initSlide();
	}
	
	private static final MyLogger logger = MyLogger.getLogger("SlideObject");

	private PlayHandler playHandler;
	private FocusChangedUIHandler focusChangedUIHandler;

	private boolean canSend=true;
	
	private boolean mCanScroll;
	private GestureDetector gestureDetector;
	
	private boolean isSpecialStateNeedShow = false;
	private Play3DHandler play3DHandler;
	private StateChangedHandler stateChangedHandler;
}
