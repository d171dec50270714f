/*
 * Base view for every page object: the constructor scales the entity's rectangle to the screen,
 * places the view there with absolute layout params and reads the binding parameters once.
 * Subclasses override the empty hooks (onEvent, play, pause, clear and the rest). A bound subclass
 * calls bindToTarget from its setBindTargetObject override, after the binder is stored.
 * resetLayout changes only the current position; the size and the first scaled position stay fixed
 * for the object's life.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;

/**
 * The base of every page object (button, slideShow, video ...): a box on the page at the object's
 * rectangle, scaled to the screen. An object with the parameter boundTargetId belongs under that
 * object, in its state boundTargetRes: it registers with its binder (the page) and is shown there
 * through bindAction/unbindAction. The page sends it events (onEvent), focus, pause and resume.
 */
@SuppressLint("ViewConstructor")
public class MixObject extends AbsoluteLayout {
	/**
	 * The parsed description: params and rect are read here, and subclasses read its states and
	 * resources.
	 */
	protected ObjectEntity object;
	protected Context mContext;
	protected BindTargetObject binder;
	protected String boundTargetId;
	protected String boundTargetRes;
	/**
	 * Each listener is held once; subclasses walk this list when the object is clicked.
	 */
	protected final ArrayList<ObjectEventListener> objectEventListeners = new ArrayList<ObjectEventListener>();

	/**
	 * Current position, changed by resetLayout; both stay 0 when the entity has no rect.
	 */
	private int mX;
	private int mY;
	/**
	 * Size is fixed at construction; with no rect it is 0 by 0, so the view takes no space.
	 */
	private final int mW;
	private final int mH;
	/**
	 * Copies of the scaled first position, taken before any resetLayout, so they never change.
	 */
	private final int mOriginalX;
	private final int mOriginalY;

	public MixObject(Context context, ObjectEntity object) {
		super(context);
		mContext = context;
		this.object = object;
		if (object.rect != null) {
			mX = Util.scaleX(Util.getInt(object.rect.x));
			mY = Util.scaleY(Util.getInt(object.rect.y));
			mW = Util.scaleW(Util.getInt(object.rect.w));
			mH = Util.scaleH(Util.getInt(object.rect.h));
		} else {
			mW = 0;
			mH = 0;
		}
		mOriginalX = mX;
		mOriginalY = mY;
		// Empty values count as absent, so a blank boundTargetId leaves the object unbound and
		// hasBoundTargetId false.
		boundTargetId = getParam("boundTargetId", null);
		boundTargetRes = getParam("boundTargetRes", null);
		// Width, height, x, y in AbsoluteLayout's order; the parent places the view by these
		// params.
		setLayoutParams(new AbsoluteLayout.LayoutParams(mW, mH, mX, mY));
	}

	/** x on the screen: in the page, or in the bound parent after resetLayout. */
	public int get_X() {
		return mX;
	}

	public int get_Y() {
		return mY;
	}

	public int get_W() {
		return mW;
	}

	public int get_H() {
		return mH;
	}

	/** x in the page as the layout places it (scaled), whatever resetLayout did since. */
	public int get_OriginalX() {
		return mOriginalX;
	}

	public int get_OriginalY() {
		return mOriginalY;
	}

	/** The object's parameter, or def when it is missing or empty. */
	public String getParam(String name, String def) {
		// A null params map is treated like a missing key, so callers need no null check.
		String value = object.params == null ? null : object.params.get(name);
		return TextUtils.isEmpty(value) ? def : value;
	}

	public ObjectEntity getObjectEntity() {
		return object;
	}

	public boolean hasBoundTargetId() {
		return !TextUtils.isEmpty(boundTargetId);
	}

	/**
	 * Keeps the page the object is bound through. An object with a bound target registers there
	 * (binder.bind) in its own override, as SlideObject and ImagePanObject do, so that each binding
	 * is recorded once: see bindToTarget.
	 */
	public void setBindTargetObject(BindTargetObject b) {
		binder = b;
	}

	/** For the overrides of setBindTargetObject: a bound object hides and registers with the binder. */
	protected void bindToTarget() {
		// Both the parameter and a binder are needed, so a call before setBindTargetObject does
		// nothing; the object then stays GONE until the binder calls bindAction.
		if (hasBoundTargetId() && binder != null) {
			setVisibility(View.GONE);
			binder.bind(object.id, boundTargetId, boundTargetRes);
		}
	}

	/** Moves the object (into its bound parent's coordinates). */
	public void resetLayout(int x, int y) {
		mX = x;
		mY = y;
		// Only the position changes; width and height keep their values from construction.
		setLayoutParams(new AbsoluteLayout.LayoutParams(mW, mH, x, y));
	}

	/** Shown under the bound parent. */
	public void bindAction() {
		setVisibility(View.VISIBLE);
	}

	/** Taken from the bound parent. */
	public void unbindAction() {
		setVisibility(View.GONE);
	}

	/** An event of the page ("gotoState", "play", "stop", "hide" ...) with its target resource; each object answers its own. */
	public void onEvent(String type, String res) {
	}

	/** The object's page gained or lost the focus. */
	public void onFocusChanged(boolean hasFocus) {
	}

	/** Starts what the object plays (its own override); the page's "play" action goes through onEvent. */
	public void play() {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void resume() {
	}

	/** Releases what the object shows (bitmaps, players). */
	public void clear() {
	}

	public void addObjectEventListener(ObjectEventListener listener) {
		// Null and duplicate listeners are skipped, so one listener hears each click once.
		if (listener != null && !objectEventListeners.contains(listener)) {
			objectEventListeners.add(listener);
		}
	}
}
