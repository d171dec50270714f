/*
 * Builds the view for one chapter of the current book, shown as one page of an outer horizontal
 * content pager. onCreateView picks one of two layouts: a vertical DirectionalViewPager, or a
 * CustomScrollView that stacks the chapter's cached pages from BigPageCache in a RelativeLayout.
 * Both paths record each chapter's vertical offset in PlayerHelper. When the chapter is the
 * pager's current item, they also move the MagazineContentPageActivity overlays with it. The
 * static fields that newInstance sets are shared by every instance, so newInstance must run before
 * a view is created, and the most recent call's context, pager and listener apply to all
 * fragments.
 */
package com.nordavex.mixobserver.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.helper.PlayerHelper;
import com.nordavex.mixobserver.ui.CustomScrollView;
import com.nordavex.mixobserver.ui.CustomViewPager;
import com.nordavex.mixobserver.ui.DirectionalPagerAdapter;
import com.nordavex.mixobserver.ui.DirectionalViewPager;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

public class ArrayListFragment extends Fragment {
    private int mNum;
    /**
     * Static, so each newInstance call replaces the value seen by every existing instance.
     */
    private static CustomViewPager mContentViewPager;
    private static GotoPageListener mGotoPageListener;
    private static Context mContext;
    private DirectionalViewPager mDirectionalViewPager;
    private DirectionalPagerAdapter mAdapter;
    /**
     * Set by onScrollFinished and cleared once a scroll lands exactly on a page boundary; while it
     * is true, scroll events also re-check which page has focus.
     */
    private boolean pageChanged = false;

