/*
 * Builds magazine folders on disk for reader tests and searches the view trees the reader makes
 * from them. write creates the folder and its publication.xml, and png adds image files beside it.
 * readerIntent sets the static Constant.BASE_PATH and names the folder in an Intent extra, so it
 * must run before the activity is built. find and findObject search a view tree depth-first once
 * the reader is up.
 */
package com.nordavex.mixobserver;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.object.MixObject;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A small magazine folder for tests: publication.xml text and one-colour PNGs. */
public final class TestMagazine {
	private TestMagazine() {
	}

	/** Writes parent/name/publication.xml (when xml is not null) and returns the folder. */
	public static File write(File parent, String name, String xml) throws IOException {
		File dir = new File(parent, name);
		// The result of mkdirs is ignored, so an existing folder is reused and publication.xml in
		// it is overwritten.
		dir.mkdirs();
		// A null xml leaves the folder without publication.xml, which is how a damaged magazine is
		// made.
		if (xml != null) {
			Files.write(new File(dir, "publication.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	/** Writes a w x h PNG of one colour (0xAARRGGBB) as dir/name. */
	public static void png(File dir, String name, int w, int h, int argb) throws IOException {
		// TYPE_INT_ARGB keeps the alpha byte, so 0xFF00FF00 is stored as fully opaque green.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, argb);
			}
		}
		ImageIO.write(image, "png", new File(dir, name));
	}

	/** The launcher's Intent for the reader on this folder (Constant.BASE_PATH becomes its parent). */
	public static Intent readerIntent(File folder) {
		// For folder /tmp/x/mag, BASE_PATH becomes /tmp/x/ with its trailing slash, and the extra
		// carries mag.
		Constant.BASE_PATH = folder.getParentFile().getAbsolutePath() + "/";
		return new Intent(RuntimeEnvironment.getApplication(), MagazineContentPageActivity.class)
				.putExtra("current_book_name", folder.getName());
	}

	/** The first view of this type in the view tree below view, or null. */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and
		// returns null. The search is pre-order: a match anywhere inside child 0 wins over a
		// direct child 1.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page object with this id in the view tree below view (under bound parents too), or null. */
	public static MixObject findObject(View view, String id) {
		// The id is checked before descending, so a matching MixObject that is also a ViewGroup
		// returns itself; otherwise its children are searched.
		if (view instanceof MixObject && id.equals(((MixObject) view).getObjectEntity().id)) {
			return (MixObject) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MixObject found = findObject(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
