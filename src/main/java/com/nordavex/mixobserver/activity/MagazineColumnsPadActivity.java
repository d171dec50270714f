/*
 * Shows a publication's chapters as one horizontal row of cover images and hands the reader's
 * choice back to the calling page activity as a result. onCreate reads the book id, starting
 * chapter and S Pen flag from the intent, then runs init, findView, setAdapter and setListener.
 * Each of these steps uses views or state that an earlier one set up. setAdapter builds three
 * parallel lists indexed by grid position: chapter indices in contentPages, titles, and cover
 * paths in bitmapPaths. The adapter and click handlers read these lists. The seek bar and the
 * scroll view track each other through the cover width, and each button or cover tap ends the
 * activity, most of them after setting a result intent that tells the caller what to do next.
 */
package com.nordavex.mixobserver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.analytics.MCIAnalyticsDataInterface;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.ui.ColumnsHorizontalScrollView;
import com.nordavex.mixobserver.util.SPenUtils;
import com.nordavex.mixobserver.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MagazineColumnsPadActivity extends Activity {
    
    private PublicationEntity book;
    private ColumnsHorizontalScrollView mHorizontalScrollView;
    private GridView mGridView;
    private GridViewAdapter mChapterAdapter;
    /**
     * Starts as the chapter index from the intent. setAdapter turns it into a grid position, and
     * selection and clicks keep it as one.
     */
    private int lastPosition;
    /**
     * True when the S Pen opened this screen. It makes the S Pen button blink and keeps the bottom
     * catalog hidden.
     */
    private boolean isSpenTrigger = false;
    
    private String categoryName;
    private SeekBar mSeekBar;
    private RelativeLayout mReturnArea;
    private View mToHomeButton;
    private View mButtonSPen;
    /**
     * File URIs of the cover images, one per grid position. The adapter's count comes from this
     * list's size.
     */
    protected ArrayList<String> bitmapPaths = new ArrayList<String>();
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    private View mButtonShare;
    private View mCatalogBottom;
    private Animation mCatalogOutAnimation;
    private View mTopBar;
    
    /**
     * Set from the book's orientation. In landscape, cover height and width swap roles as column
     * width and row height.
     */
    private boolean isLandscapeMode = false;
    /**
     * Chapter index for each grid position, leaving out chapters marked as in the catalog. For
     * example, [0, 2, 5] means the second cover opens chapter 2.
     */
    private ArrayList<Integer> contentPages = new ArrayList<Integer>();
    /**
     * Cover size in pixels, taken from dimension resources and scaled by density in setAdapter.
     */
    private int mCoverWidth, mCoverHeight;
    private DisplayMetrics mMetrics;
    
    /**
     * Points at the latest created instance. onDestroy clears it only if it still points at this
     * one.
     */
    public static MagazineColumnsPadActivity sInstance;

    /**
     * Values sent back in the "action" extra of a share result for the caller to act on.
     */
    public static final int ACTION_SAVE_SCREENSHOTS = 0;
    public static final int ACTION_SHARE_TO_FRIEND = 1;
    public static final int ACTION_SHARE_TO_FRIEND_CIRCLE = 2;
    public static final int ACTION_SHARE_MORE = 3;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Any exception during setup is logged and swallowed, leaving the activity open with
        // whatever views were already set up.
        try{
            // Returns before any state or layout is set when the application reports itself dead.
            if(Util.checkAppDead(this))
                return;
            sInstance = this;
            
            // Covers are decoded at the target size in RGB_565 and kept only in the memory cache.
            // Missing or failed images get the default cover drawable, and a 0 ms fade-in shows
            // covers at once.
            options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(Util.getResourceValueByName(this, "columns_default", "drawable"))
            .showImageOnFail(Util.getResourceValueByName(this, "columns_default", "drawable"))
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .displayer(new FadeInBitmapDisplayer(0))
            .build();
            categoryName = getIntent().getStringExtra("current_category_name");
            if(categoryName == null)
                categoryName = "";
            // If no book is found for the id, no orientation is requested and setAdapter adds no
            // covers.
            String bookid = getIntent().getStringExtra("current_book_id");
            book = Util.getBookEntity(bookid);
            if(book != null){
                if("landscape".equals(book.orientation))
                {
                    isLandscapeMode = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // A known book's title replaces the category name from the intent.
                categoryName = book.title;
            }
            // A chapter index, not yet a grid position. setAdapter remaps it.
            lastPosition = getIntent().getIntExtra("current_chapter", 0);
            
            isSpenTrigger = getIntent().getBooleanExtra("spen_trigger", false);
    		
    		setContentView(Util.getResourceValueByName(this, "magazine_columns_layout_pad", "layout"));
    		
    		mMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    		
    		// Order matters. findView reads the mTopBar that init sets, setAdapter needs the grid
    		// and seek bar from findView, and setListener attaches to all of them.
    		init();
            findView();
            setAdapter();
            setListener();
            
            // Records the time reading in this screen started, for analytics.
            MixPlayerApplication.getInstance().contentReadUserStartTime = MCIAnalyticsDataInterface.getInstance().getActionTime();
            
        }catch(Exception e){
            Util.printExceptionInfo(e);
        }
        
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.useDefaultSystemSetting(this);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        MixPlayerApplication.getInstance().hasShowColumnActivity = false;
        // Another instance may have replaced sInstance since, so it is cleared only while it still
        // refers to this one.
        if(sInstance == this)
            sInstance = null;
    }
	
	private void init() {
		mTopBar = findViewById(Util.getResourceId(this, "topbar"));
        // Slide-out for the bottom catalog. Fill-after keeps it hidden, and the end of this
        // animation, not the tap, is what finishes the activity.
        mCatalogOutAnimation = AnimationUtils.loadAnimation(this, Util.getResourceAnimation(this,"push_down_out"));
        mCatalogOutAnimation.setFillAfter(true);
        mCatalogOutAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MixPlayerApplication.getInstance().hasShowColumnActivity = false;
                finish();
            }
            
        });
    }


	
	private void findView() {
		try{
		    mReturnArea = (RelativeLayout)findViewById(Util.getResourceValueByName(this,"return_area", "id"));
            // The home button is looked up inside the top bar, so init must have set mTopBar
            // first.
            mToHomeButton = mTopBar.findViewById(Util.getResourceValueByName(this,"to_home", "id"));
            mSeekBar = (SeekBar)findViewById(Util.getResourceValueByName(this,"mySeek", "id"));
            mHorizontalScrollView = (ColumnsHorizontalScrollView)findViewById(Util.getResourceValueByName(this,"columns_scrollview", "id"));
            mGridView = (GridView)findViewById(Util.getResourceValueByName(this,"columns_gridview", "id"));
            mButtonSPen = mTopBar.findViewById(Util.getResourceId(this, "btn_spen"));
            if(mButtonSPen != null){
                // Without S Pen support the button is hidden and gets no listener.
                if(!SPenUtils.isSPenEnable()){
                    mButtonSPen.setVisibility(View.GONE);
                }else{
                    if(isSpenTrigger){
                        // Fades from full to zero alpha in 500 ms passes. Four reversing repeats
                        // make five passes over 2.5 s, after which the view shows normally again
                        // because fill-after is not set.
                        Animation anim_fade_out = new AlphaAnimation(1.0f, 0.0f);
                        anim_fade_out.setDuration(500);
                        anim_fade_out.setInterpolator(new LinearInterpolator());
                        anim_fade_out.setRepeatCount(4);
                        anim_fade_out.setRepeatMode(Animation.REVERSE);
                        mButtonSPen.startAnimation(anim_fade_out);
                    }
                    
                    mButtonSPen.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // Hands the S Pen request back to the caller as an OK result with the
                            // spen extra.
                            Intent intent = new Intent(MagazineColumnsPadActivity.this, MagazineContentPageActivity.class);
                            intent.putExtra("spen", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        
                    });
                }
            }
            mButtonShare = mTopBar.findViewById(Util.getResourceId(this, "btn_share"));
            if(mButtonShare != null){
                mButtonShare.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        PopupMenu menu = new PopupMenu(MagazineColumnsPadActivity.this, v);
                        menu.inflate(Util.getResourceMenu(MagazineColumnsPadActivity.this, "share_menu"));
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Only the menu item named more maps to an action. Any other item
                                // leaves action at -1, and the click is reported as unhandled.
                                int action = -1;
                                int item_id = item.getItemId();
                                if(item_id == Util.getResourceId(MagazineColumnsPadActivity.this, "more")){
                                    action = ACTION_SHARE_MORE;
                                }
                                
                                if(action != -1)
                                {
                                    sharePage(action);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        menu.show();
                    }
                    
                });
            }
            // Save asks the caller to store screenshots through the same result path as sharing.
            View save = mTopBar.findViewById(Util.getResourceId(this, "btn_save"));
            if(save != null)
                save.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        sharePage(ACTION_SAVE_SCREENSHOTS);
                    }
                    
                });
            
            mCatalogBottom = findViewById(Util.getResourceId(this, "catalog_bottom"));
            // When the S Pen opened this screen the bottom catalog is hidden. Otherwise it slides
            // in together with the top bar.
            if(isSpenTrigger){
                mCatalogBottom.setVisibility(View.GONE);
            }else{
                mCatalogBottom.startAnimation(AnimationUtils.loadAnimation(this, Util.getResourceAnimation(this,"push_down_in")));
            }
            mTopBar.startAnimation(AnimationUtils.loadAnimation(this, Util.getResourceAnimation(this,"push_up_in")));
		}catch(Exception e){
            Util.printExceptionInfo(e);
        }

	}
	
	private void setAdapter() {
	    ArrayList< String> chapterResources=new ArrayList<String>();
        ArrayList<String> titles=new ArrayList<String>();
        try{
            
            if(book != null){
                // Loops over min(total content count, book.contents.size()) chapters, looking each
                // one up through Util.getChapterId.
                int chapterLength = Util.getCurrentBookTotalContent();
                for(int i=0; i<chapterLength && i < book.contents.size(); i++) {
                    ContentEntity content = book.contents.get(Util.getChapterId(i));
                    // Chapters whose meta marks inCatalog as yes get no cover and no grid
                    // position.
                    if("yes".equals(content.meta.inCatalog))
                        continue;
                    contentPages.add(i);
                    // Titles are read through Util.getCurrentBook. A null title becomes an empty
                    // string, so titles stays parallel to contentPages.
                    if(Util.getCurrentBook().contents.get(Util.getChapterId(i)).meta.contentTitle==null){
                        titles.add("");
                    }else{
                        titles.add(Util.getCurrentBook().contents.get(Util.getChapterId(i)).meta.contentTitle);
                    }
                    // Cover choice goes coverPicture, then indexPicture, then the first layout's
                    // resource, each under Constant.ROOT_PATH.
                    if(!TextUtils.isEmpty(content.meta.coverPicture))
                    {
                        chapterResources.add(Constant.ROOT_PATH+content.meta.coverPicture);
                    }else if(!TextUtils.isEmpty(content.meta.indexPicture))
                    {
                        chapterResources.add(Constant.ROOT_PATH+content.meta.indexPicture);
                    } else {
                        chapterResources.add(Constant.ROOT_PATH+content.layouts.get(0).resource);
                    }
                }
                // map the chapter index to its position among the listed entries
                for(int i=0; i < contentPages.size(); i++)
                {
                    // Maps the chapter index passed in as "current_chapter" to a grid position.
                    // With contentPages [0, 2, 5] and lastPosition 2, the exact match gives 1.
                    // With lastPosition 3, chapter 5 is the first one past it, so the position
                    // becomes 1, the nearest listed chapter before it. If every listed chapter is
                    // below lastPosition, the last entry is taken.
                    if(contentPages.get(i) == lastPosition)
                    {
                        lastPosition = i;
                        break;
                    } else if(contentPages.get(i) < lastPosition)
                    {
                        if(i == contentPages.size() - 1)
                            lastPosition = i;
                        continue;
                    } else {
                        if(i > 0)
                            lastPosition = i - 1;
                        else
                            lastPosition = 0;
                        break;
                    }
                }
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The dimension's pixel size is multiplied again by density. For example, 150 px
                // at density 2.0 gives 300.
                mCoverWidth = (int) (getResources().getDimensionPixelSize(Util.getResourceDimen(this, isLandscapeMode?"content_cover_width":"content_cover_width_portrait")) * dm.density);
                mCoverHeight = (int) (getResources().getDimensionPixelSize(Util.getResourceDimen(this, isLandscapeMode?"content_cover_height":"content_cover_height_portrait")) * dm.density);
                // One row of covers: the grid is the cover count times the column size wide, and
                // numColumns equals the count. For example, 6 covers of 300 px give 1800 px.
                // Landscape uses the cover height as the column width.
                mGridView.setLayoutParams(new LinearLayout.LayoutParams(isLandscapeMode?(mCoverHeight * contentPages.size()):mCoverWidth * contentPages.size(), LinearLayout.LayoutParams.MATCH_PARENT));
                mGridView.setColumnWidth(isLandscapeMode?mCoverHeight:mCoverWidth);
                mGridView.setNumColumns(contentPages.size());
                // The seek bar's positions are the covers, the last one the last cover.
                mSeekBar.setMax(contentPages.size() - 1);
                // The scroll view gets the column width and the starting grid position found by
                // the remap above.
                mHorizontalScrollView.setScrollWidth(isLandscapeMode?mCoverHeight:mCoverWidth);
                mHorizontalScrollView.setScrollPosition(lastPosition);
                // The adapter highlights the cover at lastPosition, which is now a grid position.
                mChapterAdapter = new GridViewAdapter(this,titles.toArray(new String[]{}),book,lastPosition);
                // addBitmaps appends to bitmapPaths, and that list sets the adapter's count.
                mChapterAdapter.addBitmaps(chapterResources.toArray(new String[]{}));
                mGridView.setAdapter(mChapterAdapter);
                mChapterAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            Util.printExceptionInfo(e);
        }
	}
	
	private void setListener() {
		mToHomeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // For the two APK types named here the caller gets RESULT_FIRST_USER. For others
                // no result is set before finishing.
                if (Constant.APK_TYPE.compareToIgnoreCase("BOOKSHELF") == 0 || Constant.APK_TYPE.compareToIgnoreCase("IPSVIEWER") == 0)
                {
                    Intent intent = new Intent(MagazineColumnsPadActivity.this, MagazineContentPageActivity.class);
                    setResult(RESULT_FIRST_USER, intent);
                }
                finish();
            }
		    
		});
		mReturnArea.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                    // hasStarted keeps repeated taps from restarting the slide-out. Finishing
                    // happens when mCatalogOutAnimation ends.
                    if(!mCatalogOutAnimation.hasStarted()) {
                        mCatalogBottom.startAnimation(mCatalogOutAnimation);

                        Animation topbarOut = AnimationUtils.loadAnimation(MagazineColumnsPadActivity.this, Util.getResourceAnimation(MagazineColumnsPadActivity.this,"push_up_out"));
                        topbarOut.setFillAfter(true);
                        mTopBar.startAnimation(topbarOut);
                    }
            }
		    
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the scroll state is false, the scroll listener below stops pushing
                // positions into the bar, so a drag is not overwritten.
                mHorizontalScrollView.setScrollState(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scrolls to progress times the first cover's width. For example, progress 3 with
                // 300 px covers goes to x 900.
                mHorizontalScrollView.scrollTo(seekBar.getProgress() * mGridView.getChildAt(0).getWidth(), 0);
            }});

		mHorizontalScrollView.setScrollListener(new ColumnsHorizontalScrollView.ScrollViewListener() {
            
            @Override
            public void onScrollChanged(ColumnsHorizontalScrollView scrollView, int l, int t,
                    int oldl, int oldt) {
                // Integer division gives the cover at the left edge. For example, l 950 with 300
                // px covers gives position 3.
                int position = l / mGridView.getChildAt(0).getWidth();
                if(mHorizontalScrollView.getScrollState())
                    mSeekBar.setProgress(position);
            }
        });
		
		mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position,
					long id) {
				lastPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastPosition = position;
                MixPlayerApplication.getInstance().hasShowColumnActivity = false;
                // The grid position is turned back into a chapter index through contentPages
                // before it is returned.
                enterPage(contentPages.get(position),0);
                Util.catalogClickLog(contentPages.get(position));
            }
		});
	}

	/**
	 * Returns the chosen chapter and the book's id, orientation and size as an OK result, then
	 * finishes.
	 */
	private void enterPage(int currentChapter,int flip) {
        try{
            Intent intent = new Intent(MagazineColumnsPadActivity.this,MagazineContentPageActivity.class);
            intent.putExtra("current_chapter", currentChapter);
            intent.putExtra("current_book_orientation", book.orientation);
            intent.putExtra("current_book_width", book.width);
            intent.putExtra("current_book_height", book.height);
            intent.putExtra("current_book_id", book.book_id);
            intent.putExtra("current_distance", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            setResult(RESULT_OK, intent);
            finish();
        }catch(Exception e){
            Util.printExceptionInfo(e);
        }
	}
	
	   @Override
	   public boolean onKeyDown ( int keyCode, KeyEvent event ) {
	        if ( keyCode == KeyEvent.KEYCODE_BACK) {
	            // Back clears the flag and takes the default handling. Every other key is consumed
	            // and does nothing.
	            MixPlayerApplication.getInstance().hasShowColumnActivity = false;
	            return super.onKeyDown ( keyCode, event );
	        }
	        return true;
	    }
	/**
	 * Adapter over bitmapPaths and mContentTitles, both indexed by grid position.
	 */
	class GridViewAdapter extends BaseAdapter{

		protected Context mContext;
		private String[] mContentTitles;
		private int mCurrentContentIndex;
		private ViewHolder holder;
		
		public GridViewAdapter(Context context,String[] contentTitles, PublicationEntity book,int currentContentIndex) {
			super();
			this.mContext = context;
			this.mContentTitles = contentTitles;
			this.mCurrentContentIndex = currentContentIndex;
		}

		@Override
		public int getCount() {
			return bitmapPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
            try{
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(Util.getResourceLayout(mContext,"columns_covers_list_pad_portrait"), null);
                    holder = new ViewHolder();
                    holder.image = (ImageView)convertView.findViewById(Util.getResourceValueByName(mContext,"content_image", "id"));
                    holder.mPage = (TextView)convertView.findViewById(Util.getResourceId(mContext, "content_page"));
                    holder.mColumnTitle = (TextView)convertView.findViewById(Util.getResourceValueByName(mContext,"content_title", "id"));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Row height is the cover width in landscape and the cover height in portrait, the
                // opposite of the column width set in setAdapter.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, isLandscapeMode?mCoverWidth:mCoverHeight));
                // Highlights the cover that was current when the screen opened.
                if(mCurrentContentIndex == position){
                    convertView.setBackgroundDrawable(new ColorDrawable(0xFF33B5E5));
                }
                // Loads the cover asynchronously with the shared options. resetViewBeforeLoading
                // clears a recycled image first.
                imageLoader.displayImage(bitmapPaths.get(position), holder.image,options);
                // The page label counts from 1. For example, position 0 of 12 titles shows 1/12.
                holder.mPage.setText((position+1)+"/"+mContentTitles.length);
                holder.mColumnTitle.setText(mContentTitles[position]);
            }catch(Exception e){
                Util.printExceptionInfo(e);
            }
			return convertView;
		}
		
		 public void addBitmaps(String[] arguments) {
	            for(int i=0,size=arguments.length;i<size;i++)
	            {
	                bitmapPaths.add("file://"+arguments[i]);
	            }
	        }
		
	}
	
	/**
	 * Holds a cover view's children so recycled views skip findViewById.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView mPage;
		TextView mColumnTitle;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Reapplies the system settings helper and the analytics resume hook each time the screen
        // returns.
        Util.useDefaultSystemSetting(this);
        Util.AMAgentOnResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Util.AMAgentOnPause(this);
	}
	
	private void sharePage(int action)
	{
	    // Share and save both end here: the caller gets an OK result with share set and the action
	    // code.
	    Intent intent = new Intent(MagazineColumnsPadActivity.this,MagazineContentPageActivity.class);
        intent.putExtra("share", true);
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
        finish();
	}
}
