package com.nordavex.mixobserver.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.xml.NewXMLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Util {

	// ---- Book model: the current book, its ids, resources by name, scaling (issue 4) ----

	private static PublicationEntity currentBook;
	private static String currentBookId;
	private static int currentBookItemId;
	private static int currentBookMagazineId;
	private static String currentBookStyle;
	private static String currentBookTitle;
	private static String currentBookContentInfo;
	private static int currentBookChapterId;
	private static int currentBookPageId = -1;

	public static int getResourceValueByName(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getResourceByName(Context ctx, String name, String type) {
		return getResourceValueByName(ctx, name, type);
	}

	public static int getResourceId(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "id");
	}

	public static int getResourceLayout(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "layout");
	}

	public static int getResourceAnimation(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "anim");
	}

	public static int getResourceMenu(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "menu");
	}

	public static int getResourceDimen(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "dimen");
	}

	public static int getResourceString(Context ctx, String name) {
		return getResourceValueByName(ctx, name, "string");
	}

	/** Parses Constant.ROOT_PATH's publication XML and keeps it as the current book; null when missing or broken. */
	public static PublicationEntity getBookEntity(String bookId) {
		return getBookEntity(bookId, Constant.ROOT_PATH);
	}

	/**
	 * Parses the publication XML of the magazine folder rootPath (the file "publication.xml", after
	 * its root element) and keeps it as the current book, recording rootPath in it; null when the
	 * file is missing or broken.
	 */
	public static PublicationEntity getBookEntity(String bookId, String rootPath) {
		File file = new File(rootPath, "publication.xml");
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			NewXMLHandler handler = new NewXMLHandler(bookId);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(in));
			PublicationEntity book = handler.getBook();
			book.rootPath = rootPath;
			currentBook = book;
			return book;
		} catch (Exception e) {
			printExceptionInfo(e);
			return null;
		}
	}

	public static PublicationEntity getCurrentBook() {
		return currentBook;
	}

	public static int getCurrentBookTotalContent() {
		return currentBook == null ? 0 : currentBook.contents.size();
	}

	/**
	 * The content index shown at a chapter pager position. The pager shows the contents in their
	 * order (overlay-only contents too), so the current chapter id, a pager position, is also read
	 * as a content index; out-of-range positions stay out of range for the callers' checks.
	 */
	public static int getChapterId(int position) {
		return position;
	}

	/** The chapter pager position of a content index (PageModule's location). */
	public static int getChapter(int location) {
		return location;
	}

	public static void updateCurrentBookId(String bookId) {
		currentBookId = bookId;
	}

	public static void updateCurrentBookItemId(int itemId) {
		currentBookItemId = itemId;
	}

	public static void updateCurrentBookMagazineId(int magazineId) {
		currentBookMagazineId = magazineId;
	}

	public static void updateCurrentBookStyle(String style) {
		currentBookStyle = style;
	}

	public static void setCurrentBookTitle(String title) {
		currentBookTitle = title;
	}

	public static void setCurrentBookContentInfo(String contentInfo) {
		currentBookContentInfo = contentInfo;
	}

	public static void updateCurrentBookChapterId(int chapterId) {
		currentBookChapterId = chapterId;
	}

	public static int getCurrentBookChapterId() {
		return currentBookChapterId;
	}

	public static void updateCurrentBookPageId(int pageId) {
		currentBookPageId = pageId;
	}

	public static int getCurrentBookPageId() {
		return currentBookPageId;
	}

	/** A path of the publication XML: %XX escapes (UTF-8) decoded; null stays null. */
	public static String decodePath(String path) {
		return path == null ? null : Uri.decode(path);
	}

	/** Whether a publication's subVersion marks the Samsung edition, whose resources' src are Base64. */
	public static boolean validateSamsumgValidString(String subVersion) {
		return subVersion != null && subVersion.trim().toLowerCase().startsWith("samsung");
	}

	public static int scaleX(float x) {
		return (int) (x * Constant.SCREEN_X_SCALE_RATE);
	}

	public static int scaleY(float y) {
		return (int) (y * Constant.SCREEN_Y_SCALE_RATE);
	}

	public static int scaleW(float w) {
		return (int) (w * Constant.SCREEN_X_SCALE_RATE);
	}

	public static int scaleH(float h) {
		return (int) (h * Constant.SCREEN_Y_SCALE_RATE);
	}

	/** A number of the XML as an int ("12.5" gives 12); 0 when missing or not a number. */
	public static int getInt(String value) {
		try {
			return (int) Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void printExceptionInfo(Exception e) {
		Log.e("Util", "exception", e);
	}

	public static void printExceptionInfo(ObjectEntity object, Exception e) {
		Log.e("Util", object == null ? "exception" : "object " + object.id + " (" + object.type + ")", e);
	}

	// ---- end of the book model block ----
}