    /**
     * Stores the collaborators statically and passes only the chapter number through the arguments
     * Bundle, under the key "num".
     */
    public static Fragment newInstance(Context context, int num, CustomViewPager contentViewPager, GotoPageListener gotoPageListener) {
        mContentViewPager = contentViewPager;
        mGotoPageListener = gotoPageListener;
        mContext = context;
        ArrayListFragment f = new ArrayListFragment();
        try {
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
        } catch (Exception e) {
            Util.printExceptionInfo(e);
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fragment shows chapter number 1.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int currentContent = Util.getChapterId(mNum);
        // An out-of-range chapter index falls back to content 0 instead of failing in the lookups
        // below.
        if (currentContent < 0 || currentContent > Util.getCurrentBook().contents.size() - 1) {
            currentContent = 0;
        }
        CustomScrollView scroll = null;
        try {
            boolean isFlowing = false;
            // The chapter is flowing only if its meta value is "yes", in any case; a null value
            // means not flowing.
            if (Util.getCurrentBook().contents.get(currentContent).meta.flowing != null && "yes".compareToIgnoreCase(Util.getCurrentBook().contents.get(currentContent).meta.flowing) == 0) {
                isFlowing = true;
            }
            int count = Util.getCurrentBook().contents.get(currentContent).layouts.size();
            // For example, three layouts in a chapter that is not flowing give a vertical pager,
            // while two layouts, or a flowing chapter, give the scroll view.
            if (count>2 && !isFlowing) {
                return useViewPager(currentContent, count);
            }
            PlayerHelper.getInstance().putCache(mContext, mNum, mGotoPageListener);
            PlayerHelper.getInstance().setLastScrollY(mNum, 0);
            scroll = new CustomScrollView(container.getContext(), isFlowing);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setVerticalScrollBarEnabled(true);
            scroll.setFillViewport(true);
            scroll.setFadingEdgeLength(0);
            RelativeLayout ll = new RelativeLayout(container.getContext());
            ll.setScrollContainer(true);
            ll.setVerticalScrollBarEnabled(true);

            // Keep filling the cache until the pages of this chapter are available
            PageModule[] pages = BigPageCache.getInstance().get(mNum);
            // Calls putCache again each time the cache still has no pages for mNum, and proceeds
            // only once get returns an array.
            while (pages == null) {
                PlayerHelper.getInstance().putCache(mContext, mNum, mGotoPageListener);
                pages = BigPageCache.getInstance().get(mNum);
            }

            RelativeLayout.LayoutParams[] lps = new RelativeLayout.LayoutParams[pages.length];
            int current = 0;
            for (int i = 0; i < pages.length; i++) {

                // Fall back to the first content when the content index is out of range
                current = currentContent;
                while (current < 0 || current >= Util.getCurrentBook().contents.size()) {
                    mNum--;
                    if (mNum < 0) {
                        current = 0;
                        break;
                    }
                    current = currentContent;
                }
                // The page index doubles as the layout index, clamped to the last layout; with
                // four pages and three layouts, page 3 takes the size of layout 2.
                int layoutId = i;
                if (layoutId < 0 || layoutId >= Util.getCurrentBook().contents.get(current).layouts.size()) {
                    layoutId = (Util.getCurrentBook().contents.get(current).layouts.size() - 1);
                    if (layoutId < 0) {
                        layoutId = 0;
                    }
                }

                // Sizes are parsed from strings and scaled by Util.scaleH; a parse failure lands
                // in the outer catch, and the scroll view is returned with no content added.
                lps[i] = new RelativeLayout.LayoutParams(Util.scaleH(Float.parseFloat(Util.getCurrentBook().contents.get(current).layouts.get(layoutId).width)),
                        Util.scaleH(Float.parseFloat(Util.getCurrentBook().contents.get(current).layouts.get(layoutId).height)));
                if (i > 0) {
                    // Page i gets id i + 1 below, so id i is the previous page, and the pages
                    // stack top to bottom.
                    lps[i].addRule(RelativeLayout.BELOW, i);
                }
                if (pages[i] != null) {
                    // A cached page may still be attached to a layout built earlier; adding a view
                    // that already has a parent throws, so it is detached first.
                    if (pages[i].getParent() != null)
                        ((ViewGroup) pages[i].getParent()).removeView(pages[i]);
                    pages[i].setId(i + 1);
                    ll.addView(pages[i], lps[i]);
                }
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            View dummy = new View(container.getContext());
            ll.addView(dummy, lp);

            scroll.addView(ll);
            scroll.setScrollListener(new CustomScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                    try {
                        if (y != oldy) {
                            PlayerHelper.getInstance().setLastScrollY(mNum, y);
                            // Focus is re-checked only after a drag has ended on another page, and
                            // only for the chapter the content pager is showing.
                            if (pageChanged && mNum == mContentViewPager.getCurrentItem()) {
                                PlayerHelper.getInstance().checkFocus(mNum, PlayerHelper.getInstance().getLastScrollY(mNum));
                            }
                            // The shown chapter's overlays move with its pages.
                            if (mNum == mContentViewPager.getCurrentItem()) {
                                MagazineContentPageActivity.scrollOverlays(mNum, y, 0);
                            }
                            // For instance, a y equal to two content heights is a page boundary,
                            // so the pending page change is settled.
                            if (y%Constant.CONTENT_H==0) {
                                pageChanged = false;
                            }
                        }
                    } catch (Exception e) {
                        Util.printExceptionInfo(e);
                    }
                }

                @Override
                public void onScrollFinished(boolean pageChanged) {
                    // The parameter shadows the field, hence the qualified name.
                    ArrayListFragment.this.pageChanged = pageChanged;
                    // A drag that ends on another page sends no more scroll events: its page gains
                    // the focus now.
                    if (pageChanged && mNum == mContentViewPager.getCurrentItem()) {
                        PlayerHelper.getInstance().checkFocus(mNum, PlayerHelper.getInstance().getLastScrollY(mNum));
                    }

                }
            });
            // The book's current chapter gives focus to its top page (offset 0) as soon as its
            // view is built.
            if(Util.getCurrentBookChapterId()==mNum) 
                PlayerHelper.getInstance().checkFocus(mNum, 0);
            
                    
        } catch (Exception ee) {
            Util.printExceptionInfo(ee);
        }

        // Null if an exception occurred before the scroll view was created.
        return scroll;
    }

    private View useViewPager(int currentContent, int count) {
        // The pager is kept across onCreateView calls, but a fresh adapter is set each time.
        if (mDirectionalViewPager == null) {
            mDirectionalViewPager = new DirectionalViewPager(mContext);
        }
        
        mAdapter = new DirectionalPagerAdapter(mContext, mGotoPageListener, currentContent, count);
        mDirectionalViewPager.setAdapter(mAdapter);
        // vertical paging
        mDirectionalViewPager.setOrientation(DirectionalViewPager.VERTICAL);
        mDirectionalViewPager.setOnPageChangeListener(mOnPageChangeListener);
        return mDirectionalViewPager;
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last selected page, starting at 0; it is used to take focus from the previous page.
        private int mPosition = 0;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // As a scrolled chapter does: the page position is kept, and the overlays move with it.
            int y = position * Constant.CONTENT_H + positionOffsetPixels;
            PlayerHelper.getInstance().setLastScrollY(mNum, y);
            if (mNum == mContentViewPager.getCurrentItem()) {
                MagazineContentPageActivity.scrollOverlays(mNum, y, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The new page gains focus; the previously selected page loses it, with the extra true
            // flag, only when the position actually changed.
            mAdapter.setCurrentPosition(position);
            PageModule page = mAdapter.getPage(position);
            if (page!=null)
                page.onFocusChanged(true);
            if (mPosition!=position) {
                PageModule prevPage = mAdapter.getPage(mPosition);
                if (prevPage!=null)
                    prevPage.onFocusChanged(false, true);
                mPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
