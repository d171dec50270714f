/*
 * Builds and runs one magazine page, or an overlay drawn over one, as an absolute layout. It looks
 * up the layout for a chapter and page index in the current book. While the page's resources still
 * need downloading it shows a dimmed catalog thumbnail; otherwise it adds background, image, PDF
 * and text resources and then interactive objects. Objects are wired back to this page as listener
 * and bind target, so their clicks, state changes, channel changes and sync updates are routed to
 * other objects by id, through the binder list and the groups in syncLists. Focus changes from the
 * pager drive the content activity's shared download controls, page-time logging and per-object
 * focus. Download callbacks, filtered by book id and page url, move the page between ready,
 * downloading and complete, and on success it clears itself and reloads with full content.
 */
package com.nordavex.mixobserver.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.activity.AppWebViewActivity;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.download.DownloadUnzipListener;
import com.nordavex.mixobserver.entity.CatalogEntity;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.object.AudioObject;
import com.nordavex.mixobserver.object.BindTargetObject;
import com.nordavex.mixobserver.object.ButtonObject;
import com.nordavex.mixobserver.object.ImagePanObject;
import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.object.NewAnimatorObject;
import com.nordavex.mixobserver.object.PanoramaObject;
import com.nordavex.mixobserver.object.PictureObject;
import com.nordavex.mixobserver.object.SlideObject;
import com.nordavex.mixobserver.object.SyncObject;
import com.nordavex.mixobserver.object.VideoObject;
import com.nordavex.mixobserver.object.WebBrowserObject;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page instance is the callback target for its objects, for the download manager and for
 * sibling pages in the same chapter; the lint suppression covers the missing (Context,
 * AttributeSet) constructor.
 */
