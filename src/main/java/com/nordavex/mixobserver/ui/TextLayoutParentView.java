/*
 * Reads a UTF-8 text file into a StaticLayout that wraps at the book's width, then draws that
 * layout scaled so the book's width and height fill whatever size the view has. Because the wrap
 * width never changes with the screen, the line breaks stay the same and only the drawing is
 * stretched. setText has to run before any text shows: until then onDraw has no layout and draws
 * nothing.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text resource of a page: the text of a UTF-8 file, laid out in the box's original size (the
 * book's width and height of the resource) and drawn scaled to the box the page gives it, so the
 * lines break as the book laid them out on any screen. Text past the box is clipped.
 */
public class TextLayoutParentView extends View {
	/** The text size in the book's pixels. */
	private static final float TEXT_SIZE = 24;
	private final int mOriginalW;
	private final int mOriginalH;
	private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private StaticLayout mLayout;

	public TextLayoutParentView(Context context, String width, String height) {
		super(context);
		// The cast truncates, so "300.7" gives 300. Math.max keeps both sizes at least 1, so the
		// scale in onDraw never divides by zero. A value that is not a number throws
		// NumberFormatException from the constructor.
		mOriginalW = Math.max(1, (int) Float.parseFloat(width));
		mOriginalH = Math.max(1, (int) Float.parseFloat(height));
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TEXT_SIZE);
	}

	/** Shows the text of the file at path; a missing or unreadable file leaves the box empty. */
	public void setText(String path) {
		String text = "";
		try {
			text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			// Drops a leading byte order mark so that it is not laid out as a character.
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
		} catch (IOException e) {
			text = "";
		}
		// The wrap width is in book pixels, because scaling happens only in onDraw. An empty text,
		// from a read failure, still builds a layout, so the box is drawn empty rather than
		// skipped.
		mLayout = StaticLayout.Builder.obtain(text, 0, text.length(), mPaint, mOriginalW).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLayout == null) {
			return;
		}
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Example: a 600x400 original in a 1200x600 view scales by 2 across and 1.5 down. The text
		// stretches unevenly whenever the view's aspect ratio differs from the book's.
		canvas.scale(getWidth() / (float) mOriginalW, getHeight() / (float) mOriginalH);
		mLayout.draw(canvas);
		canvas.restore();
	}
}
