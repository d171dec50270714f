/*
 * Shows a magazine as a horizontal pager of chapters. Each chapter is an ArrayListFragment holding
 * either a vertically scrolling CustomScrollView, whose modules are cached in BigPageCache, or a
 * DirectionalViewPager. init reads the book from the Intent into Util and Constant, sizes the
 * content to the book's proportions and preloads the current chapter and its neighbours. After
 * that, the page-change listener drives loadPage, focus, overlays and page transforms. Overlays
 * sit in two static slots that move with swipes or vertical scrolling, tracked by the static
 * preOffsetPixels. Results from the columns activity bring chapter jumps, sharing and S-Pen
 * requests, and static fields let helpers reach the live instance after init.
 */
package com.nordavex.mixobserver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.helper.PlayerHelper;
import com.nordavex.mixobserver.provider.BookResInfo;
import com.nordavex.mixobserver.provider.BookResInfoHelper;
import com.nordavex.mixobserver.ui.CircularProgressBar;
import com.nordavex.mixobserver.ui.CustomScrollView;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.DirectionalPagerAdapter;
import com.nordavex.mixobserver.ui.DirectionalViewPager;
import com.nordavex.mixobserver.ui.Overlay;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.SPenUtils;
import com.nordavex.mixobserver.util.Util;
import com.nordavex.mixobserver.wxapi.ApiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements GotoPageListener so fragments, overlays and PlayerHelper can ask for a jump through
 * onGotoPage. Implements AnimationListener so the content-menu slide animations can update the
 * shared menu flags in MixPlayerApplication.
 */
public class MagazineContentPageActivity extends FragmentActivity implements GotoPageListener , Animation.AnimationListener {
	/**
	 * Set to this in onCreate. It is static because static code such as scrollOverlays and the
	 * fragment factory needs a listener without holding an instance.
	 */
	private static GotoPageListener mGotoPageListener;