@SuppressLint("ViewConstructor")
public class PageModule extends AbsoluteLayout implements ObjectEventListener,
		BindTargetObject, ChannelChangedListener, SyncObserver,
		UIUpdateObserver, DownloadUnzipListener {

	private static final MyLogger logger = MyLogger.getLogger("PageModule");

	/**
	 * Chosen in initPage from the chapter's layouts or overlays list and read for size,
	 * background, url, resources and objects; it stays null if that lookup threw.
	 */
	private LayoutEntity layout;
	private Context mContext;
	/**
	 * Chapter index into the current book's contents list; it is also the key for sibling pages in
	 * BigPageCache.
	 */
	private int mLocation;
	/**
	 * Page index inside the chapter, used for the layouts or overlays list, the catalogs list and
	 * page logging.
	 */
	private int mFlowingPage;
	/**
	 * Set only for the chapter's first page (index 0 gives 1); other pages keep 0.
	 */
	private int currentPageIndex;
	private boolean mIsOverlay;
	private ArrayList<ResourceEntity> resources;
	/**
	 * Interactive objects in creation order; getMixObject searches this list and returns the first
	 * object whose entity id matches.
	 */
	private ArrayList<MixObject> objects;
	/**
	 * Decoded bitmaps, recycled in clearBG after their image views are detached.
	 */
	private ArrayList<Bitmap> backgroundBitmaps = new ArrayList<Bitmap>();
	/**
	 * Image views that clear() leaves attached; clearBG removes them.
	 */
	private ArrayList<ImageView> backgrounds = new ArrayList<ImageView>();
	/**
	 * Parent-child attachments recorded by bind(): child_id is shown inside parent_id while the
	 * parent is in state resource_id.
	 */
	private ArrayList<Binder> binders;
	private GotoPageListener mGotoPageListener;
	/**
	 * True from the start of a matching download request or start callback until success, cancel
	 * or failure; it stops the download button from issuing a second request.
	 */
	private boolean mIsPageDownloading;
	private DownloadUnzipListener mDownloadUnzipListener;
	static final int STATUS_DOWNLOAD_PAGE_READY=0;
	static final int STATUS_DOWNLOAD_PAGE_DOWNLOADING=1;

	/**
	 * Time the page last gained focus, in milliseconds; 0 means it is not being shown and no time
	 * is logged on focus loss.
	 */
	private long lastShowTime = 0;

	/**
	 * Set by the object dispatcher when a webBrowser object is added; the constructor reads it
	 * after initPage.
	 */
	private boolean mIncludeWebView;

	public PageModule(Context context, int location, int flowingPage,
			GotoPageListener listener) {
		this(context, location, flowingPage, listener, false);
	}

	public PageModule(Context context, int location, int flowingPage,
			GotoPageListener listener, boolean isOverlay) {
		super(context);

		// Overlay pages read their layout from the overlays list, get a transparent background and
		// navigate relative to the page shown beneath them.
		mIsOverlay = isOverlay;
		// Lets child objects draw outside their own bounds, e.g. while they are animated or placed
		// partly off the page.
		setClipChildren(false);
		mGotoPageListener = listener;
		mContext = context;
		mLocation = location;
		mFlowingPage = flowingPage;
		// The page counts as unfocused until onFocusChanged(true); the download callbacks only
		// update the shared activity controls while this is true.
		isPageDownloadFocus = false;

		initGesture(context);

		// initPage must run before the check below because adding a webBrowser object is what sets
		// mIncludeWebView; only pages without one get a hardware layer.
		initPage();
		if (!mIncludeWebView) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	protected GestureListener gestureListener;
	protected GestureDetector gestureDetector;

	private void initGesture(Context context) {
		// The gesture listener returns false from onDown, so the touch listener does not consume
		// ACTION_DOWN; being long-clickable lets the view's own onTouchEvent consume it, so the
		// rest of the gesture, including the up event that fires onSingleTapUp, keeps arriving.
		setLongClickable(true);

		gestureListener = new GestureListener();

		gestureDetector = new GestureDetector(context, gestureListener);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Only the single tap has an effect here; every callback that returns a value returns false,
	 * so the detector reports no event as handled.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Any single tap on the page, or on a PDF view that forwards its touches, is reported
			// to the application object.
			MixPlayerApplication.getInstance().startPageLongEvent();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

	}

	final float magnifyWidth = Constant.CONTENT_W;
	final float magnifyHeight = Constant.CONTENT_H;
	final float originalWidth = Constant.CONTENT_W;
	final float originalHeight = Constant.CONTENT_H;
	final float MAX_WIDTH = Constant.CONTENT_W * 2;
	final float MAX_HEIGHT = Constant.CONTENT_H * 2;
	final float origX = 0;
	final float origY = 0;

	public LayoutEntity getLayout() {
		return layout;
	}
	public boolean isObjectsEmpty(){
		return objects.isEmpty();
	}

	/**
	 * Fills layout, resets the object, resource and binder lists, then picks between the thumbnail
	 * and the full page; any exception is logged and leaves the page partly built.
	 */
	private void initPage() {
		try {
			int currentChapter = mLocation;
			int currentLayoutIndex = mFlowingPage;
			// For the first page of a chapter the application-wide first-page and current-page ids
			// both become 1 (index 0 + 1); later pages leave them as they are.
			if (mFlowingPage == 0) {
				MixPlayerApplication.getInstance().currentChapterFirstPageId = currentLayoutIndex + 1;
				MixPlayerApplication.getInstance().currentPageId = currentLayoutIndex + 1;
				
				currentPageIndex = currentLayoutIndex + 1;
			}
			if (mIsOverlay) {
				layout = Util.getCurrentBook().contents.get(currentChapter).overlays
						.get(currentLayoutIndex);
			} else {
				layout = Util.getCurrentBook().contents.get(currentChapter).layouts
						.get(currentLayoutIndex);
			}
			objects = new ArrayList<MixObject>();
			resources = new ArrayList<ResourceEntity>();
			binders = new ArrayList<Binder>();
			// The external download listener is dropped on every build; a caller must set it again
			// with setDownloadUnzipListener.
			mDownloadUnzipListener = null;
			// A page whose resources are still waiting for download shows only the catalog
			// thumbnail; the full content is loaded later by onDownloadUnzipSuccess.
			if(isPageNeedDownload()){
				loadThumbnailPage();
			}else{
				loadPage();		
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}

	}

	/**
	 * The background and resources go in before the objects, so objects are later children and
	 * draw above them.
	 */
	private void loadPage(){
		addResources();
		addObject();
	}
	/**
	 * Uses the catalog entry with the same chapter and page index as the thumbnail, decoded at the
	 * layout's scaled size; without a thumbnail it falls back to the layout's background color, as
	 * initBackground does.
	 */
	private void loadThumbnailPage(){
		Bitmap backgroundBitmap = null;
		CatalogEntity catalog = Util.getCurrentBook().contents.get(mLocation).catalogs.get(mFlowingPage);
		try {
			if (layout != null) {

				if (catalog.resource != null) {
					String backgroundPath = Constant.ROOT_PATH
							+ catalog.resource;
					backgroundBitmap = Util.decodeScaledBitmap(
							backgroundPath,
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)));

				} 
				if (backgroundBitmap != null) {
					backgroundBitmaps.add(backgroundBitmap);
					ImageView background = new ImageView(mContext);
					
					background.setScaleType(ImageView.ScaleType.FIT_XY);
					background.setImageBitmap(backgroundBitmap);
					background.setLayoutParams(new LayoutParams(Util
							.scaleX(Float.parseFloat(layout.width)), Util
							.scaleY(Float.parseFloat(layout.height)), 0, 0));
					backgrounds.add(background);
					addView(background);
					
					// An ARGB overlay with alpha 0x86 of 0xFF darkens the thumbnail so it reads as
					// not yet available; it is a plain view, not listed in backgrounds, so clear()
					// removes it.
					View mask=new View(mContext);
					mask.setLayoutParams(new LayoutParams(Util
							.scaleX(Float.parseFloat(layout.width)), Util
							.scaleY(Float.parseFloat(layout.height)), 0, 0));
					mask.setBackgroundColor(0x86222222);
					addView(mask);
				} else {
					if (TextUtils.isEmpty(layout.bgColor)) {
						setBackgroundColor(Color.BLACK);
					} else {
						try {
							setBackgroundColor(Color.parseColor(layout.bgColor));
						} catch (Exception e) {
							// Short colors are left-padded with zeros after the '#': "#FFF" has
							// length 4, the loop runs for i = 3, 4, 5 and appends three zeros, and
							// the result is "#000FFF". Colors of 7 or more characters that fail to
							// parse set nothing.
							if (layout.bgColor.length() < 7) {
								String color = "#";
								for (int i = layout.bgColor.length() - 1; i < 6; i++) {
									color += "0";
								}
								color += layout.bgColor.substring(1,
										layout.bgColor.length());
								setBackgroundColor(Color.parseColor(color));
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	/**
	 * Shows the download button and background progress in the content activity and installs a
	 * click handler that requests this page's resource archive, built from the book's url root
	 * plus layout.url.
	 */
	private void setDownloadPageReady(){
		String resUrl=getCurPageUrl();
		final String url=Util.getBookResInfo().getUrlRoot()+resUrl;
		MagazineContentPageActivity.setBtnDownloadLayout(View.VISIBLE);
		MagazineContentPageActivity.setBgDownloadLayout(View.VISIBLE);
		MagazineContentPageActivity.setBgDownloadLayoutText("");
		MagazineContentPageActivity.setBgDownloadProgress(getPageResProgress(),false);
		MagazineContentPageActivity.setBtnDownloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager downloadManager=DownloadManager.getInstance();
				// The controls switch to the downloading look on every click, even when the
				// request below is skipped.
				setDownloadPageDoing();
				MagazineContentPageActivity.setBgDownloadProgress(getPageResProgress(), true);
				// A request is issued only when none is in flight from this page and the resources
				// are still missing, so repeated taps do not queue duplicate downloads.
				if(!isPageDownloading()&&isPageNeedDownload()){
					downloadManager.downloadUnzipRequest(mContext, Util.getBookResInfo(),
							url,true);
					setPageDownloading(true);
				}
			}
		});
	}

	/**
	 * The activity controls are static and shared by all pages, so these three helpers are called
	 * only for the page that has focus, or from a click on its own button.
	 */
	private void setDownloadPageDoing(){
		MagazineContentPageActivity.setBtnDownloadLayout(View.GONE);
		MagazineContentPageActivity.setBgDownloadLayout(View.VISIBLE);
		MagazineContentPageActivity.setBgDownloadLayoutText("下载中");
		
	}
	/**
	 * Hides both the button and the progress background, as for a page that needs no download.
	 */
	private void setDownloadPageReset(){
		MagazineContentPageActivity.setBtnDownloadLayout(View.GONE);
		MagazineContentPageActivity.setBgDownloadLayout(View.GONE);
		MagazineContentPageActivity.setBgDownloadLayoutText("");	
		
	}
	private void setDownloadPageComplete(){
		setDownloadPageReset();
	}
	public DownloadUnzipListener getDownloadUnzipListener(){
		return mDownloadUnzipListener;
	}
	public void setDownloadUnzipListener(DownloadUnzipListener downloadUnzipListener){
		mDownloadUnzipListener=downloadUnzipListener;
	}
	public String getCurPageUrl(){
		return layout.url;
	}
	/**
	 * False when the layout has no url, when the book's resources are all complete, or when this
	 * url is not among those waiting to download; true only when none of these holds.
	 */
	public boolean isPageNeedDownload(){
			if(TextUtils.isEmpty(getCurPageUrl())){
				return false;
			}
			if(Util.getBookResInfo().isResComplete()){
				return false;
			}else if(!Util.getBookResInfo().isWaitToDownloadRes(getCurPageUrl())){
				return false;
			}
		return true;
	}
	/**
	 * Progress value as reported by the book resource info for this page's url; the shown code
	 * passes it straight to the activity's progress display.
	 */
	public int getPageResProgress(){
		return Util.getBookResInfo().getToDownloadResProgress(getCurPageUrl());
	}
	public boolean isPageDownloading(){
		return mIsPageDownloading;
	}
	private void setPageDownloading(boolean isDownloading){
		mIsPageDownloading=isDownloading;
	}

	
	/**
	 * 清理元素
	 */
	public void clear() {
		// Used before a reload and on detach: objects and plain child views go first, then clearBG
		// releases background views, bitmaps and PDF views.
		try {
			// 清理资源
			int count = getChildCount();
			// Walking from the last child down keeps the indexes of unvisited children valid after
			// each removeViewAt.
			for (int i = count - 1; i >= 0; i--) {

				// Background image views are skipped here because clearBG removes them before
				// their bitmaps are recycled.
				if (!backgrounds.contains(getChildAt(i))) {
					removeViewAt(i);
				}
			}
			// Objects get their own clear() call; removeViewAt above has already detached the
			// top-level ones.
			removeAllObject();
			clearBG();
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}
	/**
	 * 清理BG(背景)
	 */
	public void clearBG() {
		try {
			for (ImageView iv : backgrounds) {
				removeView(iv);
			}
			backgrounds.clear();

			for (Bitmap backgroundBitmap : backgroundBitmaps) {
				Util.recycleBitmap(backgroundBitmap);
			}
			backgroundBitmaps.clear();
			clearPdfView();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	
	private ArrayList<PDFView> mPDFViews;
	/**
	 * Views are detached before they are recycled; the list is emptied so a later addPdf starts
	 * fresh.
	 */
	private void clearPdfView(){
		if(mPDFViews != null && mPDFViews.size() >0){
			for(PDFView v : mPDFViews){
				removeView(v);
			}
			for (PDFView v : mPDFViews) {
				v.recycle();
			}
			mPDFViews.clear();
		}
	}

	/**
	 * 清理objects
	 */
	private void removeAllObject() {
		// Clearing binders as well makes a later addObject rebuild all attachments from scratch,
		// since it runs only when objects is empty.
		try {
			for (MixObject object : objects) {
				object.clear();
			}
			objects.clear();
			binders.clear();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	 /**
	  * Mirrors the focus passed to onFocusChanged; download callbacks use it to decide whether
	  * they may touch the shared activity controls.
	  */
	 private boolean isPageDownloadFocus;

	/**
	 * 初始化背景
	 */
	private void initBackground() {
		// Overlays are transparent so the page beneath shows through. Otherwise the layout's
		// background image is decoded at the scaled page size, and when there is none the layout's
		// color is used, with black for an empty color.
		try {
			Bitmap backgroundBitmap = null;
			if (mIsOverlay) {
				setBackgroundColor(Color.TRANSPARENT);
			} else {
				if (layout != null) {

					if (layout.resource != null) {
						String backgroundPath = Constant.ROOT_PATH
								+ layout.resource;
						backgroundBitmap = Util.decodeScaledBitmap(
								backgroundPath,
								Util.scaleX(Float.parseFloat(layout.width)),
								Util.scaleY(Float.parseFloat(layout.height)));

					} 
					if (backgroundBitmap != null) {
						backgroundBitmaps.add(backgroundBitmap);
						ImageView background = new ImageView(mContext);

						background.setScaleType(ImageView.ScaleType.FIT_XY);
						background.setImageBitmap(backgroundBitmap);
						background.setLayoutParams(new LayoutParams(Util
								.scaleX(Float.parseFloat(layout.width)), Util
								.scaleY(Float.parseFloat(layout.height)), 0, 0));
						backgrounds.add(background);
						addView(background);
					} else {
						if (TextUtils.isEmpty(layout.bgColor)) {
							setBackgroundColor(Color.BLACK);
						} else {
							try {
								setBackgroundColor(Color
										.parseColor(layout.bgColor));
							} catch (Exception e) {
								// The same padding as for the thumbnail: "#FFF" fails to parse and
								// becomes "#000FFF"; a color of 7 or more characters that fails to
								// parse sets nothing.
								if (layout.bgColor.length() < 7) {
									String color = "#";
									for (int i = layout.bgColor.length() - 1; i < 6; i++) {
										color += "0";
									}
									color += layout.bgColor.substring(1,
											layout.bgColor.length());
									setBackgroundColor(Color.parseColor(color));
									return;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}

	}

	/**
	 * 添加资源
	 */
	public void addResources() {
		// The background is added first so that, as the earliest child, it draws beneath every
		// resource and object view.
		try {
			initBackground();
			// The loop runs only while the resources list is empty; addResource does not add to
			// that list.
			if (resources.isEmpty()) {
				for (ResourceEntity resource : layout.resources) {
					addResource(resource);
				}

			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加资源
	 * 
	 * @param resource
	 */
	private void addResource(ResourceEntity resource) {
		// Image resources ending in ".pdf" go to a PDF view, other images to an image view, "text"
		// to a text view; any other type is ignored. A failure on one resource is logged and the
		// others still load.
		try {
			if (resource.type.equals("image")) {
				if(resource.src.endsWith(".pdf")){
					addPdf(resource);
				}else{
					addImage(resource);
				}
			} else if (resource.type.equals("text")) {
				addText(resource);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加pdf
	 * @param resource
	 */
	private void addPdf(ResourceEntity resource){
		// The list is created on first use, so clearPdfView has to tolerate null.
		if(mPDFViews == null){
			mPDFViews = new ArrayList<PDFView>();
		}
		
		String path = Constant.ROOT_PATH + resource.src;
		PDFView view = new PDFView(mContext,null);
		// Size uses the width and height scaling and position uses the x and y scaling, the same
		// mapping as images and text.
		view.setLayoutParams(new LayoutParams(Util.scaleW(Integer
				.parseInt(resource.width)), Util.scaleH(Integer
				.parseInt(resource.height)), Util.scaleX(Integer
				.parseInt(resource.x)), Util.scaleY(Integer
				.parseInt(resource.y))));
		// Touches on the PDF are fed to the page's gesture detector, so a single tap on it still
		// reaches onSingleTapUp.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// Swiping inside the PDF is disabled, leaving horizontal gestures to the page pager; the
		// minimap is hidden.
		view.fromFile(new File(path)).showMinimap(false).enableSwipe(false).load();
		addView(view);
		mPDFViews.add(view);
	}
	/**
	 * 添加图片
	 * 
	 * @param resource
	 */
	private void addImage(ResourceEntity resource) {
		// The image is decoded at its scaled size; if decoding returns null the empty image view
		// is still added and placed.
		try {
			String imagePath = Constant.ROOT_PATH + resource.src;
			ImageView background = new ImageView(mContext);
			Bitmap backgroundBitmap = null;

			backgroundBitmap = Util.decodeScaledBitmap(imagePath, Util
					.scaleW(Integer.parseInt(resource.width)), Util
					.scaleH(Integer.parseInt(resource.height)));

			background.setScaleType(ImageView.ScaleType.FIT_XY);
			if (backgroundBitmap != null) {
				background.setImageBitmap(backgroundBitmap);
				backgroundBitmaps.add(backgroundBitmap);
			}
			addView(background);
			// Listed with the backgrounds, so clear() keeps it attached until clearBG removes it
			// and recycles its bitmap.
			backgrounds.add(background);
			background.setLayoutParams(new LayoutParams(Util
					.scaleW(Integer.parseInt(resource.width)), Util
					.scaleH(Integer.parseInt(resource.height)), Util
					.scaleX(Integer.parseInt(resource.x)), Util
					.scaleY(Integer.parseInt(resource.y))));

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加文本框
	 * 
	 * @param resource
	 */
	private void addText(ResourceEntity resource) {
		try {
			// The text view is given the file path built from the resource, not inline text; it is
			// not listed in backgrounds, so clear() removes it directly.
			String textPath = Constant.ROOT_PATH + resource.src;
			TextLayoutParentView textView = new TextLayoutParentView(
					mContext, resource.width, resource.height);
			textView.setLayoutParams(new LayoutParams(Util.scaleW(Integer
					.parseInt(resource.width)), Util.scaleH(Integer
					.parseInt(resource.height)), Util.scaleX(Integer
					.parseInt(resource.x)), Util.scaleY(Integer
					.parseInt(resource.y))));
			textView.setText(textPath);
			addView(textView);
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * 添加Object
	 */
	public void addObject() {
		// Runs only while objects is empty. It creates every object, detaches bound children,
		// re-attaches each child inside its parent, then builds sync groups and starts visible
		// animations; this order is needed because binders and sync targets refer to objects by
		// id.
		try {
			if (objects.isEmpty()) {

				for (ObjectEntity object : layout.objects) {
					addObject(object);

				}
				// Objects with a bound target must not sit on the page itself; they are hidden and
				// detached here and then shown inside their parent by the binder loop or by
				// onStateChangedStart.
				for (MixObject object : objects) {
					if (object.hasBoundTargetId()) {
						object.setVisibility(View.GONE);
						removeView(object);
					}
				}
				// binders holds whatever bind() recorded before this loop runs; a binder whose
				// parent or child id matches no object is skipped.
				for (int i = 0; i < binders.size(); i++) {
					Binder b = binders.get(i);
					MixObject parent = getMixObject(b.parent_id);
					MixObject child = getMixObject(b.child_id);
					if (parent instanceof SlideObject) {
						if (child != null && child.getVisibility() == View.GONE) {
							// Coordinates become relative to the parent: a child at (300, 200) in
							// a slide at (100, 50) is placed at (200, 150).
							child.resetLayout(child.get_X()
									- parent.get_OriginalX(), child.get_Y()
									- parent.get_OriginalY());
							// 如果当前状态就是绑定处，则直接添加
							if (b.resource_id
									.equals(((SlideObject) parent)
											.getCurrentStateId())) {
								parent.addView(child);
								child.bindAction();

							}
							// 把父控件传递给动画框
							if (child instanceof NewAnimatorObject) {
								((NewAnimatorObject) child).setParentXY(parent.get_OriginalX(), parent.get_OriginalY());
								((AnimatorAreaSubject) child).addAnimatorAreaObserver((AnimatorAreaObserver) parent);
							}
						}

					} else if (parent instanceof NewAnimatorObject) {
						// The GONE check skips children that a slide binder above has already
						// placed.
						if (child != null && child.getVisibility() == View.GONE) {
							child.resetLayout(child.get_X()
									- parent.get_OriginalX(), child.get_Y()
									- parent.get_OriginalY());
							parent.addView(child);
							child.bindAction();
						}

					}
				}
				// Objects whose sync target is another sync object on this page join that target's
				// group, so syncUpdate can fan updates out across the group.
				for (MixObject object : objects) {
					if (object instanceof SyncObject) {
						String targetId = ((SyncObject) object)
								.getSyncTargetId();
						MixObject targetObj = getMixObject(targetId);
						if (targetObj instanceof SyncObject) {
							addToSyncList((SyncObject) object,
									(SyncObject) targetObj);
						}
					}
					// Only animators still visible autoplay; bound ones hidden above wait for
					// their parent.
					if (object instanceof NewAnimatorObject && object.getVisibility() == View.VISIBLE) {
						((NewAnimatorObject) object).playAnimation(true);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	/**
	 * Groups of objects that move together, keyed by the object that created the group; an object
	 * is looked up by scanning every group with getSyncListBySyncObject.
	 */
	private HashMap<SyncObject, ArrayList<SyncObject>> syncLists = new HashMap<SyncObject, ArrayList<SyncObject>>();

	/**
	 * Adds the pair to a group, merging groups as needed. Example: with {A: [A, B]}, adding (C, D)
	 * creates {C: [C, D]}; adding (B, C) then finds keys A and C, appends [C, D] to A's list to
	 * give [A, B, C, D], and removes key C.
	 */
	private void addToSyncList(SyncObject src, SyncObject target) {
		try {
			// 第一次添加
			if (syncLists.isEmpty()) {
				ArrayList<SyncObject> list = new ArrayList<SyncObject>();
				list.add(src);
				list.add(target);
				syncLists.put(src, list);
			} else {
				SyncObject[] keys = new SyncObject[syncLists.size()];
				keys = syncLists.keySet().toArray(keys);
				ArrayList<SyncObject> foundList = new ArrayList<SyncObject>();
				for (SyncObject key : keys) {
					ArrayList<SyncObject> group = syncLists.get(key);
					// A key is recorded when its group already holds either object of the pair.
					if (group.contains(src) || group.contains(target)) {
						foundList.add(key);
					}
				}

				// 没找到
				if (foundList.size() == 0) {
					ArrayList<SyncObject> list = new ArrayList<SyncObject>();
					list.add(src);
					list.add(target);
					syncLists.put(src, list);

				} else if (foundList.size() == 1) {
					ArrayList<SyncObject> list = syncLists.get(foundList.get(0));
					if(!list.contains(src)){
						list.add(src);
					}
					if(!list.contains(target)){
						list.add(target);
					}

				}
				// 找到两个同步列表，把后面的添加到前面再移除
				else if (foundList.size() == 2) {
					// Which group survives depends on the key order of the HashMap key set.
					ArrayList<SyncObject> listA = syncLists.get(foundList.get(0));
					ArrayList<SyncObject> listB = syncLists.get(foundList.get(1));
					listA.addAll(listB);
					syncLists.remove(foundList.get(1));
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Returns the first group containing the object, or null when it is in none, so objects not
	 * synced with anything are ignored by syncUpdate.
	 */
	private ArrayList<SyncObject> getSyncListBySyncObject(SyncObject obj) {
		ArrayList<SyncObject> list = null;
		try {
			for (SyncObject key : syncLists.keySet()) {
				list = syncLists.get(key);
				if (list.contains(obj)) {
					return list;
				}
				list = null;
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return list;
	}

	/**
	 * 添加Object
	 * 
	 * @param object
	 */
	private void addObject(ObjectEntity object) {
		// The object's type string picks the concrete class; unknown types are ignored and a
		// failure in one object is logged without stopping the rest.
		try {
			if (object.type.equals("button")) {
				addButton(object);
			} else if (object.type.equals("slideShow")) {
				addSlide(object);
			} else if (object.type.equals("video")) {
				addVideo(object);
			} else if (object.type.equals("audio")) {
				addAudio(object);
			} else if (object.type.equals("imagePan")) {
				addImagePan(object);
			} else if (object.type.equals("webBrowser")) {
				// Set before the object is built, so the constructor skips the hardware layer even
				// if building the object fails.
				mIncludeWebView = true;
				addWebBrowser(object);
			} else if (object.type.equals("map")) {
				// Map objects are accepted but nothing is created for them.
				addMap(object);
			} else if (object.type.equals("picture")) {
				addPicture(object);
			} else if (object.type.equals("animator")) {
				addAnimator(object);
			} else if (object.type.equals("panorama")) {
				addPanorama(object);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Button
	 * 
	 * @param object
	 */
	private void addButton(ObjectEntity object) {
		// Buttons report clicks through onObjectClick and may be bound inside a parent through
		// bind().
		try {
			ButtonObject button = new ButtonObject(mContext, object);
			button.addObjectEventListener(this);
			button.setBindTargetObject(this);
			addObjectView(button);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Slide
	 * 
	 * @param object
	 */
	private void addSlide(ObjectEntity object) {
		try {
			// The slide receives the content pager from the page's goto listener, so that listener
			// must be set before objects are added; the page observes its state changes.
			SlideObject slide = new SlideObject(mContext,
					mGotoPageListener.getContentViewPager(), object);
			slide.setBindTargetObject(this);
			slide.addObserver(this);
			addObjectView(slide);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Video
	 * 
	 * @param object
	 */
	private void addVideo(ObjectEntity object) {
		try {
			VideoObject video = new VideoObject(mContext, object);
			video.setBindTargetObject(this);
			video.setChannelChangedListener(this);
			// Video objects are told the layout's orientation and report channel changes back to
			// this page.
			video.setOrientation(layout.orientation);
			addObjectView(video);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Audio
	 * 
	 * @param object
	 */
	private void addAudio(ObjectEntity object) {
		try {
			AudioObject audio = new AudioObject(mContext, object);
			audio.setBindTargetObject(this);
			audio.setChannelChangedListener(this);
			addObjectView(audio);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加ImagePan
	 * 
	 * @param object
	 */
	private void addImagePan(ObjectEntity object) {
		try {
			ImagePanObject imagePan = new ImagePanObject(mContext, object);
			imagePan.setBindTargetObject(this);
			addObjectView(imagePan);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Web
	 * 
	 * @param object
	 */
	private void addWebBrowser(ObjectEntity object) {
		try {
			WebBrowserObject web = new WebBrowserObject(mContext, object);
			web.setBindTargetObject(this);
			addObjectView(web);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Picture
	 * 
	 * @param object
	 */
	private void addPicture(ObjectEntity object) {
		try {
			PictureObject picture = new PictureObject(mContext, object);
			picture.setBindTargetObject(this);
			addObjectView(picture);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	private void addMap(ObjectEntity object) {
	}

	/**
	 * 添加Animator
	 * 
	 * @param object
	 */
	private void addAnimator(ObjectEntity object) {
		try {
			// Animators report clicks, ask for redraws through uiUpdateUpdate and report state
			// changes like slides, so they can also act as binder parents.
			NewAnimatorObject animator = new NewAnimatorObject(mContext, object);
			animator.setBindTargetObject(this);
			animator.addObjectEventListener(this);
			animator.addUIUpdateObserver(this);
			animator.addObserver(this);
			animator.addView(null);
			addObjectView(animator);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 添加Panorama
	 * 
	 * @param object
	 */
	private void addPanorama(ObjectEntity object) {
		try {
			PanoramaObject panorama = new PanoramaObject(mContext, object);
			panorama.setBindTargetObject(this);
			addObjectView(panorama);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	@Override
	public void onObjectClick(ObjectEntity objectEntity, boolean isClicked) {
		// A click with isClicked true runs the action named by the object's actionType parameter;
		// a false call only clears a state selection. In each branch the clicked button is sent
		// its own action event 100 ms later, after the main effect has been dispatched.
		try {
			if (isClicked) {
				String actionType = objectEntity.params.get("actionType");
				// "next" and "previous" are turned into "contentId#page" references. At a chapter
				// boundary the target is the first page of the next chapter or the last page of
				// the previous one; past the book's ends there is none, and nothing happens. An
				// overlay counts from the page that the reader shows under it.
				if ("gotoPage".equals(actionType)) {	//Action:GotoPage
					String targetRes = objectEntity.params.get("targetRes");
					int location = mIsOverlay ? Util.getCurrentBookChapterId() : mLocation;
					int chapter = Util.getChapter(location);
					int currentPage = mIsOverlay ? Util.getCurrentBookPageId() : mFlowingPage;
					if ("next".equals(targetRes)) {
						int nextChapter = currentPage + 1 < Util.getCurrentBook().contents.get(chapter).layouts.size()
								? chapter : Util.getChapter(location + 1);
						if (nextChapter == chapter) {
							targetRes = Util.getCurrentBook().contents
									.get(chapter).id + "#" + (currentPage + 1);
						} else if (nextChapter < Util.getCurrentBookTotalContent()) {
							targetRes = Util.getCurrentBook().contents
									.get(nextChapter).id + "#0";
						} else {
							return;
						}
					} else if ("previous".equals(targetRes)) {
						int prevChapter = currentPage > 0 ? chapter : Util.getChapter(location - 1);
						if (prevChapter == chapter) {
							targetRes = Util.getCurrentBook().contents
									.get(chapter).id + "#" + (currentPage - 1);
						} else if (prevChapter >= 0) {
							ContentEntity content = Util.getCurrentBook().contents
									.get(prevChapter);
							targetRes = content.id + "#" + (content.layouts
									.size() - 1);
						} else {
							return;
						}
					}
					
					if (mGotoPageListener != null) {
						mGotoPageListener.onGotoPage(targetRes);
					}
					// Once navigation has been requested, the clicked button itself is sent the
					// action after 100 ms; the loop stops at the first object with the clicked id.
					for (final MixObject object : objects) {

						if ("button".equals(objectEntity.type)) {

							if (objectEntity.id
									.equals(object.getObjectEntity().id)) {

								
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				} else if ("gotoState".equals(actionType)
						|| actionType == null) {		//Action:GotoState
					String targetRes = objectEntity.params.get("targetRes");
					String targetId = objectEntity.params.get("targetId");
					String boundTargetRes = objectEntity.params
							.get("boundTargetRes");
					String boundTargetId = objectEntity.params
							.get("boundTargetId");

					// The target object moves to the requested state. Buttons aiming at the same
					// target with a fixed state are marked when their state matches and cleared
					// otherwise, and objects bound to the same parent but a different bound state
					// are cleared.
					for (final MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent("gotoState", targetRes);
						}
						// Relative moves ("next", "previous") do not update the other buttons
						// here; their marks are set when the slide reports its new state through
						// onStateChangedStart.
						if (!TextUtils.equals(targetRes, "next") && !TextUtils.equals(targetRes, "previous")) {
							if (object.getObjectEntity().type.equals("button")) {
								if (object.getObjectEntity().params.get("targetId") != null && object.getObjectEntity().params.get("targetRes") != null) {
									if (TextUtils.equals(targetId, object.getObjectEntity().params.get("targetId"))) {
										if (TextUtils.equals(targetRes, object.getObjectEntity().params.get("targetRes"))) {
											object.onEvent("gotoState", targetRes);
										} else {
											object.onEvent("gotoState", null);
										}
									}
								}
							}
						}
						if (object.getObjectEntity().params.get("boundTargetId") != null
								&& object.getObjectEntity().params
										.get("boundTargetId").equals(
												boundTargetId)
								&& !object.getObjectEntity().params
										.get("boundTargetRes").equals(
												boundTargetRes)) {
							object.onEvent("gotoState", null);
						}
					}

					// Only relative moves send the delayed action event back to the clicked
					// button.
					if (!TextUtils.equals(targetRes, "next") && !TextUtils.equals(targetRes, "previous")) {
						return;
					}
					
					for (final MixObject object : objects) {
						if ("button".equals(objectEntity.type)) {
							if (object.getObjectEntity().id
									.equals(objectEntity.id)) {

								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				} else if ("gotoWeb".equals(actionType)) {	//Action:GotoWeb
					String openIn = objectEntity.params.get("openIn");
					final String targetRes = objectEntity.params
							.get("targetRes");
					String targetId = objectEntity.params.get("targetId");
					boolean reqNavConfirm = "yes".equals(objectEntity.params
							.get("reqNavConfirm"));
					// With reqNavConfirm set to "yes" the link opens only from the dialog's
					// positive button; the click is logged just before the link is opened.
					if (reqNavConfirm) {
						new AlertDialog.Builder(mContext)
								.setTitle("确认")
								.setMessage("是否浏览本页?")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Util.clickLinkLog(objectEntity,
														targetRes);
												gotoWeb(openIn,
														targetRes, targetId);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						Util.clickLinkLog(objectEntity, targetRes);
						gotoWeb(openIn, targetRes, targetId);
					}
					// The delayed event is posted right after the dialog is shown, so the clicked
					// object receives it whether or not the user confirms.
					for (final MixObject obj : objects) {
						if (obj.getObjectEntity().id.equals(objectEntity.id)) {

							postDelayed(new Runnable() {
								@Override
								public void run() {
									obj.onEvent(actionType, null);
								}
							}, 100);
							break;
						}
					}
				} else if ("sharePicture".equals(actionType)) {		//Action:sharePicture 截图分享
					for (final MixObject obj : objects) {
						if (obj.getObjectEntity().id.equals(objectEntity.id)) {

							postDelayed(new Runnable() {
								@Override
								public void run() {
									obj.onEvent(actionType, null);
								}
							}, 100);
							break;
						}
					}

				} else if ("play".equals(actionType)	//Action:Play 
						|| "stop".equals(actionType) || "hide".equals(actionType)) {
					// play, stop and hide go to the target object with targetRes. Objects aiming
					// at the same target with a different targetRes are sent the action with null,
					// so that only the matching one is marked.
					String targetRes = objectEntity.params.get("targetRes");
					String targetId = objectEntity.params.get("targetId");

					for (MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent(actionType, targetRes);
						}
						// An object with a targetId but no targetRes parameter would make this
						// comparison throw; the exception is caught at the end of the method and
						// the remaining objects are skipped.
						if (object.getObjectEntity().params.get("targetId") != null && object.getObjectEntity().params.get("targetId").equals(targetId)) {
							if (!object.getObjectEntity().params.get("targetRes").equals(targetRes)) {  
								object.onEvent(actionType, null);   
							}
						}
					}
					for (final MixObject object : objects) {
						if ("button".equals(objectEntity.type)) {
							if (object.getObjectEntity().id.equals(objectEntity.id)) {

								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				}
			} else {
				// A release without a click runs the state branch with an empty targetRes, so the
				// target is sent an empty state and every button aiming at it is cleared unless
				// its own targetRes is empty.
				String actionType = objectEntity.params.get("actionType");
				if ("gotoState".equals(actionType) || actionType == null) {
					String targetRes = "";
					String targetId = objectEntity.params.get("targetId");
					String boundTargetRes = objectEntity.params
							.get("boundTargetRes");
					String boundTargetId = objectEntity.params
							.get("boundTargetId");

					for (MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent("gotoState", targetRes);
						}
						if (object.getObjectEntity().type.equals("button")) {
							if (object.getObjectEntity().params.get("targetId") != null && object.getObjectEntity().params.get("targetRes") != null) {
								if (TextUtils.equals(targetId, object.getObjectEntity().params.get("targetId"))) {  
									if (TextUtils.equals(targetRes, object.getObjectEntity().params.get("targetRes"))) {
										object.onEvent("gotoState", targetRes);
									} else {
										object.onEvent("gotoState", null);
									}

								}
							}
						}
						if (object.getObjectEntity().params.get("boundTargetId") != null
								&& object.getObjectEntity().params
										.get("boundTargetId").equals(
												boundTargetId)
								&& !object.getObjectEntity().params
										.get("boundTargetRes").equals(
												boundTargetRes)) {
							// Here objects bound to the same parent in a different state receive
							// an empty event name instead of "gotoState".
							object.onEvent("", null);
						}
					}

					for (final MixObject object : objects) {
						if ("button".equals(objectEntity.type)) {

							if (object.getObjectEntity().id.equals(objectEntity.id)) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * 打开浏览器
	 * 
	 * @param openIn
	 * @param url
	 * @param targetId
	 */
	private void gotoWeb(String openIn, final String url, final String targetId) {
		// "window" loads the url into the first web browser object whose id is targetId, and does
		// nothing if there is none. "browser" hands the url to the system viewer in a new task.
		// Any other value sends mailto links to the system and other urls to the in-app web
		// activity; an empty url opens nothing.
		try {
			if ("window".equals(openIn)) {
				for (MixObject obj : objects) {
					if (obj.getObjectEntity().id.equals(targetId)
							&& obj instanceof WebBrowserObject) {
						obj.onEvent("gotoWeb", url);
						break;
					}
				}
			} else if ("browser".equals(openIn)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			} else {
				if (!TextUtils.isEmpty(url)) {
					// The mailto intent is started without FLAG_ACTIVITY_NEW_TASK, unlike the
					// other two intents.
					if (url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								AppWebViewActivity.class);
						intent.putExtra("url", url);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * Registers the object for id lookups and attaches it to the page; objects later found to be
	 * bound are moved into their parent by addObject.
	 */
	private void addObjectView(MixObject object) {
		try {
			objects.add(object);
			addView(object);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	public void setGotoPageListener(GotoPageListener listener){
		mGotoPageListener = listener;
	}
	public GotoPageListener getGotoPageListener(){
		return mGotoPageListener;
	}

	/**
	 * Called by the pager when this page gains or loses focus; contentChanged tells whether the
	 * reader is leaving the current content rather than just turning a page.
	 */
	public void onFocusChanged(boolean focus, boolean contentChanged) {
		
		isPageDownloadFocus=focus;
		if (focus) {
			// While the page needs a download, a request already running for the same book and url
			// shows the downloading state with live progress; otherwise the button is offered.
			if(isPageNeedDownload()){
				DownloadManager downloadManager=DownloadManager.getInstance();
				if(downloadManager.getCurBookId().compareTo(
						Util.getBookResInfo().getBookID())==0&&
					getCurPageUrl().compareTo(downloadManager.getResUrl())==0&&
					downloadManager.isRequestDownloading()
					){
					setDownloadPageDoing();
					MagazineContentPageActivity.setBgDownloadProgress(getPageResProgress(),true);
				}else{
					setDownloadPageReady();
				}
			}else{
				setDownloadPageReset();
			}
			// The current page is updated and the enter-page log written only when chapter or page
			// actually changed; an overlay is drawn over the current page and is none.
			if (!mIsOverlay && (Util.getCurrentBookPageId() != mFlowingPage
					|| Util.getCurrentBookChapterId() != mLocation)) {
				Util.updateCurrentBookPageId(mFlowingPage);
				Util.saveEnterPageLog();
			}
		}
		// Viewing time is measured from focus gain to focus loss and logged in whole seconds: 2500
		// ms gives 2. A loss without a recorded gain, or with no elapsed time, logs nothing.
		if (focus) {
			lastShowTime = System.currentTimeMillis();
		} else {
			if (lastShowTime > 0) {
				long time = System.currentTimeMillis() - lastShowTime;
				if (time > 0) {
					Util.showPageTimeLog(mLocation, mFlowingPage, time / 1000);
				}
			}
			lastShowTime = 0;
		}

		try {
			// On focus loss every object is told except audio and video, which are told only when
			// contentChanged is true. On focus gain only objects that isMixObjectVisible accepts
			// are told.
			for (MixObject obj : objects) {
				if(!focus){
					if(contentChanged||!(obj instanceof AudioObject || obj instanceof VideoObject)){
						obj.onFocusChanged(focus);
					}
				}else if (isMixObjectVisible(obj)) {
					obj.onFocusChanged(focus);
				}
			}
			

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Same as a focus change that does not change content, so audio and video objects keep their
	 * state on focus loss.
	 */
	public void onFocusChanged(boolean focus) {
		onFocusChanged(focus, false);
	}

	/**
	 * Only objects that isMixObjectVisible accepts are paused or resumed, so children of inactive
	 * slide states are left alone.
	 */
	public void pause() {
		try {
			for (MixObject obj : objects) {
				if (isMixObjectVisible(obj)) {
					obj.pause();
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	public void resume() {
		try {
			for (MixObject obj : objects) {
				if (isMixObjectVisible(obj)) {
					obj.resume();
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Walks up the chain of bound targets: a parent that is a slide must currently be in the
	 * child's bound state, while other parents are passed through. A missing parent, an object
	 * without a bound target, or an exception counts as visible.
	 */
	private boolean isMixObjectVisible(MixObject obj) {
		try {
			MixObject curObj = obj;
			String parentId = null;
			String parentState = null;
			MixObject parentMixObject = null;
			while (true) {
				if (curObj.hasBoundTargetId()) {
					parentId = curObj.getObjectEntity().params
							.get("boundTargetId");
					parentState = curObj.getObjectEntity().params
							.get("boundTargetRes");
					parentMixObject = getMixObject(parentId);
					if (parentMixObject == null) {
						return true;
					}
					if (parentMixObject instanceof SlideObject) {
						if (((SlideObject) parentMixObject).getCurrentStateId()
								.equals(parentState)) {
							curObj = parentMixObject;
							continue;
						}
						return false;
					} 
					curObj = parentMixObject;
						continue;
					
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return true;
	}

	/**
	 * Called by objects given this page as their bind target; the binders are read by addObject
	 * and by the slide state callbacks, and are emptied by removeAllObject.
	 */
	@Override
	public void bind(String child_id, String parent_id, String resource_id) {
		try {
			Binder binder = new Binder();
			logger.e(new StringBuilder("子控件:").append(child_id).append(", 父控件")
					.append(parent_id).append(", 发生在").append(resource_id)
					.toString());
			binder.child_id = child_id;
			binder.parent_id = parent_id;
			binder.resource_id = resource_id;
			binders.add(binder);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * After a parent's state change finishes, its bound children that do not belong to the new
	 * state are detached and lose focus. Scroll and slide transitions keep children of the first
	 * two scroll state ids, since both can be on screen at once.
	 */
	@Override
	public void onStateChangedEnd(String id, String resource_id) {
		try {
			Binder b = null;
			MixObject parent = null;
			MixObject child = null;
			for (int i = 0; i < binders.size(); i++) {
				b = binders.get(i);
				if (b.parent_id.equals(id)) {
					parent = getMixObject(b.parent_id);
					child = getMixObject(b.child_id);
					if (parent instanceof SlideObject
							&& ("scroll".equals(parent.getObjectEntity().params.get("crossEffectType")) 
								|| "slide".equals(parent.getObjectEntity().params.get("crossEffectType")))){
						// When the slide returns no scroll state ids these children are left as
						// they are.
						ArrayList<String> stateIds = ((SlideObject) parent).getScrollStateId();
						if(stateIds != null){
							String current =  stateIds.get(0);
							String next = null;
							if(stateIds.size() > 1){
								next = stateIds.get(1);
							}
							// Example: with scroll state ids [s2, s3], a child bound to s1 is
							// removed while children bound to s2 or s3 stay.
							if (!b.resource_id.equals(current) && (!b.resource_id.equals(next))
									&& child != null) {
								((SlideObject) parent).removeView(child, resource_id);
								child.onFocusChanged(false);
								child.unbindAction();
								invalidate();
							}
						}
					}else if (!b.resource_id.equals(resource_id)
							&& child != null) {
						((SlideObject) parent).removeView(child, resource_id);
						child.onFocusChanged(false);
						child.unbindAction();
						invalidate();
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * At the start of a parent's state change, children bound to the new state are laid out at
	 * their own size and position, given focus and attached to the parent. Unless this is the
	 * slide's first load, buttons aiming at the parent are then marked or cleared.
	 */
	@Override
	public void onStateChangedStart(boolean firstLoad, String id, String resource_id) {
		try {
			Binder b = null;
			MixObject parent = null;
			MixObject child = null;
			for (int i = 0; i < binders.size(); i++) {
				b = binders.get(i);
				if (b.parent_id.equals(id)) {
					parent = getMixObject(b.parent_id);
					child = getMixObject(b.child_id);
					if (b.resource_id.equals(resource_id) && child != null) {
							// The layout is rebuilt from the child's stored coordinates, which
							// addObject made relative to the parent.
							child.setLayoutParams(new LayoutParams(child
									.get_W(), child.get_H(), child.get_X(),
									child.get_Y()));
							child.onFocusChanged(true);
							parent.addView(child);
							child.bindAction();
							invalidate();
					}
				}
			}

			// 首次进入slide时不需改变图标
			if (!firstLoad) {
				// A button whose targetRes equals the new state is marked; the others are cleared.
				for (MixObject object : objects) {
					if (object.getObjectEntity().type.equals("button")) {
						if (object.getObjectEntity().params.get("targetId") != null && object.getObjectEntity().params.get("targetRes") != null) {
							if (TextUtils.equals(id, object.getObjectEntity().params.get("targetId"))) {
								if (TextUtils.equals(resource_id, object.getObjectEntity().params.get("targetRes"))) {
									object.onEvent("changeState", resource_id);
								} else {
									// Clearing buttons with a relative target is delayed by 100
									// ms, which lets the delayed event that onObjectClick posts
									// for the clicked button run first.
									if("next".equals(object.getObjectEntity().params.get("targetRes")) || "previous".equals(object.getObjectEntity().params.get("targetRes"))){
										postDelayed(new Runnable() {
												@Override
												public void run() {
													object.onEvent("changeState", null);
												}
											}, 100); 
									}else{
									
										object.onEvent("changeState", null);	
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * A linear search on entity id that returns the first match; a null id, an unknown id or an
	 * exception returns null.
	 */
	private MixObject getMixObject(String id) {
		try {
			MixObject object = null;
			for (int i = 0; i < objects.size(); i++) {
				object = objects.get(i);
				if (object.getObjectEntity().id.equals(id)) {
					return object;
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return null;
	}

	/**
	 * One attachment recorded by bind(); the fields are matched against object entity ids and
	 * slide state ids.
	 */
	private static class Binder {
		String child_id;
		String parent_id;
		String resource_id;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	/**
	 * Forwards a channel change to the other cached pages of the same chapter. Those pages see a
	 * srcPage other than themselves, so they do not forward it again.
	 */
	private void transferChannelChanged(PageModule srcPage, MixObject src,
			int channel) {
		try {
			PageModule[] otherPages = BigPageCache.getInstance()
					.get(mLocation);
			if (otherPages != null) {
				for (PageModule p : otherPages) {
					if (p != this) {
						p.onChannelChanged(srcPage, src, channel);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * The originating page first relays the change to its siblings, then every object on this page
	 * that listens for channel changes is told, the source object included when it is one.
	 */
	@Override
	public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
		try {
			if (srcPage == this) {
				transferChannelChanged(srcPage, src, channel);
			}
			for (MixObject obj : objects) {
				if (obj instanceof ChannelChangedListener) {
					((ChannelChangedListener) obj).onChannelChanged(srcPage,
							src, channel);
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * Set while a group is being updated, so that updates raised by group members during the
	 * fan-out are ignored instead of recursing.
	 */
	private volatile boolean isSyncing = false;

	/**
	 * Updates from an object in no group are dropped; otherwise every member of the sender's
	 * group, the sender included, gets the same percent, state and direction.
	 */
	@Override
	public void syncUpdate(SyncObservable sender, float percent, String stateId,
			boolean reverseDirection, HashMap<String, Object> additional) {
		try {
			ArrayList<SyncObject> list = getSyncListBySyncObject(sender);
			if (list == null) {
				return;
			}
			if (isSyncing) {
				return;
			}
			isSyncing = true;
			for (SyncObject obj : list) {
				obj.onSyncStateChanged(sender, percent, stateId,
						reverseDirection, additional);
			}
			isSyncing = false;
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Passes the pager's transition offsets to each animator so they can move as the page slides
	 * in or out.
	 */
	public void transformPage(float offset, float offsetPixels, int direction,
			boolean pageOut) {
		for (MixObject obj : objects) {
			if (obj instanceof NewAnimatorObject) {
				((NewAnimatorObject) obj).transformPage(offset, offsetPixels,
						direction, pageOut);
			}
		}
	}

	/**
	 * Animators call this to ask for a redraw of the page.
	 */
	@Override
	public void uiUpdateUpdate() {
		invalidate();
	}

	/**
	 * Hides the custom media controls of each video object on the page.
	 */
	public void hideCustomMediaController() {
		try {
			for (MixObject object : objects) {
				if (object instanceof VideoObject) {
					((VideoObject) object).hideCustomMediaController();
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		
	}
	/**
	 * Detaching releases child views, objects, bitmaps and PDF views; the page has to be rebuilt
	 * through initPage-style loading before it can be shown again.
	 */
	@Override
	protected void onDetachedFromWindow () {
		 clear();
		super.onDetachedFromWindow();
	}
	/**
	 * Each download callback ignores events for another book or another page url. A start updates
	 * the shared controls only while focused, but marks the page as downloading in any case.
	 */
	@Override
	public void onDownloadUnzipStart(String bookId, String resUrl) {
		if(Util.getBookResInfo().getBookID().compareTo(bookId)!=0){
			return;
		}
		if(getCurPageUrl().compareTo(resUrl)!=0){
			return;
		}
		if(isPageDownloadFocus){
			setDownloadPageDoing();
			MagazineContentPageActivity.setBgDownloadProgress(getPageResProgress(),true);
		}
		setPageDownloading(true);
	}
	/**
	 * On success the thumbnail view is replaced by a full load. Visible objects receive focus here
	 * whether or not the page currently has focus, and the downloading flag is cleared last.
	 */
	@Override
	public void onDownloadUnzipSuccess(String bookId, String resUrl) {
		DownloadManager.LOG("PageModule", "Success "+resUrl);
		if(Util.getBookResInfo().getBookID().compareTo(bookId)!=0){
			return;
		}
		if(getCurPageUrl().compareTo(resUrl)!=0){
			return;
		}
		if(isPageDownloadFocus){
			setDownloadPageComplete();
		}
		clear();
		loadPage();	
	try {
			
			for (MixObject obj : objects) {
				if (isMixObjectVisible(obj)) {
					obj.onFocusChanged(true);
				}
			}
			

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		setPageDownloading(false);
	}
	/**
	 * A cancel offers the download button again on the focused page and clears the downloading
	 * flag.
	 */
	@Override
	public void onDownloadUnzipCancel(String bookId, String resUrl) {
		DownloadManager.LOG("PageModule", "Page("+mLocation+","+mFlowingPage+")"+"OnCancle url = "+getCurPageUrl()+",resUrl = "+resUrl);
		if(Util.getBookResInfo().getBookID().compareTo(bookId)!=0){
			return;
		}
		if(getCurPageUrl().compareTo(resUrl)!=0){
			return;
		}
		if(isPageDownloadFocus){
			setDownloadPageReady();
		}
		setPageDownloading(false);
		DownloadManager.LOG("PageModule", "Page("+mLocation+","+mFlowingPage+")"+"OnCancle");
	}
	/**
	 * The message shown depends on whether the failure was for lack of storage space or another
	 * cause; the page then goes back to the ready state.
	 */
	@Override
	public void onDownloadUnzipFailure(String bookId, String resUrl, int statusCode) {
		if(Util.getBookResInfo().getBookID().compareTo(bookId)!=0){
			return;
		}
		if(getCurPageUrl().compareTo(resUrl)!=0){
			return;
		}
		if(statusCode == DownloadManager.DOWNLOAD_FAILED_SPACE){
		    Toast.makeText(mContext,"空间不足，请清理后重试",Toast.LENGTH_SHORT).show();
		}
		else{
		Toast.makeText(mContext,"下载暂停，请检查网络后重试",Toast.LENGTH_SHORT).show();
		}
		if(isPageDownloadFocus){
			setDownloadPageReady();
		}
		setPageDownloading(false);
	}
	
	/**
	 * Progress is scaled to 0..99 so the bar stays below full until unzipping completes: 500 of
	 * 1000 bytes gives 0.5 * 99 = 49.5, truncated to 49. An unknown total shows 0.
	 */
	@Override
	public void onDownloadUnzipProgress(String bookId, String resUrl, int bytesWritten,
			int totalSize, int curCount, int totalCount) {
		if(Util.getBookResInfo().getBookID().compareTo(bookId)!=0){
			return;
		}
		if(getCurPageUrl().compareTo(resUrl)!=0){
			return;
		}
		if(isPageDownloadFocus){
			// Switches the controls to the downloading look the first time progress arrives for a
			// page not yet marked as downloading.
			if(!isPageDownloading()){
				setDownloadPageDoing();
			}
			if(totalSize>0){
				MagazineContentPageActivity.setBgDownloadProgress((int)(bytesWritten*1.0/totalSize*99),
					true);
			}else{
				MagazineContentPageActivity.setBgDownloadProgress(0,
						true);
			}
		}
		setPageDownloading(true);
	}

	/**
	 * Nothing happens on finish; success and failure already update the page.
	 */
	@Override
	public void onDownloadUnzipFinish(String bookId, String resUrl) {
		
	}

	/**
	 * Identifies this listener to the download manager by the page's resource url.
	 */
	@Override
	public String getDes() {
		return getCurPageUrl();
	}

	/**
	 * The page wants download events only while its resources are still waiting to be downloaded.
	 */
	@Override
	public boolean isEnableListener() {
		return isPageNeedDownload();
	}
	
	
}
