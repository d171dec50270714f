/*
 * Keeps one StateView per resource id and fills it with an ImageView for each distinct image and
 * rectangle added. addStateView scales the book rectangle to the screen unless told otherwise and
 * skips a repeat of the same image at the same rectangle. clear recycles every decoded bitmap and
 * forgets all views.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The views of an object's states: one StateView per state id, holding an image of each resource
 * of that state at the resource's rectangle (relative to the object; the book's pixels scaled to
 * the screen). Adding a resource the state view already holds changes nothing, so the objects may
 * add a state again before showing it. clear() lets every bitmap go.
 */
public class StateViewHelper {
	private final Context mContext;
	/**
	 * Keyed by each resource's id, so resources sharing an id share one view.
	 */
	private final HashMap<String, StateView> mStateViews = new HashMap<String, StateView>();

	public StateViewHelper(Context context) {
		mContext = context;
	}

	public void addStateView(ResourceEntity resource) {
		addStateView(resource, true);
	}

	/** Every resource of a state (ObjectEntity.getAllResource). */
	public void addStateView(List<ResourceEntity> resources) {
		for (ResourceEntity resource : resources) {
			addStateView(resource, true);
		}
	}

	/**
	 * The resource, its state view filling its parent, its images moved by (translateX,
	 * translateY) screen pixels.
	 */
	public void addStateView(ResourceEntity resource, int translateX, int translateY) {
		// The translation is added to what the view already has, so repeating this call for the
		// same id moves the images again.
		StateView view = addStateView(resource, true);
		if (view != null) {
			int fill = AbsoluteLayout.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(fill, fill, 0, 0));
			view.setTranslate(translateX, translateY);
		}
	}

	/** scale false: the resource's rectangle is used as it is, in screen pixels. */
	public StateView addStateView(ResourceEntity resource, boolean scale) {
		// A missing resource or id adds nothing and gives null.
		if (resource == null || resource.id == null) {
			return null;
		}
		StateView view = mStateViews.get(resource.id);
		if (view == null) {
			view = new StateView(mContext);
			mStateViews.put(resource.id, view);
		}
		view.addResource(resource, scale);
		return view;
	}

	public StateView getStateView(String id) {
		return id == null ? null : mStateViews.get(id);
	}

	public void clear() {
		for (StateView view : mStateViews.values()) {
			view.clear();
		}
		mStateViews.clear();
	}

	/**
	 * The images of one state. setTranslate moves the images inside the state view's box by a step
	 * (it adds to the translation so far, scrolling the content: the view keeps its place, so its
	 * touches stay in its own coordinates and it shows no image outside its box); getTranslate gives
	 * the translation so far.
	 */
	public static class StateView extends AbsoluteLayout {
		private final ArrayList<String> mKeys = new ArrayList<String>();
		private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
		private float mTranslateX, mTranslateY;

		public StateView(Context context) {
			super(context);
		}

		void addResource(ResourceEntity resource, boolean scale) {
			int x = Util.getInt(resource.x), y = Util.getInt(resource.y);
			int w = Util.getInt(resource.width), h = Util.getInt(resource.height);
			if (scale) {
				x = Util.scaleX(x);
				y = Util.scaleY(y);
				w = Util.scaleW(w);
				h = Util.scaleH(h);
			}
			// The key compares source and final rectangle after scaling, e.g.
			// "a.png@10,20,100x50"; the same image at another rectangle gets its own ImageView.
			String key = resource.src + "@" + x + "," + y + "," + w + "x" + h;
			if (mKeys.contains(key)) {
				return;
			}
			mKeys.add(key);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + resource.src, w, h);
			// A bitmap that fails to decode still leaves an empty image at the rectangle, but
			// there is nothing to recycle.
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				mBitmaps.add(bitmap);
			}
			addView(image, new AbsoluteLayout.LayoutParams(w, h, x, y));
		}

		public void setTranslate(float dx, float dy) {
			mTranslateX += dx;
			mTranslateY += dy;
			// Scrolling by the negated total moves the content: a translation of +10 is
			// scrollTo(-10), shifting the images 10 pixels right inside the box.
			scrollTo(-Math.round(mTranslateX), -Math.round(mTranslateY));
		}

		public float[] getTranslate() {
			return new float[] { mTranslateX, mTranslateY };
		}

		/**
		 * Clearing the keys too lets the same resources be added again afterwards.
		 */
		void clear() {
			removeAllViews();
			for (Bitmap bitmap : mBitmaps) {
				Util.recycleBitmap(bitmap);
			}
			mBitmaps.clear();
			mKeys.clear();
		}
	}
}
