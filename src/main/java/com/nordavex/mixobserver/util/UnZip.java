/*
 * Extracts a zip archive entry by entry into a target folder, recreating the folders of each entry
 * path and copying the bytes in 8 KB chunks. Before any entry is written, its resolved path is
 * checked to lie inside the target folder. An entry that fails this check stops the whole run with
 * ZipException, and files already written by earlier entries are left in place.
 */
package com.nordavex.mixobserver.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Unpacks a downloaded resource zip into the book folder. */
public class UnZip {
	/** Unpacks every entry of the zip file into dir (entry paths kept); a broken zip throws ZipException. */
	public static void readByApacheZipFile(String zip, String dir) throws FileNotFoundException, ZipException, IOException {
		if (!new File(zip).isFile()) {
			throw new FileNotFoundException(zip);
		}
		// The trailing separator matters for the prefix test below: without it, a sibling folder
		// such as "book2" would pass the check for a target "book".
		String root = new File(dir).getCanonicalPath() + File.separator;
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				// Canonical paths resolve ".." and links. An entry named "../x" therefore resolves
				// outside root and is refused.
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new ZipException("entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive may list a file without
				// separate entries for its folders.
				out.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				}
			}
		}
	}
}
