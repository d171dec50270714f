/*
 * Shows an image that can be panned inside this object's frame, set up from the object's params
 * and resources. init sizes the state view from the cover resource. In "vertical" or "horizontal"
 * mode it wraps the view in a matching scroll view. In any other mode it pans the view by hand in
 * onTouchListener, clamping the translation to the content bounds and handing the gesture to an
 * enclosing SlideObject or PageModule when an edge is reached. Taps go through a GestureDetector
 * and either open a PanImageLayout snapshot overlay or call startPageLongEvent. moveOffsetX/Y
 * record the drag so that resetInitialState, run on each focus change, can restore the starting
 * position.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.CustomImagePanHorizontalScrollView;
import com.nordavex.mixobserver.ui.CustomImagePanScrollView;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.PanImageLayout;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;

import org.apache.log4j.Logger;

@SuppressLint({ "FloatMath", "ViewConstructor" })
public class ImagePanObject extends MixObject implements GestureDetector.OnGestureListener {
	private static final MyLogger logger = MyLogger.getLogger("ImagePanObject");
	private final Logger s_log = Logger.getLogger(ImagePanObject.class);
	private StateViewHelper stateViewHelper = null;
	// ScrollView
	private CustomImagePanScrollView mScrollView;
	private CustomImagePanHorizontalScrollView mHorizontalScrollView;
	// True only when param largerView is exactly "yes"; it decides what single and double taps do.
	private boolean bLargerViewType;
	private StateViewHelper.StateView stateView = null;
	private String largerView;
	private String srcId;
	private String coverResId;
	private String coverSrc;
	private GestureDetector gestureScanner;
	private String scrollerView;
	// Scaled right and bottom extent (x + width, y + height) of the largest resource matching
	// coverResId, starting from 0. These are the content bounds used to clamp panning.
	private int stateViewWidth = 0;
	private int stateViewHeight = 0;
	// Scaled initial offsets whose sign changes their meaning. In scroll mode a non-positive value
	// becomes a scroll position and a positive one becomes a translation. In manual mode a
	// negative value or oversized content moves the start position.
	private float initialOffsetX;
	private float initialOffsetY;

	private float moveOffsetX;
	private float moveOffsetY;
	// Cap passed to computeCurrentVelocity, in pixels per second.
	private int mMaximumFlingVelocity;

	// Any exception here or in init is caught and logged, so a bad param leaves a partly built
	// object instead of failing the page.
	public ImagePanObject(Context context, ObjectEntity object) {
		super(context, object);
		try {
			mMaximumFlingVelocity = ViewConfiguration.get(context)
					.getScaledMaximumFlingVelocity();
			stateViewHelper = new StateViewHelper(context);

			// The translated state view is drawn only within this object's bounds.
			setClipChildren(true);
			init();
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	private void init() {
		try {
			largerView = object.params.get("largerView");
			if ("yes".equals(largerView)) {
				bLargerViewType = true;
			}

			// Comparisons are case-insensitive, and any value other than vertical or horizontal
			// falls through to the manual pan branch at the end of init.
			scrollerView = getParam("scrollerView", "zoom");
			if (scrollerView.compareToIgnoreCase("zoom") == 0) {
				// zoom pans the state view directly, no scroll view needed
			} else if (scrollerView.compareToIgnoreCase("vertical") == 0) {
				mScrollView = new CustomImagePanScrollView(mContext, get_H());
				mScrollView.setFadingEdgeLength(0);
				mScrollView
						.setOverScrollMode(View.OVER_SCROLL_NEVER);
				mScrollView.setHorizontalScrollBarEnabled(false);
				mScrollView.setVerticalScrollBarEnabled(false);

			} else if (scrollerView.compareToIgnoreCase("horizontal") == 0) {
				mHorizontalScrollView = new CustomImagePanHorizontalScrollView(
						mContext, get_W());
				mHorizontalScrollView.setFadingEdgeLength(0);
				mHorizontalScrollView
						.setOverScrollMode(View.OVER_SCROLL_NEVER);
				mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
				mHorizontalScrollView.setVerticalScrollBarEnabled(false);
			}

			// srcId is empty when there are no params, and coverRes falls back to it.
			srcId = object.params == null ? "" : object.params.get("src");

			coverResId = getParam("coverRes", srcId);

			ResourceEntity res = object.getResource(coverResId);
			coverSrc = res == null ? "" : res.src;
			// A non-numeric offset throws NumberFormatException, which is caught at the end of
			// init and stops the rest of setup.
			initialOffsetX = Float.valueOf(getParam("initialOffsetX", "0"));
			initialOffsetY = Float.valueOf(getParam("initialOffsetY", "0"));
			initialOffsetX = Util.scaleX(initialOffsetX);
			initialOffsetY = Util.scaleY(initialOffsetY);
			// For example, width "300" and x "20" give maxWidth = scaleW(320). Because the extent
			// is measured from the origin, content placed at x stays fully reachable.
			for (int i = 0; i < object.resources.size(); i++) {
				ResourceEntity resource = object.resources.get(i);
				if (resource.id.equals(coverResId)) {
					int maxWidth = Util.scaleW(Util.getInt(resource.width)
							+ Util.getInt(resource.x));
					int maxHeight = Util.scaleH(Util.getInt(resource.height)
							+ Util.getInt(resource.y));
					if (maxWidth > stateViewWidth) {
						stateViewWidth = maxWidth;
					}
					if (maxHeight > stateViewHeight) {
						stateViewHeight = maxHeight;
					}
				}
			}

			// Manual mode places the view at the offset only when the content fits and the offset
			// is non-negative. For example, frame 400, content 320 and offset 30 give translateX
			// 30; otherwise it is 0.
			if (mScrollView == null && mHorizontalScrollView == null) {
				int translateX;
				int translateY;
				for (int i = 0; i < object.resources.size(); i++) {
					ResourceEntity resource = object.resources.get(i);
					if (resource.id.equals(coverResId)) {
						translateX = get_W() > stateViewWidth
								&& initialOffsetX >= 0 ? (int) initialOffsetX
								: 0;
						translateY = get_H() > stateViewHeight
								&& initialOffsetY >= 0 ? (int) initialOffsetY
								: 0;
						stateViewHelper
								.addStateView(resource, translateX, translateY);
					}
				}
			} else {
				// Scroll modes add the view at the origin and apply the offset later, either by
				// scrolling or by setTranslate.
				for (int i = 0; i < object.resources.size(); i++) {
					ResourceEntity resource = object.resources.get(i);
					if (resource.id.equals(coverResId)) {
						stateViewHelper.addStateView(resource, 0, 0);
					}
				}
			}

			this.stateView = stateViewHelper.getStateView(coverResId);
			if (scrollerView.compareToIgnoreCase("vertical") == 0) {
				RelativeLayout relativeLayout = new RelativeLayout(mContext);
				relativeLayout.setScrollContainer(true);
				// For example, with frame 500 and content 800: offset -100 gives 800 > 600, so
				// 800. With content 550 it gives 600, so scrolling by 100 still fills the frame.
				// Offset 100 gives 500 >= 900 false, so 900, with the view moved down 100.
				int layout_height = 0;
				if (initialOffsetY <= 0) {
					if (stateViewHeight > get_H() - initialOffsetY) {
						layout_height = stateViewHeight;
					} else {
						layout_height = get_H() - (int) initialOffsetY;
					}
				} else {
					if (get_H() >= initialOffsetY + stateViewHeight) {
						layout_height = get_H();
					} else {
						layout_height = (int) initialOffsetY + stateViewHeight;
					}
					this.stateView.setTranslate(0, (int) initialOffsetY);
				}

				relativeLayout.addView(this.stateView,
						new AbsoluteLayout.LayoutParams(get_W(), layout_height,
								0, 0));
				mScrollView.addView(relativeLayout);
				addView(mScrollView);
				// ScrollView.scrollTo clamps to the child's laid-out size, so the scroll is
				// deferred two message-loop turns rather than made against a child that has not
				// been laid out yet.
				this.post(new Runnable() {
					@Override
					public void run() {
						ImagePanObject.this.post(new Runnable() {
							@Override
							public void run() {
								if (initialOffsetY < 0) {
									mScrollView.scrollTo(0,
											-(int) initialOffsetY);
								}
							}
						});
					}
				});
			} else if (scrollerView.compareToIgnoreCase("horizontal") == 0) {
				RelativeLayout relativeLayout = new RelativeLayout(mContext);
				relativeLayout.setScrollContainer(true);
				// Mirrors the vertical height rules on the x axis against get_W().
				int layout_width = 0;
				if (initialOffsetX <= 0) {
					if (stateViewWidth > get_W() - initialOffsetX) {
						layout_width = stateViewWidth;
					} else {
						layout_width = get_W() - (int) initialOffsetX;
					}
				} else {
					if (get_W() >= initialOffsetX + stateViewWidth) {
						layout_width = get_W();
					} else {
						layout_width = (int) initialOffsetX + stateViewWidth;
					}

					this.stateView.setTranslate((int) initialOffsetX, 0);
				}

				relativeLayout.addView(this.stateView,
						new AbsoluteLayout.LayoutParams(layout_width,
								get_H(), 0, 0));
				mHorizontalScrollView.addView(relativeLayout);
				addView(mHorizontalScrollView);
				this.post(new Runnable() {
					@Override
					public void run() {
						ImagePanObject.this.post(new Runnable() {
							@Override
							public void run() {
								if (initialOffsetX < 0) {
									mHorizontalScrollView.scrollTo(
											-(int) initialOffsetX, 0);
								}
							}
						});

					}
				});
			} else {

				int translateX = get_W() > stateViewWidth && initialOffsetX >= 0 ? 0
						: (int) initialOffsetX;
				int translateY = get_H() > stateViewHeight && initialOffsetY >= 0 ? 0
						: (int) initialOffsetY;
				this.stateView.setTranslate(translateX, translateY);
				// Only manual mode gets the touch listener, so taps and hand panning are detected
				// only here; scroll modes rely on their scroll views.
				this.stateView.setOnTouchListener(onTouchListener);

				removeAllViews();
				addView(this.stateView);
			}

			// This class is the OnGestureListener; the callbacks it implements return false, so
			// plain touches fall through to the pan code.
			this.gestureScanner = new GestureDetector(this);
			this.gestureScanner
					.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// Fires only once no second tap follows. Without larger-view mode, the
							// tap starts the page long event instead.
							if (!bLargerViewType) {
								MixPlayerApplication.getInstance()
								.startPageLongEvent();
							} else {
								showLargerView();
							}
							return false;
						}

						@Override
						public boolean onDoubleTapEvent(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							// Returning true makes the touch listener return early, so a double
							// tap never pans.
							if (bLargerViewType) {
								showLargerView();
							}
							return true;
						}
					});
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}
	
	// Puts the content back at its initial position. A non-positive offset in scroll mode is a
	// scroll position; a positive one is a translation, with the scroll back at 0. Otherwise
	// setTranslate is relative, so the accumulated drag is undone by translating by its negation
	// and then zeroed.
	private void resetInitialState(){
		
		try {
			if (mHorizontalScrollView != null) {
				if (initialOffsetX <= 0) {
					mHorizontalScrollView.scrollTo((int)-initialOffsetX, 0);
				} else {
					mHorizontalScrollView.scrollTo(0, 0);
					this.stateView.setTranslate(-moveOffsetX, -moveOffsetY);
					moveOffsetY = 0;
					moveOffsetX = 0;
				}
			}
			else if (mScrollView != null) {
				if (initialOffsetY <= 0) {
					mScrollView.scrollTo(0, (int)-initialOffsetY);
				} else {
					mScrollView.scrollTo(0, 0);
					this.stateView.setTranslate(-moveOffsetX, -moveOffsetY);
					moveOffsetY = 0;
					moveOffsetX = 0;
				}
			} else {
				this.stateView.setTranslate(-moveOffsetX, -moveOffsetY);
				moveOffsetY = 0;
				moveOffsetX = 0;
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	
	}

	// Copies the listed fields into a new instance so showLargerView can rewrite x and y without
	// touching object.resources. On an exception it returns the copy filled so far.
	private ResourceEntity deepCopyResourceEntity(ResourceEntity re) {
		ResourceEntity resourceEntity = new ResourceEntity();
		try {
			resourceEntity.id = re.id;
			resourceEntity.src = re.src;
			resourceEntity.type = re.type;
			resourceEntity.orientation = re.orientation;
			resourceEntity.x = re.x;
			resourceEntity.y = re.y;
			resourceEntity.width = re.width;
			resourceEntity.height = re.height;
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

		return resourceEntity;
	}

	@Override
	public void clear() {
		try {
			if (stateViewHelper != null) {
				stateViewHelper.clear();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	// Directions passed to SlideObject.flingSlide when panning hits an edge.
	private final int LEFT_TO_RIGHT = 0;
	private final int RIGHT_TO_LEFT = 1;
	private final int TOP_TO_BOTTOM = 2;
	private final int BOTTOM_TO_TOP = 3;
	private VelocityTracker mVelocityTracker = null;

	// Panning works in steps: start is reset after each applied move, so each offset is the delta
	// since the last event and setTranslate adds it to the current translation.
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		private PointF start = new PointF();

		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			try {
				// While a column activity is shown, touches are left unconsumed and the view does
				// not move.
				if (MixPlayerApplication.getInstance().hasShowColumnActivity) {
					return false;
				}

				if (gestureScanner.onTouchEvent(event)) {
					return true;
				}
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				StateViewHelper.StateView stateView = (StateViewHelper.StateView) v;
				// ACTION_MASK strips the pointer index, so pointer-down and pointer-up events fall
				// into the default case.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					float offsetX = event.getX() - start.x;
					float offsetY = event.getY() - start.y;

					float[] translate = stateView.getTranslate();
					float translateX = translate[0] + offsetX;
					float translateY = translate[1] + offsetY;

					// Velocity is computed per second, capped by mMaximumFlingVelocity, and passed
					// on if a parent is asked to fling.
					mVelocityTracker.computeCurrentVelocity(1000,
							mMaximumFlingVelocity);
					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = mVelocityTracker.getYVelocity();

					// Only the dominant axis moves on each event; the other component is dropped.
					if (Math.abs(offsetX) > Math.abs(offsetY)) {
						if (get_W() > stateViewWidth && initialOffsetX >= 0) {// 宽度能放得下
							break;
						} else if (offsetX > 0) {// 向右滑动
							// 达到滑动上限
							if ((initialOffsetX >= 0 && translateX > initialOffsetX)
									|| (initialOffsetX < 0 && translateX > 0)) {
								offsetX = -translate[0]
										+ (initialOffsetX >= 0 ? initialOffsetX
												: 0);
								getParent().requestDisallowInterceptTouchEvent(
										false);

								checkParentFling(LEFT_TO_RIGHT, velocityX,
										velocityY);
								result = true;
							} else {
								// Blocking interception while panning within bounds keeps an
								// enclosing pager from stealing the drag.
								getParent().requestDisallowInterceptTouchEvent(
										true);
							}
						}
						// 向左滑动
						else {
							// 达到滑动下限
							if (translateX < -(stateViewWidth - get_W())) {
								offsetX = -(stateViewWidth - get_W())
										- translate[0];
								getParent().requestDisallowInterceptTouchEvent(
										false);

								checkParentFling(RIGHT_TO_LEFT, velocityX,
										velocityY);
								result = true;
							} else {
								getParent().requestDisallowInterceptTouchEvent(
										true);

							}
						}
						// moveOffsetX/Y hold the total drag since the last reset, which
						// resetInitialState undoes.
						moveOffsetX += offsetX;
						stateView.setTranslate(offsetX, 0);
						start.set(event.getX(), event.getY());
					} else {
						// On the break path neither the translation nor start changes, so the next
						// move measures from the old start point.
						if (get_H() > stateViewHeight && initialOffsetY >= 0) {// 高度能装下
							break;
						}
						getParent().requestDisallowInterceptTouchEvent(true);
						if (offsetY > 0) {// 向下滑动

							// 达到滑动上限
							if ((initialOffsetY >= 0 && translateY > initialOffsetY)
									|| (initialOffsetY < 0 && translateY > 0)) {
								offsetY = -translate[1]
										+ (initialOffsetY >= 0 ? initialOffsetY
												: 0);
								getParent().requestDisallowInterceptTouchEvent(
										false);

								checkParentFling(TOP_TO_BOTTOM, velocityX,
										velocityY);
								result = true;
							} else {
								getParent().requestDisallowInterceptTouchEvent(
										true);

							}
						}
						// 向上滑动
						else if (translateY < -(stateViewHeight - get_H())) {
							offsetY = -(stateViewHeight - get_H()) - translate[1];
							getParent().requestDisallowInterceptTouchEvent(
									false);

							checkParentFling(BOTTOM_TO_TOP, velocityX,
									velocityY);
							result = true;
						} else {
							getParent().requestDisallowInterceptTouchEvent(
									true);
						}

						moveOffsetY += offsetY;
						stateView.setTranslate(0, offsetY);
						start.set(event.getX(), event.getY());
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				Util.printExceptionInfo(object, e);
			}
			// Returns false after an edge clamp so the event is not claimed; it returns true in
			// every other case, including breaks and exceptions.
			return !result;

		}
	};

	// Climbs from the state view's parent upward until runParentFling returns true. Past the root,
	// a null parent yields false once and then ends the loop.
	private void checkParentFling(int direction, float velocityX,
			float velocityY) {
		try {

			boolean canFling = false;
			ViewParent viewParent = (ViewParent) stateView;
			while (canFling == false) {
				if (viewParent != null) {
					viewParent = viewParent.getParent();
					canFling = runParentFling(viewParent, direction, velocityX,
							velocityY);
				} else {
					canFling = true;
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	// A SlideObject's own fling result decides whether the climb stops; a PageModule releases the
	// interception block and stops it. Any other parent lets the climb continue.
	private boolean runParentFling(ViewParent viewParent, int direction,
			float velocityX, float velocityY) {
		try {
			if (viewParent instanceof SlideObject) {
				return ((SlideObject) viewParent).flingSlide(direction,
						velocityX, velocityY);
			} else if (viewParent instanceof PageModule) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
		return false;
	}

	private PanImageLayout panImageLayout = null;

	// rect is this object's screen rectangle, shifted by half the gap between screen and content
	// size. In landscape, screen height is paired with CONTENT_W. For example, a screen 100 px
	// wider than the content gives deltaW 50.
	private void showLargerView() {
		try {
			int offset[] = new int[2];
			getLocationOnScreen(offset);
			Rect rect = new Rect(offset[0], offset[1], offset[0] + this.get_W(),
					offset[1] + this.get_H());
			if (Util.getCurrentBook() != null) {
				if (Util.getCurrentBook().orientation.equals("landscape")) { // 横屏
					int deltaW = Math
							.abs((MixPlayerApplication.getInstance()
									.getScreenHeight() - Constant.CONTENT_W)) / 2;
					int deltaH = Math
							.abs((MixPlayerApplication.getInstance()
									.getScreenWidth() - Constant.CONTENT_H)) / 2;
					rect.offset(-deltaW, -deltaH);
				} else { // 竖屏
					int deltaW = Math
							.abs((MixPlayerApplication.getInstance()
									.getScreenWidth() - Constant.CONTENT_W)) / 2;
					int deltaH = Math
							.abs((MixPlayerApplication.getInstance()
									.getScreenHeight() - Constant.CONTENT_H)) / 2;
					rect.offset(-deltaW, -deltaH);
				}
			}
			// The overlay is built once; later taps only restart it with the current rect.
			if (panImageLayout == null) {
				Rect viewRect = new Rect(0, 0, 0, 0);
				boolean rectAssigned = false;

				// Builds the union of the bounds of every resource with id srcId; the first match
				// assigns outright. x and y are used as given, while width and height go through
				// scaleW and scaleH.
				for (int i = 0; i < object.resources.size(); i++) {
					ResourceEntity resource = object.resources.get(i);
					if (resource.id.equals(srcId)) {
						int resourceWidth = Util.scaleW(Util
								.getInt(resource.width));
						int resourceHeight = Util.scaleH(Util
								.getInt(resource.height));
						int left = Util.getInt(resource.x);
						int top = Util.getInt(resource.y);
						int right = left + resourceWidth;
						int bottom = top + resourceHeight;
						if (left < viewRect.left || !rectAssigned) {
							viewRect.left = left;
						}
						if (top < viewRect.top || !rectAssigned) {
							viewRect.top = top;
						}
						if (right > viewRect.right || !rectAssigned) {
							viewRect.right = right;
						}
						if (bottom > viewRect.bottom || !rectAssigned) {
							viewRect.bottom = bottom;
						}
						rectAssigned = true;
					}
				}

				// A helper of its own: the shown pan keeps its view, the snapshot is drawn scaled.
				StateViewHelper largerViewHelper = new StateViewHelper(mContext);
				// Each copy is shifted by the union's top-left, so the snapshot starts at the
				// origin.
				for (int i = 0; i < object.resources.size(); i++) {
					ResourceEntity resource = deepCopyResourceEntity(object.resources
							.get(i));
					if (resource.id.equals(srcId)) {
						resource.x = String.valueOf(Util.getInt(resource.x)
								- viewRect.left);
						resource.y = String.valueOf(Util.getInt(resource.y)
								- viewRect.top);
						largerViewHelper.addStateView(resource, true);
					}
				}

				StateViewHelper.StateView srcStateView = largerViewHelper
						.getStateView(srcId);
				// A zero-sized union, for example when no resource matches srcId, makes
				// createBitmap throw; the catch below handles it.
				Bitmap bmp = getBitmapFromView(srcStateView,
						viewRect.width(), viewRect.height());
				panImageLayout = new PanImageLayout(mContext, rect, bmp);
				View v = this;
				// Climbs to the nearest PageModule ancestor; with none, the overlay is never
				// added.
				while (true) {
					if (v.getParent() == null) {
						return;
					}
					v = (View) v.getParent();
					if (v instanceof PageModule) {
						break;
					}
				}
				((PageModule) v).addView(panImageLayout,
						new AbsoluteLayout.LayoutParams(Constant.CONTENT_W,
								Constant.CONTENT_H, 0, 0));
			} else {
				panImageLayout.restart(rect);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	// Measuring with EXACTLY specs and laying out at the origin lets a detached view draw at the
	// requested size into an ARGB_8888 bitmap.
	private Bitmap getBitmapFromView(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		try {
			final int widthSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, height);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

		return bitmap;
	}

	private float spacing(MotionEvent event) {
		// 这个算法是用两点的位移距离计算两点之间的长度
		if (event.getPointerCount() < 2)
			return 0;
		// For example, pointers at (0,0) and (3,4) give 5.
		float x = 0;
		float y = 0;
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	// 两点的中点
	private void midPoint(PointF point, MotionEvent event) {
		// One pointer yields that pointer's position; no pointers yield the origin.
		try {
			if (event.getPointerCount() >= 2) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			} else if (event.getPointerCount() == 1) {
				point.set(event.getX(0), event.getY(0));
			} else {
				point.set(0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(String eventName, String targetId) {
		try {
			if (eventName == null)
				return;
			// Only "hide" is handled. INVISIBLE keeps the layout space, and any other event name
			// is ignored.
			if ("hide".equals(eventName)) {
				this.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	private boolean mFocus = false;

	@Override
	public void onFocusChanged(boolean focus) {
		try {
			// Repeated notifications with the same focus are ignored; each real change makes the
			// view visible again and restores the initial position.
			if (mFocus == focus) {
				return;
			}
			this.setVisibility(View.VISIBLE);
			mFocus = focus;
			resetInitialState();
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		try {
			Util.saveClickBookLog(ImagePanObject.class, object);
		} catch (Exception e1) {
			Util.printExceptionInfo(object, e1);
		}
		// Returning false lets the first down count as unhandled, so the touch listener goes on to
		// record the start point.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Fling, scroll, long press, show press and tap-up are left to the touch listener and stay
		// unhandled.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void bindAction() {
		try {
			this.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	@Override
	public void unbindAction() {
		try {
			// GONE removes the view from layout, unlike the INVISIBLE used by the hide event.
			this.setVisibility(View.GONE);
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		try {
			super.setBindTargetObject(b);
			// When a bound target id is set, the object starts GONE and is registered with binder
			// under its id and the bound target and resource; bindAction makes it visible.
			if (!TextUtils.isEmpty(boundTargetId)) {
				logger.e("我是被绑定的button");
				setVisibility(View.GONE);
				binder.bind(object.id, boundTargetId, boundTargetRes);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}
}
