/*
 * A tappable page object with two looks built from its resources through a StateViewHelper: the
 * first state id is the normal look, the second the active one. Touch handling dims it while
 * pressed and calls performClick only when the finger lifts inside it. performClick reports the
 * click to the ObjectEventListeners, which react and later send events back through onEvent.
 * There, state events set the look and sharePicture captures the enclosing page. clear releases
 * the state views.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.Util;

import java.io.File;

/**
 * A button of a page. Its first state (the first resource id) is its normal look, its second
 * state, when it has one, its active look; while a finger is on it, it is drawn dimmed. A tap
 * tells the listeners onObjectClick(object, true), which carry out its actionType; a tap on an
 * active gotoState button takes the click back: onObjectClick(object, false). "gotoState" and
 * "changeState" events make it active when they name its targetRes, else normal. The page sends
 * the clicked button its own action 100 ms later: "sharePicture" shares a screenshot of the page.
 */
@SuppressLint("ViewConstructor")
public class ButtonObject extends MixObject {
	private final StateViewHelper stateViewHelper;
	private final String normalStateId;
	private final String activeStateId;
	private boolean mActive;

	public ButtonObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		// Positions 0 and 1 of the distinct resource ids; either is null when the object has fewer
		// states.
		normalStateId = object.getStateIdByLogicalPosition(0);
		activeStateId = object.getStateIdByLogicalPosition(1);
		setClickable(true);
		showState(normalStateId);
	}

	private void showState(String stateId) {
		// Removing everything first leaves at most one state view showing.
		removeAllViews();
		if (stateId == null) {
			return;
		}
		// addStateView gets all resources of the state, so one state can stack several files.
		stateViewHelper.addStateView(object.getAllResource(stateId));
		StateViewHelper.StateView view = stateViewHelper.getStateView(stateId);
		if (view != null) {
			// A view kept by the helper may still sit in another parent, and Android refuses to
			// add a view that already has one.
			if (view.getParent() != null) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			addView(view);
		}
	}

	public boolean isActive() {
		return mActive;
	}

	private void setActive(boolean active) {
		mActive = active;
		// With no second state, active still shows the normal look, so nothing changes on screen.
		showState(active && activeStateId != null ? activeStateId : normalStateId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The log is written on every press, including presses later cancelled or lifted
			// outside the button.
			Util.saveClickBookLog(ButtonObject.class, object);
			setAlpha(0.6f);
			return true;
		case MotionEvent.ACTION_UP:
			setAlpha(1f);
			// Coordinates are relative to the button, so a lift outside 0..width by 0..height is
			// not a click.
			if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= getWidth() && event.getY() <= getHeight()) {
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setAlpha(1f);
			return true;
		}
		// Every touch is consumed, so parents never see a gesture that starts on the button.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// Defaults to gotoState when the object has no actionType param.
		String actionType = getParam("actionType", "gotoState");
		// Example: an active gotoState button gives false; an active changeState button, or any
		// inactive one, gives true.
		boolean clicked = !(mActive && "gotoState".equals(actionType));
		for (ObjectEventListener listener : objectEventListeners) {
			listener.onObjectClick(object, clicked);
		}
		return true;
	}

	@Override
	public void onEvent(String type, String res) {
		try {
			if ("gotoState".equals(type) || "changeState".equals(type)) {
				String targetRes = getParam("targetRes", null);
				// An event with a null res, or one naming another resource, returns the button to
				// normal.
				setActive(res != null && res.equals(targetRes));
			} else if ("sharePicture".equals(type)) {
				sharePicture();
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	/** Saves the page as it shows now and offers it through the system chooser. */
	private void sharePicture() {
		View page = this;
		// Walks up to the nearest PageModule; without one, the topmost View ancestor is captured.
		for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
			page = (View) p;
			if (p instanceof PageModule) {
				break;
			}
		}
		// A page not yet laid out has no size, and createBitmap would throw for it.
		if (page.getWidth() <= 0 || page.getHeight() <= 0) {
			Util.toastMessage("分享页面失败");
			return;
		}
		Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shot));
		// A timestamp name keeps an earlier share in the book folder from being overwritten.
		String path = Constant.ROOT_PATH + System.currentTimeMillis() + ".jpg";
		boolean saved = Util.saveBitmapToFile(shot, path);
		// The file already holds the image, so the bitmap is freed before the chooser opens.
		Util.recycleBitmap(shot);
		if (!saved) {
			Util.toastMessage("分享页面失败");
			return;
		}
		Util.saveSharePageLog("clickShareInBook");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		String title = Util.getCurrentBook() == null ? null : Util.getCurrentBook().title;
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		Intent chooser = Intent.createChooser(intent, "分享");
		// NEW_TASK lets the chooser start from a context that may not be an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		// bindToTarget is called only after the target is stored, so it can reach it.
		bindToTarget();
	}

	@Override
	public void clear() {
		removeAllViews();
		stateViewHelper.clear();
	}
}
