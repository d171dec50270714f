// Stand-in for android-pdfview's PDFView (a PDF renderer, not served on Maven Central): it takes
// a file through fromFile(...).load(), keeps it when it exists and draws a blank white page in
// the view's box instead of the rendered PDF; recycle() lets the file go.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
	private File mFile;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public void recycle() {
		mFile = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFile != null) {
			canvas.clipRect(0, 0, getWidth(), getHeight());
			canvas.drawColor(Color.WHITE);
		}
	}

	public class Configurator {
		private final File mSource;

		private Configurator(File file) {
			mSource = file;
		}

		/**
		 * This stub drops the flag, as it does in enableSwipe. The library's Configurator keeps it
		 * and applies it when load() runs.
		 */
		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator enableSwipe(boolean swipe) {
			return this;
		}

		public void load() {
			mFile = mSource != null && mSource.isFile() ? mSource : null;
			invalidate();
		}
	}
}
