/*
 * Supplies one chapter's pages to a DirectionalViewPager, building a PageModule per position on
 * demand and forgetting it when the pager destroys it. mPages maps positions to the pages the
 * pager currently holds.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.util.Util;

/**
 * The pages of one chapter (content index) for a DirectionalViewPager: a PageModule per layout,
 * built when the pager asks for it. The current position is the page the pager shows.
 */
public class DirectionalPagerAdapter extends PagerAdapter {
	private final Context mContext;
	private final GotoPageListener mGotoPageListener;
	private final int mContent;
	private final int mCount;
	/**
	 * Filled by instantiateItem and emptied by destroyItem, so it only holds the pager's live
	 * pages.
	 */
	private final SparseArray<PageModule> mPages = new SparseArray<PageModule>();
	private int mCurrentPosition;

	public DirectionalPagerAdapter(Context context, GotoPageListener listener, int content, int count) {
		mContext = context;
		mGotoPageListener = listener;
		mContent = content;
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageModule page = new PageModule(mContext, mContent, position, mGotoPageListener);
		// Each new page is queued with the download manager before it joins the container.
		DownloadManager.getInstance().addListenerQueue(page);
		container.addView(page);
		mPages.put(position, page);
		// As a scrolled chapter's first check: the shown page of the book's current chapter has the focus.
		if (position == mCurrentPosition && Util.getCurrentBookChapterId() == mContent) {
			page.onFocusChanged(true);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mPages.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The page built for this position, or null when the pager does not hold it. */
	public PageModule getPage(int position) {
		return mPages.get(position);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * Only records the position; it must be set before the pager instantiates that page for
	 * instantiateItem to give it focus.
	 */
	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
	}
}