	/**
	 * Handles the broadcast registered in init. With a custom action bar it toggles the top menu
	 * between GONE and VISIBLE; otherwise it opens the columns activity for the current lastPage.
	 */
	public class updateContentMenuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MixPlayerApplication.getInstance().hasCustomActionBar) {
				if (mContentMenu.getVisibility() == View.GONE) {
					mContentMenu.setVisibility(View.VISIBLE);
				} else {
					mContentMenu.setVisibility(View.GONE);
				}
			} else {
				showColumnsActivity();
			}
		}
	};

	/**
	 * Created and registered in init, and unregistered in onDestroy only when non-null, so an
	 * early return before init leaves nothing to unregister.
	 */
	private BroadcastReceiver receiver;

	private RelativeLayout mContentMenu;
	private Button homeButton;
	private Button contentButton;
	private TextView contentTitle;

	/**
	 * Position of the chapter that loadPage last made current. It starts at -1, so the first
	 * loadPage call never takes the pos == lastPage early return.
	 */
	private int lastPage = -1;

	/**
	 * Static, so each onCreate replaces it. Fragments receive it through
	 * ArrayListFragment.newInstance and the static helpers reach the pager through it.
	 */
	private static CustomViewPager mContentViewPager;

	private PublicationEntity book;
	private BookResInfo bookResInfo;

	private static final String STRING_SAVE_PAGE = "页面保存中...";
	private static final String STRING_SHARING = "正在分享...";

	/**
	 * Bundle key carrying the text that createShareProgressDialog shows; both sharePage and
	 * triggerSpen must put it before calling showDialog.
	 */
	private static final String KEY_DIALOG_MESSAGE = "key_dialog_message";

	/**
	 * Managed-dialog ids for showDialog. Share and S-Pen progress share one factory and differ
	 * only in the message passed in the bundle.
	 */
	private static final int DIALOG_SHARE_PROGRESS = 0;
	private static final int DIALOG_BUY_FULL_BOOK = 1;
	private static final int DIALOG_SPEN_PROGRESS = 2;

	private boolean isListenSPen;
	/**
	 * Handle returned by SPenUtils.setViewSPenDetachListener. It is kept only so onDestroy can
	 * pass it back to resetViewSPenDetachListener; it stays null when the feature or its library
	 * is absent.
	 */
	private Object spenDetachListenObj;
	/**
	 * Stamped at the end of init and handed to Util.showBookTimeLog in onDestroy to log the
	 * reading time.
	 */
	private long lastShowTime;

	/**
	 * True only when the Intent carried a non-empty url_root. The download views are looked up
	 * only in that case, and every static download setter checks this flag before touching them.
	 */
	public static boolean isPageDownload = false;

	private IWXAPI mApi;
	/**
	 * Compared with getWXAppSupportAPI in checkShareToWeiXin; only the timeline action (2) needs
	 * the client to report at least this value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * The overlay shown for the page at rest or leaving during a move, plus the one entering. They
	 * are static so the static scrollOverlays can manage them; back and onDestroy remove both.
	 */
	private static Overlay curOverlay;
	private static Overlay nextOverlay;

	/**
	 * AbsoluteLayout sized to CONTENT_W by CONTENT_H in init. removeOverlay hides it once it has
	 * no children and addOverlay shows it again.
	 */
	private static AbsoluteLayout mOverlayContainer;

	private RelativeLayout mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// mContext and mediaController are assigned before the checkAppDead test, so these
			// static holders point at this instance even when onCreate returns early without
			// building views.
			mContext = this;
			mediaController = new MediaController(this);

			// Page transforms stay off for every new reader; runPageAnimation does nothing until
			// some other code sets this flag.
			sNeedRunPageAnimation = false;
			if (Util.checkAppDead(this)) {
				return;
			}
			// Window features must be requested before setContentView, otherwise Android throws
			// when the content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Layouts and ids are resolved by name through Util.getResourceValueByName instead of
			// R constants, so the named resources must exist in the app package.
			setContentView(Util.getResourceValueByName(this, "magazine_content_gallery_page_layout", "layout"));

			mContent = (RelativeLayout) findViewById(Util.getResourceValueByName(this, "content", "id"));
			// sInstance and mGotoPageListener are set before init because init creates fragments
			// with the listener, and the static download setters dereference sInstance.
			sInstance = this;
			mGotoPageListener = this;
			init();

			mApi = MixPlayerApplication.getInstance().getIWXAPI();

		} catch (Exception ex) {
			// A failure anywhere in setup is only logged; the activity stays open with whatever
			// was built before the exception.
			Util.printExceptionInfo(ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied on every configuration change as well as in onResume.
		Util.useDefaultSystemSetting(this);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_SHARE_PROGRESS:
		case DIALOG_SPEN_PROGRESS:
			dialog = createShareProgressDialog(bundle);
			break;

		case DIALOG_BUY_FULL_BOOK:
			dialog = createBuyFullBookDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}

		return dialog;
	}

	/**
	 * The bundle must be non-null and hold KEY_DIALOG_MESSAGE. The dialog cannot be cancelled, so
	 * it stays until the delayed runnable calls removeDialog.
	 */
	private Dialog createShareProgressDialog(Bundle bundle) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(bundle.getString(KEY_DIALOG_MESSAGE));
		dialog.setCancelable(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
				// ProgressDialog extends AlertDialog, so the cast holds; the message view exists
				// only once the dialog is shown, hence the lookup in onShow.
				TextView message = (TextView) ((AlertDialog) dialog).findViewById(android.R.id.message);
				if (message != null)
					message.setTextSize(getResources().getInteger(
							Util.getResourceByName(MixPlayerApplication.getInstance().getApplicationContext(),
									"custom_dialog_message_size_int", "integer")));
			}
		});

		return dialog;
	}

	/**
	 * The positive button calls buyFullBook, which ends this reader; the negative listener does
	 * nothing beyond the dismissal AlertDialog performs on any button.
	 */
	private Dialog createBuyFullBookDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("试读部分已结束。");
		builder.setPositiveButton("下载全本", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				buyFullBook();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		Dialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			// Buttons and the message view are created when the dialog is shown, so their text
			// sizes can only be set from this listener, using the same integer resource for all
			// three.
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE)
						.setTextSize(
								getResources().getInteger(
										Util.getResourceByName(MixPlayerApplication.getInstance().getApplicationContext(),
												"custom_dialog_message_size_int", "integer")));
				((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_NEGATIVE)
						.setTextSize(
								getResources().getInteger(
										Util.getResourceByName(MixPlayerApplication.getInstance().getApplicationContext(),
												"custom_dialog_message_size_int", "integer")));

				TextView message = (TextView) ((AlertDialog) dialog).findViewById(android.R.id.message);
				message.setTextSize(getResources().getInteger(
						Util.getResourceByName(MixPlayerApplication.getInstance().getApplicationContext(),
								"custom_dialog_message_size_int", "integer")));
			}
		});

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.useDefaultSystemSetting(this);
		Util.AMAgentOnResume(this);
	}

	@Override
	protected void onPause() {
		// Recorded before super.onPause. onWindowFocusChanged acts only after a pause, so focus
		// changes caused by dialogs in a running reader are ignored.
		wasPaused = true;
		super.onPause();
		Util.AMAgentOnPause(this);
	}

	/**
	 * Set by onPause and cleared when focus returns. Between them, a focus loss pauses and a focus
	 * gain resumes the current chapter's modules.
	 */
	private boolean wasPaused = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus change, before the wasPaused test.
		SPenUtils.setMonitorEnable(hasFocus);

		try {
			if (wasPaused == false)
				return;
			// Paging chapters keep their shown page in the DirectionalViewPager adapter rather
			// than in BigPageCache, so both sources are paused or resumed; either may be null.
			PageModule pagerPage = getPagerPage(lastPage);
			if (hasFocus) {
				wasPaused = false;
				if (BigPageCache.getInstance().get(lastPage) != null) {
					for (int i = 0; i < BigPageCache.getInstance().get(lastPage).length; i++) {
						if (BigPageCache.getInstance().get(lastPage)[i] != null)
							BigPageCache.getInstance().get(lastPage)[i].resume();
					}
				}
				if (pagerPage != null)
					pagerPage.resume();

				// The flag is consumed once here. onKeyDown with a null event takes the finish
				// branch, so returning from the minimap closes this reader.
				if (MixPlayerApplication.getInstance().isBackContentFromMinimap) {
					MixPlayerApplication.getInstance().isBackContentFromMinimap = false;
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			} else {
				if (BigPageCache.getInstance().get(lastPage) != null) {
					for (int i = 0; i < BigPageCache.getInstance().get(lastPage).length; i++) {
						if (BigPageCache.getInstance().get(lastPage)[i] != null)
							BigPageCache.getInstance().get(lastPage)[i].pause();
					}
				}
				if (pagerPage != null)
					pagerPage.pause();
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * Half the gap between screen and content size on each axis, computed by initPageOrientation
	 * and applied as margins to centre the content area.
	 */
	private static int h_margin = 0;
	private static int v_margin = 0;

	private void init() {
		try {
			receiver = new updateContentMenuReceiver();
			// Registered first so the menu broadcast works even if later setup fails; onDestroy
			// unregisters it.
			registerReceiver(receiver, new IntentFilter("com.nordavex.activity.updatecontentmenu"));

			// In BOOKSHELF mode the book identity comes from Intent extras and is pushed into
			// Util's current-book state. ROOT_PATH is the given path, or BASE_PATH when none is
			// given, followed by the book id and a slash; for example, path /x/ and id 42 give
			// /x/42/.
			if (Constant.APK_TYPE.compareToIgnoreCase("BOOKSHELF") == 0) {
				mBookId = getIntent().getStringExtra("current_book_id");
				mBookStyle = getIntent().getStringExtra("current_book_style");
				mItemId = getIntent().getIntExtra("current_book_itemid", 0);
				mMagazineId = getIntent().getIntExtra("current_book_magazineid", 0);
				mBookTitle = getIntent().getStringExtra("current_book_title");
				mShareContent = getIntent().getStringExtra("current_share_content");

				String path = getIntent().getStringExtra("current_book_path");
				Util.updateCurrentBookId(mBookId);
				Util.updateCurrentBookItemId(mItemId);
				Util.updateCurrentBookMagazineId(mMagazineId);
				Util.updateCurrentBookStyle(mBookStyle);
				Util.setCurrentBookTitle(mBookTitle);
				Util.setCurrentBookContentInfo(mShareContent);

				if (TextUtils.isEmpty(path)) {
					Constant.ROOT_PATH = Constant.BASE_PATH + getIntent().getStringExtra("current_book_id") + "/";
				} else {
					Constant.ROOT_PATH = path + getIntent().getStringExtra("current_book_id") + "/";
				}
			} else {
				// In any other mode the id comes from current_book_name and the root is always
				// under BASE_PATH.
				mBookId = getIntent().getStringExtra("current_book_name");
				Util.updateCurrentBookId(mBookId);
				Constant.ROOT_PATH = Constant.BASE_PATH + mBookId + "/";
			}

			book = Util.getBookEntity(mBookId);

			// A book that cannot be loaded is reported with a toast and, in BOOKSHELF mode, with
			// an error broadcast carrying the ids. Then the activity finishes and returns before
			// any view is configured.
			if (book == null) {
				Toast.makeText(MixPlayerApplication.getInstance().getApplicationContext(), "杂志文件已损坏!", Toast.LENGTH_SHORT).show();

				if ("BOOKSHELF".equals(Constant.APK_TYPE)) {
					Intent intent = new Intent("com.nordavex.mixobserver.MAGAZINE_RESOURCE_ERROR");
					intent.putExtra("current_book_id", mBookId);
					intent.putExtra("current_book_itemid", mItemId);
					intent.putExtra("current_book_magazineid", mMagazineId);
					sendBroadcast(intent);
				}

				finish();

				return;
			}
			// 获得Intent，获取 URL的根目录
			String urlRoot = getIntent().getStringExtra("url_root");

			isPageDownload = false;
			// 根据URL根目录，判断是否需要下载
			if (!TextUtils.isEmpty(urlRoot)) {
				isPageDownload = true;
			}

			// urlRoot is null or empty when no download is needed; the same value decided
			// isPageDownload just above.
			bookResInfo = Util.getBookResInfo(book, urlRoot);

			DownloadManager.getInstance().resetListenerQueue();

			// Must run before the layout params below, because it sets CONTENT_W, CONTENT_H and
			// both margins from the book size and orientation.
			initPageOrientation(book.orientation);

			RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(Constant.CONTENT_W, Constant.CONTENT_H);
			lpContent.setMargins(h_margin, v_margin, h_margin, v_margin);
			mContent.setLayoutParams(lpContent);
			mContent.requestLayout();

			// current_chapter defaults to 0. The page id is reset to -1 and the chapter's
			// remembered vertical scroll to 0, so the chapter opens at its top.
			mCurrentChapter = getIntent().getIntExtra("current_chapter", 0);
			Util.updateCurrentBookChapterId(mCurrentChapter);
			Util.updateCurrentBookPageId(-1);
			PlayerHelper.getInstance().setLastScrollY(mCurrentChapter, 0);

			mContentViewPager = (CustomViewPager) findViewById(Util.getResourceValueByName(this, "magazine_content_gallery", "id"));

			mContentMenu = (RelativeLayout) findViewById(Util.getResourceValueByName(this, "content_menu", "id"));

			homeButton = (Button) findViewById(Util.getResourceValueByName(this, "to_home", "id"));

			contentButton = (Button) findViewById(Util.getResourceValueByName(this, "to_content", "id"));

			contentTitle = (TextView) findViewById(Util.getResourceValueByName(this, "content_title", "id"));

			// 如果需要下载，初始化下载相关控件
			if (isPageDownload) {
				mProgressBarRL = (RelativeLayout) findViewById(Util.getResourceValueByName(this, "id_progressbar_area", "id"));
				mProgressBar = (CircularProgressBar) findViewById(Util.getResourceValueByName(this, "circularprogressbar", "id"));
				mBtnDownloadPage = (Button) findViewById(Util.getResourceValueByName(this, "btn_page_download", "id"));
				mBtnDownloadPage.setVisibility(View.GONE);
				mTvContentTitle = (TextView) findViewById(Util.getResourceValueByName(this, "id_content_title", "id"));

			}

			// MyPageAdapter fixes its count from Util.getCurrentBookTotalContent when it is built,
			// so the current book must already be set.
			mAdapter = new MyPageAdapter(getSupportFragmentManager());
			mContentViewPager.setAdapter(mAdapter);
			mContentViewPager.setBookTurning(book.turning);

			// Preloads the chosen chapter and its existing neighbours with no delay. For example,
			// chapter 0 loads 0 and 1, the last chapter of five (4) loads 4 and 3, and chapter 2
			// loads 2, 1 and 3.
			loadFragment(mCurrentChapter, 0);
			if (mCurrentChapter == 0) {
				loadFragment(mCurrentChapter + 1, 0);
			} else if (mCurrentChapter == Util.getCurrentBookTotalContent() - 1) {
				loadFragment(mCurrentChapter - 1, 0);
			} else {
				loadFragment(mCurrentChapter - 1, 0);
				loadFragment(mCurrentChapter + 1, 0);
			}

			mOverlayContainer = (AbsoluteLayout) findViewById(Util.getResourceValueByName(this, "overlay_container", "id"));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Constant.CONTENT_W, Constant.CONTENT_H);
			mOverlayContainer.setLayoutParams(lp);

			Util.enterBookLog();
			Util.enterChapterLog();

			// Acts only with a custom action bar. Calling onKeyDown with a null event runs the
			// back bookkeeping and then finishes.
			homeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MixPlayerApplication.getInstance().hasCustomActionBar) {
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				}
			});

			// Resets the menu flags, hides the menu and opens the columns activity with request
			// code 0 for lastPage; onActivityResult handles its answer.
			contentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MixPlayerApplication.getInstance().hasCustomActionBar) {
						MixPlayerApplication.getInstance().hasShowContentMenu = false;
						MixPlayerApplication.getInstance().canPlayContentMenu = true;

						mContentMenu.setVisibility(View.GONE);

						Intent intent = new Intent(MagazineContentPageActivity.this, MagazineColumnsPadActivity.class);
						intent.putExtra("current_book_id", mBookId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("current_chapter", lastPage);

						startActivityForResult(intent, 0);
					}
				}
			});

			// The listener is also kept in a field so init can call onPageSelected itself for
			// chapter 0.
			mContentViewPager.setOnPageChangeListener(onPageChangeListener = new ViewPager.OnPageChangeListener() {
				// Only the first selection calls loadPage here; later selections are loaded when
				// scrolling settles in onPageScrollStateChanged.
				boolean firstPage = true;

				@Override
				public void onPageSelected(int position) {
					// Runs on every selection so a sample book offers the full download when its
					// last chapter is reached.
					showDownloadOverlayIfNeed(position);
					PlayerHelper.getInstance().isPageScrolling = false;

					if (firstPage == false) {
						return;
					}

					firstPage = false;
					loadPage(position);
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
					// isPageScrolling makes the media controller hide only once per scroll;
					// selection and the idle state clear it again.
					if (PlayerHelper.getInstance().isPageScrolling == false) {
						PlayerHelper.getInstance().isPageScrolling = true;
						PlayerHelper.getInstance().hideCustomMediaController(mContentViewPager.getCurrentItem());
					}
					// Overlays are moved before the page modules are transformed, and both use the
					// shared preOffsetPixels.
					loadCommonOverlay(position, offset, offsetPixels);
					runPageAnimation(position, offset, offsetPixels);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					try {
						// Starting a drag cancels every pending delayed load, so loads queued for
						// the positions being left are never sent.
						if (ViewPager.SCROLL_STATE_DRAGGING == state) {
							cancelAllLoadObjectSchedule();
						}
						
						if (state == ViewPager.SCROLL_STATE_IDLE) {
                            // Cleared so the next swipe's first offset is compared with 0.
                            preOffsetPixels = 0;
                            
							PlayerHelper.getInstance().isPageScrolling = false;
							int currentPos = mContentViewPager.getCurrentItem();
							// Reloads the settled chapter at once and its existing neighbours
							// after 250 ms. For example, with 5 chapters and position 4, only 4
							// and then 3 are loaded.
							int count = Util.getCurrentBookTotalContent();
							if (currentPos >= 0 && currentPos <= count - 1) {
                                loadFragment(currentPos, 0);
                            }
							if (currentPos >= 0 && currentPos < count - 1) {
                                loadFragment(currentPos + 1, 250); // 250 ms delay load next object
                            }
							if (currentPos > 0 && currentPos <= count - 1) {
                                loadFragment(currentPos - 1, 250); // 250 ms delay load prev object
                            }

							// loadPage updates the current chapter and unfocuses neighbours;
							// setFocusIfNeed then focuses the shown page of a paging chapter and
							// unfocuses those beside it.
							loadPage(currentPos);
							setFocusIfNeed(currentPos, false);
						}
					} catch (Exception e) {
						Util.printExceptionInfo(e);
					}
				}
			});

			// No animation. A ViewPager does not report selecting the item it already shows, so
			// position 0 gets its onPageSelected call by hand.
			mContentViewPager.setCurrentItem(mCurrentChapter, false);
			if (mCurrentChapter == 0) {
				onPageChangeListener.onPageSelected(0);
			}
			mContentViewPager.setFadingEdgeLength(0);

			// set s-pen monitor listener
			SPenUtils.initSPenFeature(this);
			isListenSPen = false;
			spenDetachListenObj = null;
			// The detach listener is installed only when the feature is enabled and its library is
			// present; otherwise spenDetachListenObj stays null and onDestroy skips the reset.
			if (SPenUtils.isSPenEnable()) {
				if (SPenUtils.isLibraryInstalled()) {
					spenDetachListenObj = SPenUtils.setViewSPenDetachListener(this);
				}
			}

			lastShowTime = System.currentTimeMillis();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Sets the same current-book id and ROOT_PATH as init, for callers without an instance. In
	 * BOOKSHELF mode the id stored is name while the path uses book_id; otherwise name is used for
	 * both.
	 */
	public static void setRootPath(String name, String path, String book_id) {
		if (Constant.APK_TYPE.compareToIgnoreCase("BOOKSHELF") == 0) {

			Util.updateCurrentBookId(name);

			if (TextUtils.isEmpty(path)) {
				Constant.ROOT_PATH = Constant.BASE_PATH + book_id + "/";
			} else {
				Constant.ROOT_PATH = path + book_id + "/";
			}
		} else {
			Util.updateCurrentBookId(name);
			Constant.ROOT_PATH = Constant.BASE_PATH + name + "/";
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
		}
	};

	/**
	 * load fragment content of particular position
	 * 
	 * @param pos
	 *            of current ArrayListFragment
	 */
	private ArrayListFragment loadFragment(int pos, long objectDelayTime) {
		ArrayListFragment fragment = null;

		try {
			if (fragmentMap != null) {
				fragment = fragmentMap.get(String.valueOf(pos));
			}

			if (fragment == null) {
				fragment = (ArrayListFragment) ArrayListFragment.newInstance(mContext, pos, mContentViewPager, mGotoPageListener);
				fragmentMap.put(String.valueOf(pos), fragment);
			}

			loadObjectSchedule(fragment, objectDelayTime);

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

		return fragment;
	}

	/**
	 * Every call creates a new Timer with its own thread, ended once its task has run. All of them
	 * are kept in timerList so a drag or onDestroy can cancel them together.
	 */
	private void loadObjectSchedule(final ArrayListFragment fragment, long delayTime) {

		// schedule with a delay of 0 runs as soon as the Timer thread starts.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.obj = fragment;
				handler.sendMessage(message);
				// Cancelling its own Timer from inside the task ends that Timer's thread once this
				// run returns.
				timer.cancel();
			}
		}, delayTime);

		// Entries pile up until a drag or onDestroy clears the list; cancelling an already
		// finished Timer has no effect.
		timerList.add(timer);
	}

	/**
	 * cancel all task scheduler
	 */
	private void cancelAllLoadObjectSchedule() {
		for (Timer timer : timerList) {
			timer.cancel();
		}
		timerList.clear();
	}

	/**
	 * Always records the chapter and refreshes the at-rest overlay, even for the chapter already
	 * current. The focus work runs only when the position changes.
	 */
	private void loadPage(int pos) {
		try {
			int preChapterId = Util.getCurrentBookChapterId();
			Util.updateCurrentBookChapterId(pos);
			// A chapter change logs the entry and resets the page id to -1 for the new chapter.
			if (preChapterId != Util.getCurrentBookChapterId()) {
                Util.enterChapterLog();
                Util.updateCurrentBookPageId(-1);
            }

			PageModule[] nextPageModules = null;
			PageModule[] prevPageModules = null;
			loadCommonOverlay(pos, 0, 0);
			if (pos == lastPage) {
                return;
            }

			// The chapter's remembered scroll offset lets PlayerHelper restore focus to the module
			// that was on screen.
			int lastScrollY = PlayerHelper.getInstance().getLastScrollY(pos);
			PlayerHelper.getInstance().checkFocus(pos, lastScrollY);

			// The first chapter has only a next neighbour and the last only a previous one. Every
			// cached module of an existing neighbour is told it lost focus.
			if (pos == 0) {
				nextPageModules = BigPageCache.getInstance().get(pos + 1);

			} else if (pos == Util.getCurrentBookTotalContent() - 1) {
				prevPageModules = BigPageCache.getInstance().get(pos - 1);
			} else {
				nextPageModules = BigPageCache.getInstance().get(pos + 1);
				prevPageModules = BigPageCache.getInstance().get(pos - 1);
			}

			if (nextPageModules != null) {
				for (int i = 0; i < nextPageModules.length; i++) {
					if (nextPageModules[i] != null) {
                        nextPageModules[i].onFocusChanged(false, true);
                    }
				}
			}

			if (prevPageModules != null) {
				for (int i = 0; i < prevPageModules.length; i++) {
					if (prevPageModules[i] != null) {
                        prevPageModules[i].onFocusChanged(false, true);
                    }
				}
			}

			// A previous lastPage next to pos was already unfocused as a neighbour above. Any
			// other previous chapter, for example 7 when jumping to 3, is unfocused here; at
			// startup lastPage is -1.
			if (lastPage == pos + 1 || lastPage == pos - 1) {

			} else {
				PageModule[] lastPageModule = BigPageCache.getInstance().get(lastPage);
				if (lastPageModule != null) {
					for (int i = 0; i < lastPageModule.length; i++) {
						if (lastPageModule[i] != null) {
                            lastPageModule[i].onFocusChanged(false, true);
                        }
					}
				}
			}

			lastPage = pos;
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Searches every chapter's overlays in book order and returns the first match as {content
	 * index, overlay index}, with null when nothing matches or the book throws. The indexes
	 * address contents directly, not pager positions.
	 */
	private static int[] getOverlayPositionById(String overlayId) {
		int[] pos = null;

		try {
			for (int i = 0; i < Util.getCurrentBook().contents.size(); i++) {
				ContentEntity ce = Util.getCurrentBook().contents.get(i);

				for (int j = 0; j < ce.overlays.size(); j++) {
					if (overlayId.equals(ce.overlays.get(j).id)) {
						pos = new int[2];
						pos[0] = i;
						pos[1] = j;

						return pos;
					}
				}
			}

		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}

		return pos;
	}

	/**
	 * Builds the overlay's objects, places it at 0,0 with the full content size, shows the
	 * container and gives the overlay focus; horizontal or vertical placement comes later from the
	 * sync calls.
	 */
	private static void addOverlay(Overlay overlay, int direction) {
		try {
			overlay.addObject();

			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Constant.CONTENT_W, Constant.CONTENT_H, 0, 0);
			overlay.setLayoutParams(lp);
			mOverlayContainer.addView(overlay, lp);

			mOverlayContainer.setVisibility(View.VISIBLE);

			overlay.onFocusChanged(true);
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * Accepts null. After a removal, or with a null overlay, the container is hidden whenever it
	 * has no children left.
	 */
	private static void removeOverlay(Overlay overlay) {
		try {
			if (overlay != null) {
				overlay.clear();
				mOverlayContainer.removeView(overlay);
			}
			if (mOverlayContainer.getChildCount() == 0) {
                mOverlayContainer.setVisibility(View.GONE);
            }
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * ViewPager scrolls report the left page at position shifted by -offsetPixels and the right
	 * page at CONTENT_W - offsetPixels. On a LEFT move curOverlay belongs to the left page; on a
	 * RIGHT move it belongs to the right page. With CONTENT_W 800 and offset 200, the left page's
	 * overlay sits at -200 and the right one at 600.
	 */
	private void moveOverlays(int offsetPixels, int direction) {
		try {
			if (direction == PAGE_DIRECTION_LEFT) {
				if (curOverlay != null) {
                    curOverlay.syncHMove(-offsetPixels);
                }

				if (nextOverlay != null) {
                    nextOverlay.syncHMove(Constant.CONTENT_W - offsetPixels);
                }
			} else if (direction == PAGE_DIRECTION_RIGHT) {
				if (curOverlay != null) {
                    curOverlay.syncHMove(Constant.CONTENT_W - offsetPixels);
                }

				if (nextOverlay != null) {
                    nextOverlay.syncHMove(-offsetPixels);
                }
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * Last horizontal or vertical offset seen. It is shared by loadCommonOverlay, runPageAnimation
	 * and scrollOverlays to tell direction and skip repeated offsets, and is reset to 0 whenever a
	 * page comes to rest.
	 */
	private static int preOffsetPixels = 0;

	static void scrollOverlays(int position,int offsetPixels, int direction) {
		// Moves overlays while a chapter scrolls vertically. Positions are multiples of CONTENT_H,
		// and a repeated offset between pages is ignored.
		try {
			String curOverlayId = null;
			String nextOverlayId = null;

			// At a page boundary, pageIndex picks the layout; for example, 2000 with CONTENT_H
			// 1000 gives layout 2. The overlay already showing that id is kept or promoted from
			// nextOverlay; otherwise both slots are emptied and the matching overlay is created.
			if (offsetPixels % Constant.CONTENT_H == 0) { // 整页切换
				int pageIndex = offsetPixels / Constant.CONTENT_H;
				curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.get(pageIndex).overlay;

				if (curOverlayId != null) {
					if (curOverlay != null && curOverlayId.equals(curOverlay.getOverlayId())) {
						removeOverlay(nextOverlay);
						nextOverlay = null;
					} else if (nextOverlay != null && curOverlayId.equals(nextOverlay.getOverlayId())) {
						removeOverlay(curOverlay);
						curOverlay = null;
						curOverlay = nextOverlay;
						nextOverlay = null;
					} else {
						removeOverlay(curOverlay);
						curOverlay = null;
						removeOverlay(nextOverlay);
						nextOverlay = null;

						int[] pos = getOverlayPositionById(curOverlayId);
						if (pos != null) {
							curOverlay = new Overlay(mContext, pos[0], pos[1], mGotoPageListener);
							addOverlay(curOverlay, 0);
						}
					}
				} else {
					removeOverlay(curOverlay);
					curOverlay = null;
					removeOverlay(nextOverlay);
					nextOverlay = null;
				}
				if (curOverlay != null) {
					curOverlay.syncVMove(0);
				}

				preOffsetPixels = 0;
				return;
			}

			if (offsetPixels == preOffsetPixels) {
                return;
            }

			int pageIndex;
			// A growing offset scrolls toward later pages, so the incoming overlay is the next
			// layout's, if the chapter has one.
			if (offsetPixels > preOffsetPixels) { // left
				direction = 2; // positive direction
				pageIndex = offsetPixels / Constant.CONTENT_H;
				curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.get(pageIndex).overlay;
				if (Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.size() > pageIndex + 1) {
					nextOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.get(pageIndex + 1).overlay;
				}
			} else { // right
				// A shrinking offset takes the previous layout as incoming, but only when
				// pageIndex - 1 is above 0.
				direction = -2; // negative direction
				pageIndex = offsetPixels / Constant.CONTENT_H;
				curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.get(pageIndex).overlay;
				if (pageIndex - 1 > 0) {
					nextOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(position)).layouts.get(pageIndex - 1).overlay;
				}
			}

			if (curOverlayId != null) {
				if (curOverlay == null || !curOverlayId.equals(curOverlay.getOverlayId())) {
					removeOverlay(curOverlay);

					int[] pos = getOverlayPositionById(curOverlayId);
					if (pos != null) {
						curOverlay = new Overlay(mContext, pos[0], pos[1], mGotoPageListener);
						addOverlay(curOverlay, 0);
					}
				}
			} else {
				removeOverlay(curOverlay);
				curOverlay = null;
			}

			// An incoming overlay with the same id as the current one is not created twice; the
			// slot is cleared instead.
			if (nextOverlayId != null && !nextOverlayId.equals(curOverlayId)) {
				if (nextOverlay == null || !nextOverlayId.equals(nextOverlay.getOverlayId())) {
					removeOverlay(nextOverlay);

					int[] pos = getOverlayPositionById(nextOverlayId);
					if (pos != null) {
						nextOverlay = new Overlay(mContext, pos[0], pos[1], mGotoPageListener);
						addOverlay(nextOverlay, direction);
					}
				}
			} else {
				removeOverlay(nextOverlay);
				nextOverlay = null;
			}

			// When both slots name the same overlay it stands at rest over the screen. Otherwise
			// each overlay is offset from its page's top. For example, with offset 2300 and
			// CONTENT_H 1000, pageIndex is 2, so the current overlay moves by -300 and the next
			// one by 700.
			if (nextOverlayId == null || !nextOverlayId.equals(curOverlayId)) {
				if (direction == 2) { // positive direction
					if (curOverlay != null) {
                        curOverlay.syncVMove(-offsetPixels + (pageIndex * Constant.CONTENT_H));
                    }

					if (nextOverlay != null) {
                        nextOverlay.syncVMove(-offsetPixels + ((pageIndex + 1) * Constant.CONTENT_H));
                    }
                    
				} else if (direction == -2) { // negative direction
					if (curOverlay != null) {
                        curOverlay.syncVMove(-offsetPixels + ((pageIndex + 1) * Constant.CONTENT_H));
                    }
                    
					if (nextOverlay != null) {
                        nextOverlay.syncVMove(-offsetPixels + (pageIndex * Constant.CONTENT_H));
                    }
				}
			} else if (curOverlay != null) {
				curOverlay.syncVMove(0);
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * Slides the menu down from one own-height above its place over 500 ms and shows the current
	 * chapter's title. The animation listener flips hasShowContentMenu when the animation ends.
	 */
	public void showContentMenu() {
		try {
			Animation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(500);
			translateAnimation.setAnimationListener(this);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(translateAnimation);

			contentTitle.setText(Util.getCurrentBook().contents.get(Util.getChapterId(lastPage)).meta.contentTitle);
			mContentMenu.startAnimation(animationSet);
			mContentMenu.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Slides the menu up by its own height. fillAfter keeps it at that end position while its
	 * visibility is left as it was.
	 */
	public void hideContentMenu() {
		try {
			Animation translateAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
			translateAnimation.setDuration(500);
			translateAnimation.setAnimationListener(this);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setFillAfter(true);
			animationSet.addAnimation(translateAnimation);

			mContentMenu.startAnimation(animationSet);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * getItem reuses the fragment in fragmentMap or creates one through loadFragment with a 250 ms
	 * delay. destroyItem first drops the position's cached modules and its map entry, so
	 * revisiting that position builds a new fragment.
	 */
	public class MyPageAdapter extends FragmentStatePagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		int mGalleryItemBackground;
		/**
		 * Fixed when the adapter is built; later changes to the chapter count are not seen by the
		 * pager.
		 */
		int mCount = Util.getCurrentBookTotalContent();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// Backgrounds of the cached modules are released before the page leaves
				// BigPageCache, then super lets FragmentStatePagerAdapter remove the fragment.
				if (BigPageCache.getInstance().get(position) != null) {

					for (int i = 0; i < BigPageCache.getInstance().get(position).length; i++) {
						BigPageCache.getInstance().get(position)[i].clearBG();
					}
				}
				BigPageCache.getInstance().removePage(position);
				fragmentMap.remove(String.valueOf(position));

			} catch (Exception ex) {
				Util.printExceptionInfo(ex);
			}
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Fragment getItem(int position) {
			ArrayListFragment fragment = null;

			try {

				if (fragmentMap != null) {
					fragment = fragmentMap.get(String.valueOf(position));
				}

				if (fragment == null) {
					fragment = loadFragment(position, 250); // 250 ms delay
				}
			} catch (Exception e) {
				Util.printExceptionInfo(e);
			}

			return fragment;
		}
	}

	@Override
	protected void onDestroy() {

		// Teardown order: receiver, S-Pen listener, logs, pending loads so no timer posts after
		// this, image memory cache, saved resource info, super, page cache, download listeners,
		// overlays and finally the columns activity.
		if (receiver != null) {
            unregisterReceiver(receiver);
        }

		if (spenDetachListenObj != null) {
			SPenUtils.resetViewSPenDetachListener(spenDetachListenObj);
			spenDetachListenObj = null;
		}

		Util.saveLeaveBookLog(MagazineContentPageActivity.class);
		Util.showBookTimeLog(lastShowTime);
		cancelAllLoadObjectSchedule();

		ImageLoader.getInstance().clearMemoryCache();
		BookResInfoHelper.getInstance().saveBookResInfo(Util.getBookResInfo());

		super.onDestroy();
		BigPageCache.getInstance().clearCache();

		DownloadManager.getInstance().resetListenerQueue();

		// The overlays are static: a reader opened later starts without them.
		removeOverlay(curOverlay);
		removeOverlay(nextOverlay);
		curOverlay = null;
		nextOverlay = null;

		// destroy MagazineColumnsPadActivity instance
		destroyColumnsActivity();

	}

	/**
	 * Also clears the static reference so later readers do not reach a finished activity.
	 */
	private void destroyColumnsActivity() {
		if (MagazineColumnsPadActivity.sInstance != null) {
			MagazineColumnsPadActivity.sInstance.finish();
			MagazineColumnsPadActivity.sInstance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes both overlays, stores the current chapter in the application and its
		// database, and resets the menu flags.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (curOverlay != null) {
				removeOverlay(curOverlay);
				curOverlay = null;
			}
			if (nextOverlay != null) {
				removeOverlay(nextOverlay);
				nextOverlay = null;
			}

			MixPlayerApplication.getInstance().setCurrentChapterId(Util.getCurrentBookChapterId());
			MixPlayerApplication.getInstance().updateReadChapterDataBase();
			MixPlayerApplication.getInstance().canPlayContentMenu = true;
			MixPlayerApplication.getInstance().hasShowContentMenu = false;

			// A null event means an internal call (home button or minimap return), so the activity
			// finishes directly. A real key goes to super. Other keys return false without calling
			// super.
			if (event == null) {
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return false;
	}

	public static MediaController mediaController;
	private static Context mContext;
	/**
	 * Keys are String.valueOf(position). loadFragment fills the map and MyPageAdapter.destroyItem
	 * removes entries, so it holds only positions the pager has not destroyed.
	 */
	private Map<String, ArrayListFragment> fragmentMap = new HashMap<String, ArrayListFragment>();
	private List<Timer> timerList = new ArrayList<Timer>();
	private String mBookId;
	private int mItemId;
	private int mMagazineId;
	private String mBookTitle;
	private String mShareContent;
	/**
	 * Defaults to Formal when the Intent gives none; the value Sample makes the last chapter offer
	 * the full-book dialog.
	 */
	private String mBookStyle = "Formal";
	private MyPageAdapter mAdapter;
	private static int mCurrentChapter = 0;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	public RelativeLayout getContentMenu() {
		return mContentMenu;
	}

	public String getBookId() {
		return mBookId;
	}

	public int getLastPage() {
		return lastPage;
	}

	/**
	 * Horizontal directions used by loadCommonOverlay, moveOverlays and runPageAnimation;
	 * scrollOverlays uses 2 and -2 for vertical moves instead.
	 */
	public static final int PAGE_DIRECTION_LEFT = 1;
	public static final int PAGE_DIRECTION_RIGHT = -1;
	private int mPageDirection = PAGE_DIRECTION_LEFT;
	private int mPageIndex = 0;
	public static boolean sNeedRunPageAnimation = false;

	/**
	 * Horizontal counterpart of scrollOverlays, called for each scroll frame and at rest. Chapters
	 * flagged isOverLay are skipped entirely. An offset of 0 means the chapter is at rest.
	 */
	private void loadCommonOverlay(int curChapterPosition, float offset, int offsetPixels) {

		if (Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).isOverLay) {
			return;
		}

		String curOverlayId = null;
		String nextOverlayId = null;

		if (offset == 0) { // 整页切换
			// The layout shown is derived from the chapter's remembered vertical scroll;
			// lastScrollY 1500 with CONTENT_H 1000 gives layout 1.
			int pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition) / Constant.CONTENT_H;
			curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).layouts.get(pageIndex).overlay;

			if (curOverlayId != null) {
				if (curOverlay != null && curOverlayId.equals(curOverlay.getOverlayId())) {
					removeOverlay(nextOverlay);
					nextOverlay = null;
				} else if (nextOverlay != null && curOverlayId.equals(nextOverlay.getOverlayId())) {
					removeOverlay(curOverlay);
					curOverlay = null;
					curOverlay = nextOverlay;
					nextOverlay = null;
				} else {
					removeOverlay(curOverlay);
					curOverlay = null;
					removeOverlay(nextOverlay);
					nextOverlay = null;

					int[] pos = getOverlayPositionById(curOverlayId);
					if (pos != null) {
						curOverlay = new Overlay(mContext, pos[0], pos[1], this);
						addOverlay(curOverlay, 0);
					}
				}
			} else {
				removeOverlay(curOverlay);
				curOverlay = null;
				removeOverlay(nextOverlay);
				nextOverlay = null;
			}
			if (curOverlay != null) {
				curOverlay.syncHMove(0);
			}

			preOffsetPixels = 0;
			return;
		}

		int direction = PAGE_DIRECTION_LEFT;

		if (offsetPixels == preOffsetPixels) {
            return;
        }

		// Moving toward the next chapter, the current overlay comes from this position and the
		// incoming one from position + 1, when that chapter id is in range, above 0 and not
		// isOverLay.
		if (offsetPixels > preOffsetPixels) { // left
			direction = PAGE_DIRECTION_LEFT;
			if (!Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).isOverLay) {
				int pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition) / Constant.CONTENT_H;
				curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).layouts.get(pageIndex).overlay;
			}

			if (Util.getChapterId(curChapterPosition + 1) > 0 && Util.getChapterId(curChapterPosition + 1) < Util.getCurrentBook().contents.size()
					&& !Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition + 1)).isOverLay) {
				int pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition + 1) / Constant.CONTENT_H;
				nextOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition + 1)).layouts.get(pageIndex).overlay;
			}

		} else { // right
			direction = PAGE_DIRECTION_RIGHT;
			int pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition + 1)
					/ Constant.CONTENT_H;

			if (Util.getChapterId(curChapterPosition + 1) > 0 && Util.getChapterId(curChapterPosition + 1) < Util.getCurrentBook().contents.size()
					&& !Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition + 1)).isOverLay) {
				pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition + 1) / Constant.CONTENT_H;
				curOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition + 1)).layouts.get(pageIndex).overlay;
			}

			if (!Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).isOverLay) {
				pageIndex = PlayerHelper.getInstance().getLastScrollY(curChapterPosition) / Constant.CONTENT_H;
				nextOverlayId = Util.getCurrentBook().contents.get(Util.getChapterId(curChapterPosition)).layouts.get(pageIndex).overlay;
			}

		}

		if (curOverlayId != null) {
			if (curOverlay == null || !curOverlayId.equals(curOverlay.getOverlayId())) {
				removeOverlay(curOverlay);

				int[] pos = getOverlayPositionById(curOverlayId);
				if (pos != null) {
					curOverlay = new Overlay(mContext, pos[0], pos[1], this);
					addOverlay(curOverlay, 0);
				}
			}
		} else {
			removeOverlay(curOverlay);
			curOverlay = null;
		}

		if (nextOverlayId != null && !nextOverlayId.equals(curOverlayId)) {
			if (nextOverlay == null || !nextOverlayId.equals(nextOverlay.getOverlayId())) {
				removeOverlay(nextOverlay);

				int[] pos = getOverlayPositionById(nextOverlayId);
				if (pos != null) {
					nextOverlay = new Overlay(mContext, pos[0], pos[1], this);
					addOverlay(nextOverlay, direction);
				}
			}
		} else {
			removeOverlay(nextOverlay);
			nextOverlay = null;
		}

		// When both slots name the same overlay, nothing is moved and it stays where the at-rest
		// pass left it.
		if (nextOverlayId == null || !nextOverlayId.equals(curOverlayId)) {
			moveOverlays(offsetPixels, direction);
		}

		preOffsetPixels = offsetPixels;
	}

	/**
	 * Applies transformPage to the incoming and outgoing page modules during a horizontal swipe,
	 * only when sNeedRunPageAnimation is set and the chapter is not isOverLay.
	 */
	private void runPageAnimation(int position, float offset, int offsetPixels) {
		if (!sNeedRunPageAnimation) {
            return;
        }

		if (Util.getCurrentBook().contents.get(Util.getChapterId(position)).isOverLay)
		{
            return;
        }

		// Each later assignment of mPageIndex overrides the earlier one, so the index used is from
		// the last branch whose condition holds.
		if (offsetPixels > preOffsetPixels) { // left
			mPageDirection = PAGE_DIRECTION_LEFT;

			if (!Util.getCurrentBook().contents.get(Util.getChapterId(position)).isOverLay) {
                mPageIndex = PlayerHelper.getInstance().getLastScrollY(position) / Constant.CONTENT_H;
            }

			if (Util.getChapterId(position + 1) > 0 && Util.getChapterId(position + 1) < Util.getCurrentBook().contents.size()
					&& !Util.getCurrentBook().contents.get(Util.getChapterId(position + 1)).isOverLay) {

				mPageIndex = PlayerHelper.getInstance().getLastScrollY(position + 1) / Constant.CONTENT_H;
			}
		} else { // right
			mPageDirection = PAGE_DIRECTION_RIGHT;

			mPageIndex = PlayerHelper.getInstance().getLastScrollY(position + 1) / Constant.CONTENT_H;

			if (Util.getChapterId(position + 1) > 0 && Util.getChapterId(position + 1) < Util.getCurrentBook().contents.size()
					&& !Util.getCurrentBook().contents.get(Util.getChapterId(position + 1)).isOverLay) {

				mPageIndex = PlayerHelper.getInstance().getLastScrollY(position + 1) / Constant.CONTENT_H;
			}

			if (!Util.getCurrentBook().contents.get(Util.getChapterId(position)).isOverLay) {
                mPageIndex = PlayerHelper.getInstance().getLastScrollY(position) / Constant.CONTENT_H;
            }
		}

		PageModule inPage = null;
		PageModule outPage = null;

		// Moving left, the incoming module is the first of position + 1 and the outgoing one is
		// mPageIndex of position. Moving right, the two chapters swap. The outgoing index must lie
		// inside the cached array.
		if (mPageDirection == PAGE_DIRECTION_LEFT) {
			PageModule[] picArray = null;
			picArray = BigPageCache.getInstance().get(position + 1);
			if (picArray != null && picArray.length > 0) {
                inPage = picArray[0];
            }
			

			picArray = BigPageCache.getInstance().get(position);
			if (picArray != null && picArray.length > 0 && mPageIndex >= 0 && mPageIndex < picArray.length) {
                outPage = picArray[mPageIndex];
            }
		} else if (mPageDirection == PAGE_DIRECTION_RIGHT) {
			PageModule[] picArray = null;
			picArray = BigPageCache.getInstance().get(position);
			if (picArray != null && picArray.length > 0) {
                inPage = picArray[0];
            }

			picArray = null;
			picArray = BigPageCache.getInstance().get(position + 1);
			if (picArray != null && picArray.length > 0 && mPageIndex >= 0 && mPageIndex < picArray.length) {
                outPage = picArray[mPageIndex];
            }
		}

		if (inPage != null) {
			inPage.transformPage(offset, offsetPixels, mPageDirection, false);
		}

		if (outPage != null) {
			outPage.transformPage(offset, offsetPixels, mPageDirection, true);
		}

		preOffsetPixels = offsetPixels;
	}

	public CustomViewPager getContentViewPager() {
		return mContentViewPager;
	}

	/**
	 * These four views are looked up only when isPageDownload is true; otherwise they stay null.
	 */
	public CircularProgressBar mProgressBar;
	public TextView mTvContentTitle;
	public Button mBtnDownloadPage;
	public RelativeLayout mProgressBarRL;

	/**
	 * Set in onCreate. The static download setters dereference it, so they need a reader that has
	 * run init.
	 */
	public static MagazineContentPageActivity sInstance = null;

	@Override
	public void onAnimationStart(Animation animation) {
		// While a menu slide runs, canPlayContentMenu blocks new toggles; onAnimationEnd allows
		// them again.
		MixPlayerApplication.getInstance().canPlayContentMenu = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Flips the shown state once per finished animation, for both the show and the hide slide.
		MixPlayerApplication.getInstance().hasShowContentMenu = !MixPlayerApplication.getInstance().hasShowContentMenu;
		MixPlayerApplication.getInstance().canPlayContentMenu = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private void showColumnsActivity() {
		try {

			Intent intent = new Intent(MagazineContentPageActivity.this, MagazineColumnsPadActivity.class);
			intent.putExtra("current_book_id", mBookId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("current_chapter", lastPage);

			startActivityForResult(intent, 0);

		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	@Override
	public void onGotoPage(String ref) {
		if (TextUtils.isEmpty(ref)) {
			return;
		}

		try {
			int chapterCount = Util.getCurrentBook().contents.size();
			int targetChapter = 0;
			String contentName = null;
			int poundIndex = ref.indexOf("#");
			int index = -1;

			if (poundIndex < 0) {
				contentName = ref;
				index = 0;
			} else {
				contentName = ref.substring(0, poundIndex);

				try {
					index = Integer.parseInt(ref.substring(poundIndex + 1));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// targetChapter counts chapter positions until the id matches, so it equals the chapter
			// count when no chapter has that id.
			for (int i = 0; i < chapterCount; i++) {

				ContentEntity content = Util.getCurrentBook().contents.get(Util.getChapterId(i));
				if (content.id.equals(contentName)) {
					break;
				}
				targetChapter++;
			}

			if (targetChapter == chapterCount) {
                return;
            }

			// Drops cached pages around the old position that are two or more positions away from
			// the target. For example, with lastPage 5 and targetChapter 2, positions 4, 5 and 6 are
			// all removed.
			for (int i = lastPage - 1; i <= lastPage + 1; i++) {
				if (i <= targetChapter - 2 || i >= targetChapter + 2) {
                    BigPageCache.getInstance().removePage(i);
                }
			}

			// lastPage is updated before setCurrentItem. The listener has already used its first
			// selection, so its onPageSelected does not call loadPage again.
			final int oldContent = lastPage;
			lastPage = targetChapter;
			Util.updateCurrentBookChapterId(targetChapter);
			mContentViewPager.setCurrentItem(targetChapter, false);
			loadCommonOverlay(targetChapter, 0, 0);

			View preView = null;
			View nextView = null;
			// putCacheIfNeed registers scroll chapters with PlayerHelper and returns each
			// fragment's content view, which decides below how the page is reached.
			View currentView = putCacheIfNeed(targetChapter);

			if (targetChapter - 1 >= 0) {
                preView = putCacheIfNeed(targetChapter - 1);
            }
			if (targetChapter + 1 <= Util.getCurrentBookTotalContent() - 1) {
                nextView = putCacheIfNeed(targetChapter + 1);
            }
			
			if (index != -1) {
				// For a scroll chapter the CustomScrollView is found two parents above its first
				// module. The scroll is skipped when the same chapter already shows that page; for
				// example, page 2 with CONTENT_H 1000 scrolls to y 2000.
				if (BigPageCache.getInstance().get(targetChapter) != null) {
					PageModule page = BigPageCache.getInstance().get(targetChapter)[0];
					final int targetContent = targetChapter;
					
					if (page != null && page.getParent() != null) {
						ViewGroup layout = (ViewGroup) page.getParent();
						
						if (layout != null && layout.getParent() != null) {
							final CustomScrollView scroll = (CustomScrollView) layout.getParent();
							if (scroll != null) {
								final int targetPage = index;

								if (oldContent != targetContent || PlayerHelper.getInstance().getLastScrollY(oldContent) != targetPage * Constant.CONTENT_H) {
									// Runs later on the main thread through the scroll view. It
									// first unfocuses the old chapter's visible module, then
									// focuses the target module, then scrolls.
									scroll.post(new Runnable() {
										@Override
										public void run() {
											if (BigPageCache.getInstance().get(oldContent) != null) {
												if (PlayerHelper.getInstance().getLastScrollY(oldContent) >= 0
														&& BigPageCache.getInstance().get(oldContent)[PlayerHelper.getInstance().getLastScrollY(oldContent) / Constant.CONTENT_H] != null) {
													BigPageCache.getInstance().get(oldContent)[PlayerHelper.getInstance().getLastScrollY(oldContent)
															/ Constant.CONTENT_H].onFocusChanged(false, true);
												}
											}

											if (BigPageCache.getInstance().get(targetContent) != null) {
												if (targetPage < BigPageCache.getInstance().get(targetContent).length
														&& BigPageCache.getInstance().get(targetContent)[targetPage] != null) {
													BigPageCache.getInstance().get(targetContent)[targetPage].onFocusChanged(true);
												}
											}

											scroll.scrollTo(0, targetPage * Constant.CONTENT_H);
										}
									});
								}
							}
						}

					}
				} else if ((preView != null && preView instanceof CustomScrollView) || (nextView != null && nextView instanceof CustomScrollView)) {
					PageModule[] pageArray = BigPageCache.getInstance().get(oldContent);
					if (pageArray != null && pageArray.length > 0) {
						int position = PlayerHelper.getInstance().getLastScrollY(oldContent) / Constant.CONTENT_H;
						if (position >= 0 && position < pageArray.length) {
                            pageArray[position].onFocusChanged(false, true);
                        }
					}
				}

				
				// A paging chapter jumps to the page number inside its DirectionalViewPager and
				// then updates focus.
				if (currentView != null && currentView instanceof DirectionalViewPager) {
					((DirectionalViewPager) currentView).setCurrentItem(index, false);
					setFocusIfNeed(targetChapter, false);
				}
			}
			

		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * The shown page of the chapter at this position when it pages vertically (its pager holds its
	 * pages, BigPageCache does not), or null.
	 */
	private PageModule getPagerPage(int position) {
		View view = putCacheIfNeed(position);
		if (!(view instanceof DirectionalViewPager)) {
			return null;
		}
		DirectionalPagerAdapter adapter = (DirectionalPagerAdapter) ((DirectionalViewPager) view).getAdapter();
		// The adapter's current position selects the page the vertical pager is showing.
		return adapter.getPage(adapter.getCurrentPosition());
	}

	/**
	 * Returns the first child of the fragment's root FrameLayout, or null when the position has no
	 * fragment or view yet. Only scroll chapters are registered with PlayerHelper's cache.
	 */
	private View putCacheIfNeed(int position) {
		View view = null;
		ArrayListFragment fragment = fragmentMap.get(String.valueOf(position));

		if (fragment != null) {
			View root = fragment.getView();

			if (root != null) {
				view = ((FrameLayout) root).getChildAt(0);
					if (view != null && view instanceof CustomScrollView) {
                        PlayerHelper.getInstance().putCache(mContext, position, mGotoPageListener);
                    }
			}
		}
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only request code 0, from the columns activity, is handled. A share or S-Pen flag
			// wins over a chapter jump. RESULT_FIRST_USER saves the chapter and closes the reader,
			// and other result codes are ignored.
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == 0) {
					Bundle bundle = data.getExtras();
					if (bundle != null && bundle.getBoolean("share")) {
						int action = bundle.getInt("action");
						sharePage(action);
					} else if (bundle != null && bundle.getBoolean("spen")) {
						triggerSpen();
					} else {
						int index = bundle.getInt("current_chapter");
						int oldPage = lastPage;
						loadPage(index);

						// Drops cached pages around the old position that are two or more away
						// from the new one; with oldPage 5 and index 6, only position 4 is
						// removed.
						for (int i = oldPage - 1; i <= oldPage + 1; i++) {
							if (i <= index - 2 || i >= index + 2) {
                                BigPageCache.getInstance().removePage(i);
                            }
						}

						if (index - 1 >= 0) {
                            putCacheIfNeed(index - 1);
                        }
						if (index + 1 <= Util.getCurrentBookTotalContent() - 1) {
                            putCacheIfNeed(index + 1);
                        }

						mContentViewPager.setCurrentItem(index, false);
						setFocusIfNeed(index, false);
						showDownloadOverlayIfNeed(index);
						lastPage = index;
					}
				}

				break;
			case Activity.RESULT_FIRST_USER:
				MixPlayerApplication.getInstance().setCurrentChapterId(Util.getCurrentBookChapterId());
				MixPlayerApplication.getInstance().updateReadChapterDataBase();

				finish();

				break;
			}
		} catch (Exception ex) {
			Util.printExceptionInfo(ex);
		}
	}

	/**
	 * Shows a progress dialog, then takes and handles the screenshot 1500 ms later on the main
	 * thread. The log entry is written at once. This catch covers only the scheduling, not the
	 * delayed work.
	 */
	private void sharePage(int action) {
		try {
			Bundle bundle = new Bundle();

			if (action == 0) {
                bundle.putString(KEY_DIALOG_MESSAGE, STRING_SAVE_PAGE);
            } else {
                bundle.putString(KEY_DIALOG_MESSAGE, STRING_SHARING);
            }

			showDialog(DIALOG_SHARE_PROGRESS, bundle);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					takeScreenShot(action);
					removeDialog(DIALOG_SHARE_PROGRESS);
				}
			}, 1500);

			if (action == 0) {
                Util.saveSharePageLog("saveScreen");
            } else {
                Util.saveSharePageLog("clickShareInBook");
            }
		} catch (Exception e) {
			showErrorToast(action);
			removeDialog(DIALOG_SHARE_PROGRESS);
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Same delayed pattern as sharePage: the progress dialog shows first, and launchSPen runs 1500
	 * ms later before the dialog is removed.
	 */
	private void triggerSpen() {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_DIALOG_MESSAGE, "正在准备S-Pen...");

			showDialog(DIALOG_SPEN_PROGRESS, bundle);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					launchSPen();
					removeDialog(DIALOG_SPEN_PROGRESS);
				}
			}, 1500);
		} catch (Exception e) {
			toastMessage("调用S-Pen失败");

			removeDialog(DIALOG_SPEN_PROGRESS);
			Util.printExceptionInfo(e);
		}
	}

	private void showErrorToast(int action) {
		// Action 0 is saving, so it gets the save-failure text; every other action is a share.
		if (action == 0) {
            toastMessage("保存页面失败");
        } else {
            toastMessage("分享页面失败");
        }
	}

	/**
	 * Sends the image file through the system chooser with the book title as subject and a text
	 * built from the share content and the app name.
	 */
	private void shareThroughChooser(File pathFile) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri uri = Uri.fromFile(pathFile);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, mBookTitle);
		intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(mShareContent) ? "" : mShareContent + "，") + "来自"
				+ getResources().getString(Util.getResourceString(mContext, "app_name")) + "，下载地址: " + "http://download.example/app");
		startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * Only a Sample book at its last position shows the dialog. The managed dialog is reused until
	 * buyFullBook removes it.
	 */
	private void showDownloadOverlayIfNeed(int position) {
		if ("Sample".equals(mBookStyle) && position == Util.getCurrentBookTotalContent() - 1) {
            showDialog(DIALOG_BUY_FULL_BOOK);
        }
	}
	
	/**
	 * Book width and height are parsed as ints, and a parse failure ends up in init's catch. Both
	 * the book size and the screen size are swapped to match the requested orientation. The
	 * smaller of the two scale rates keeps the book's proportions.
	 */
	private void initPageOrientation(String orientation) {
		Constant.ORIGINAL_SCREEN_W = Integer.parseInt(book.width);
		Constant.ORIGINAL_SCREEN_H = Integer.parseInt(book.height);
		int screenWidth = Constant.SCREEN_W;
		int screenHeight = Constant.SCREEN_H;

		if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			if (Constant.ORIGINAL_SCREEN_W < Constant.ORIGINAL_SCREEN_H) {
				Constant.ORIGINAL_SCREEN_W = Integer.parseInt(book.height);
				Constant.ORIGINAL_SCREEN_H = Integer.parseInt(book.width);
			}
			if (screenWidth < screenHeight) {
				Constant.SCREEN_W = screenHeight;
				Constant.SCREEN_H = screenWidth;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			if (Constant.ORIGINAL_SCREEN_W > Constant.ORIGINAL_SCREEN_H) {
				Constant.ORIGINAL_SCREEN_W = Integer.parseInt(book.height);
				Constant.ORIGINAL_SCREEN_H = Integer.parseInt(book.width);
			}
			if (screenWidth > screenHeight) {
				Constant.SCREEN_W = screenHeight;
				Constant.SCREEN_H = screenWidth;
			}
		}

		Constant.SCREEN_X_SCALE_RATE = (Constant.SCREEN_W) / (Constant.ORIGINAL_SCREEN_W);
		Constant.SCREEN_Y_SCALE_RATE = (Constant.SCREEN_H) / (Constant.ORIGINAL_SCREEN_H);
		Constant.SCREEN_X_SCALE_RATE = Math.min(Constant.SCREEN_X_SCALE_RATE, Constant.SCREEN_Y_SCALE_RATE);
		Constant.SCREEN_Y_SCALE_RATE = Constant.SCREEN_X_SCALE_RATE;

		// For example, a 1600 by 2560 screen and an 800 by 1024 book give rates 2 and 2.5, so the
		// rate is 2, the content 1600 by 2048, h_margin 0 and v_margin 256.
		Constant.CONTENT_H = (int) (Constant.SCREEN_Y_SCALE_RATE * Constant.ORIGINAL_SCREEN_H);
		Constant.CONTENT_W = (int) (Constant.SCREEN_X_SCALE_RATE * Constant.ORIGINAL_SCREEN_W);
		h_margin = Math.abs(Constant.SCREEN_W - Constant.CONTENT_W) / 2;
		v_margin = Math.abs(Constant.SCREEN_H - Constant.CONTENT_H) / 2;
	}

	/**
	 * Saves a screenshot named chapter title plus time, or time alone, into a temporary folder
	 * under BASE_PATH. On success it starts SPenLauncherActivity with orientation, size and path;
	 * otherwise it reports a full disk or a general failure.
	 */
	private void launchSPen() {
		File dir = new File(Constant.BASE_PATH + File.separator + Util.SPEN_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String chapterName = Util.getCurrentBook().contents.get(Util.getCurrentBookChapterId()).meta.contentTitle;
		String newName = System.currentTimeMillis() + ".jpg";
		if (!TextUtils.isEmpty(chapterName)) {
			newName = chapterName + "_" + newName;
		}
		String path = dir.getAbsolutePath() + File.separator + newName;

		Bitmap imgShot = Util.takeScreenShot(this);
		int width = 0;
		int height = 0;
		// A missing screenshot leaves width and height at 0.
		if (imgShot != null) {
			width = imgShot.getWidth();
			height = imgShot.getHeight();
		}

		boolean bSaveSuccess = Util.saveBitmapToFile(imgShot, path);
		if (bSaveSuccess) {
			Intent intent = new Intent(this, SPenLauncherActivity.class);
			intent.putExtra("current_spen_orientation", book.orientation);
			intent.putExtra("current_spen_width", width);
			intent.putExtra("current_spen_height", height);
			intent.putExtra("current_spen_background", path);
			startActivity(intent);
		} else if (Util.getFreeSpace(dir.getAbsolutePath()) <= 0) {
			toastMessage("存储空间不足，请清理后再试。");
		} else {
			toastMessage("调用S-Pen出现异常");
		}
	}

	/**
	 * action 0 saves the screenshot to the gallery, 1 and 2 share it to WeChat
	 * (2 to the timeline), 3 shares it through the system chooser
	 */
	private void takeScreenShot(int action) {
		// Saving first writes the JPEG under BASE_PATH/screenshots; only when that succeeds is a
		// media-store entry created and written again at quality 90.
		if (action == 0) {
			File dir = new File(Constant.BASE_PATH + File.separator + "screenshots");
			if (!dir.exists()) {
				dir.mkdir();
			}

			String chapterName = Util.getCurrentBook().contents.get(Util.getCurrentBookChapterId()).meta.contentTitle;
			String newName = System.currentTimeMillis() + ".jpg";
			if (!TextUtils.isEmpty(chapterName)) {
				newName = chapterName + "_" + newName;
			}
			String path = dir.getAbsolutePath() + File.separator + newName;

			Bitmap shot = Util.takeScreenShot(this);
			boolean bSaveSuccess = Util.saveBitmapToFile(shot, path);
			if (bSaveSuccess) {
				ContentValues values = new ContentValues();
				values.put("description", "screenshot");
				values.put("mime_type", "image/jpeg");
				values.put("_display_name", newName);

				try {
					// The media store names the gallery's file itself (it refuses _data since
					// Android 10), so the JPEG is written through the Uri it returns.
					Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					if (uri != null) {
						OutputStream out = getContentResolver().openOutputStream(uri);
						shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
						// The toast shows the saved path with the SD card prefix removed.
						Util.toastLongMessage("截图已保存到 " + path.replaceAll(Util.getSDCardPath(), ""));
					} else {
						toastMessage("保存页面失败");
					}
				} catch (Exception e) {
					if (Util.getFreeSpace(dir.getAbsolutePath()) <= 0) {
						toastMessage("存储空间不足，请清理后再试。");
					} else {
						toastMessage("保存页面失败");
					}
				}
			} else if (Util.getFreeSpace(dir.getAbsolutePath()) <= 0) {
				toastMessage("存储空间不足，请清理后再试。");
			} else {
				toastMessage("保存页面失败");
			}
		} else {
			// Shares go through a file named by the current time under ROOT_PATH, which must exist
			// and be non-empty before dispatching to WeChat or the chooser.
			String name = Constant.ROOT_PATH + System.currentTimeMillis() + ".jpg";
			boolean bSaveSuccess = Util.saveBitmapToFile(Util.takeScreenShot(this), name);
			if (bSaveSuccess) {
				File file = new File(name);
				if (file.exists() && file.length() > 0) {
					switch (action) {
					case 1:
					case 2:
						if (checkShareToWeiXin(action)) {
							shareToWeiXin(file, action == 2);
						}
						break;

					case 3:
						shareThroughChooser(file);
						break;

					default:
						break;
					}
				} else {
					toastMessage("分享页面失败");
				}
			} else {
				if (Util.getFreeSpace(Constant.ROOT_PATH) <= 0) {
					toastMessage("存储空间不足，请清理后再试。");
				}
				toastMessage("分享页面失败");
			}
		}
	}

	/**
	 * Removes the dialog so it is rebuilt next time, returns RESULT_OK with the book identity to
	 * the caller and ends this reader.
	 */
	private void buyFullBook() {
		removeDialog(DIALOG_BUY_FULL_BOOK);

		Intent intent = new Intent();
		intent.putExtra("current_book_style", mBookStyle);
		intent.putExtra("current_book_itemid", mItemId);
		intent.putExtra("current_book_magazineid", mMagazineId);
		intent.putExtra("current_book_title", mBookTitle);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Used only for postDelayed; built on the main thread, so delayed share and S-Pen work runs
	 * there.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message message) {

		}

	};

	/**
	 * Focuses the shown page of the chapter at position and unfocuses its neighbours. Positions
	 * without a fragment, such as -1, do nothing.
	 */
	private void setFocusIfNeed(int position, boolean isPage) {
		setFocus(position, true, isPage);
		setFocus(position - 1, false, isPage);
		setFocus(position + 1, false, isPage);
	}

	/**
	 * Affects only chapters that page with a DirectionalViewPager; scroll chapters are handled
	 * through BigPageCache elsewhere. isPage additionally hides that page's media controller.
	 */
	private void setFocus(int position, boolean focus, boolean isPage) {
		ArrayListFragment fragment = fragmentMap.get(String.valueOf(position));

		if (fragment != null) {
			View root = fragment.getView();
			if (root != null) {

				View view = ((FrameLayout) root).getChildAt(0);
				if (view != null && view instanceof DirectionalViewPager) {
					DirectionalViewPager pager = (DirectionalViewPager) view;

					DirectionalPagerAdapter adapter = (DirectionalPagerAdapter) pager.getAdapter();
					PageModule page = adapter.getPage(adapter.getCurrentPosition());
					if (page != null) {
						page.onFocusChanged(focus);

						if (isPage) {
                            page.hideCustomMediaController();
                        }
					}
				}
			}
		}
	}

	/**
	 * Action 1 needs only an installed client. Action 2 also needs getWXAppSupportAPI to reach
	 * TIMELINE_SUPPORTED_VERSION. Any refusal shows a toast and returns false.
	 */
	private boolean checkShareToWeiXin(int action) {
		if (mApi.isWXAppInstalled()) {
			if (action == 1) {
				return true;
			}

			// sharing to the timeline needs a newer WeChat client
			if (action == 2 && mApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
				return true;
			}

			Util.toastLongMessage("当前版本的微信朋友圈不支持分享,请您升级微信.");
		} else {
			Util.toastLongMessage("暂时不能分享,请您安装微信客户端.");
		}

		return false;
	}

	/**
	 * Builds a webpage message with the book title and a description from the share content and
	 * app name, and a 90 by 90 thumbnail scaled from the saved file. The full bitmap is recycled
	 * once scaled. Failures are only logged.
	 */
	private void shareToWeiXin(File file, boolean shareToFriendCircle) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://download.example/app";

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mBookTitle;
			msg.description = (TextUtils.isEmpty(mShareContent) ? "" : mShareContent + "，") + "来自"
					+ getResources().getString(Util.getResourceString(mContext, "app_name")) + "，下载地址: " + "http://download.example/app";

			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
			bmp.recycle();
			msg.thumbData = ApiUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = ApiUtil.buildTransaction("webpage");
			req.message = msg;
			// 1: timeline, 0: chat session
			req.scene = shareToFriendCircle ? 1 : 0;
			mApi.sendReq(req);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	private void toastMessage(String message) {
		Util.toastMessage(message);
	}

	/**
	 * Acts only when downloading is on, and then needs sInstance with its download button looked
	 * up by init.
	 */
	public static void setBtnDownloadLayout(int visibility) {
		if (isPageDownload) {
			sInstance.mBtnDownloadPage.setVisibility(visibility);
		}
	}

	public static void setBtnDownloadListener(View.OnClickListener listener) {
		if (isPageDownload) {
			sInstance.mBtnDownloadPage.setOnClickListener(listener);
		}
	}

	/**
	 * When the area is shown, the current chapter's title chooses between the titled background
	 * with visible text and the plain background with the title hidden and emptied.
	 */
	public static void setBgDownloadLayout(int visibility) {
		if (isPageDownload) {
			sInstance.mProgressBarRL.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				String title = Util.getCurrentBook().contents.get(Util.getCurrentBookChapterId()).meta.contentTitle;

				if (!TextUtils.isEmpty(title)) {
					sInstance.mProgressBarRL.setBackgroundResource(Util.getResourceValueByName(mContext, "btn_layoutdownload_bg2", "drawable"));

					sInstance.mTvContentTitle.setVisibility(View.VISIBLE);
					sInstance.mTvContentTitle.setText(title);
				} else {
					sInstance.mProgressBarRL.setBackgroundResource(Util.getResourceValueByName(mContext, "btn_layoutdownload_bg", "drawable"));

					sInstance.mTvContentTitle.setVisibility(View.GONE);
					sInstance.mTvContentTitle.setText("");
				}
			}
		}
	}

	/**
	 * Forwards progress and the rotate flag to the circular bar, only while downloading is on.
	 */
	public static void setBgDownloadProgress(int progress, boolean rotate) {
		if (isPageDownload) {
			sInstance.mProgressBar.setMyProgress(progress, rotate);
		}
	}

	public static void setBgDownloadLayoutText(String text) {
	}
}
