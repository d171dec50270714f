/*
 * Checks that the reader turns a publication folder into its book model. Each test writes XML into
 * a temporary folder, hands it to Util.getBookEntity and inspects the PublicationEntity tree of
 * contents, layouts, objects and resources that comes back. The first test finds the folder
 * through the static Constant.ROOT_PATH, which has to be set before the one-argument getBookEntity
 * runs; the others pass the root path directly. The last test feeds XML strings to
 * LayoutXMLHandler and LBSHandler through a SAX reader, with no folder.
 */
package com.nordavex.mixobserver.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.LBSEntity;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Robolectric supplies working android classes such as android.util.Base64, which builds the
 * encoded src; the plain android.jar on the JVM holds only stubs that throw.
 */
@RunWith(RobolectricTestRunner.class)
public class BookParsingTest {
	/**
	 * Each newFolder call gives a fresh, empty folder that is removed after the test, so no test
	 * sees another's publication.xml.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first %s is the layout id and the second is extra XML placed before </layout>.
	 * String.format turns %%20 into %20, and the first test expects that to be URL-decoded, so
	 * resource reads bg 1.jpg.
	 */
	private static final String PAGE = "<layout id='%s' width='768' height='1024' resource='bg%%201.jpg'>"
			+ "<resource id='t1' type='text' src='t.txt' x='10' y='20' width='100' height='50'/>%s</layout>";

	/**
	 * Builds content c1 with pages l1 and l2, an overlay layout and a catalog; l1 holds a slide
	 * show whose image src is the argument. Content c2 holds only an overlay. subVersion goes on
	 * the root element and decides whether src is read as Base64.
	 */
	private File magazine(String subVersion, String src) throws Exception {
		String xml = "<publication id='p' title='Mag' width='768' height='1024' orientation='portrait'"
				+ " textSeparated='yes' turning='left' subVersion='" + subVersion + "'>"
				+ "<content id='c1'><metadata contentTitle='One' flowing='yes' indexPicture='i.jpg'>"
				+ "<pRectangle x='1' y='2' width='3' height='4'/></metadata><layouts>"
				+ String.format(PAGE, "l1", "<object id='o1' type='slideShow'><pRectangle x='5' y='6' width='70' height='80'/>"
						+ "<parameters><parameter name='defaultIndex' value='1'/></parameters>"
						+ "<resource id='s1' type='image' src='" + src + "'/></object>")
				+ String.format(PAGE, "l2", "")
				+ "<layout id='ov' type='overlay'/></layouts>"
				+ "<catalogs><catalog id='k1' resource='k1.jpg'/></catalogs></content>"
				+ "<content id='c2'><metadata contentTitle='Two'/><layouts><layout id='ov2' type='overlay'/></layouts></content>"
				+ "</publication>";
		File dir = tmp.newFolder();
		Files.write(new File(dir, "publication.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	@Test
	public void magazineFolderBecomesCurrentBook() throws Exception {
		// ROOT_PATH is static and stays set after this test; the one-argument getBookEntity reads
		// the folder from it.
		Constant.ROOT_PATH = magazine("1.0", "a.png").getPath() + "/";
		PublicationEntity book = Util.getBookEntity("b1");
		// Loading also makes this instance the current book. The content total counts both
		// contents, the overlay-only one included.
		assertSame(book, Util.getCurrentBook());
		assertEquals("b1", book.book_id);
		assertEquals("Mag", book.title);
		assertTrue(book.textSeparated);
		assertEquals(2, Util.getCurrentBookTotalContent());

		ContentEntity c1 = book.contents.get(0);
		assertEquals("One", c1.meta.contentTitle);
		assertEquals("3", c1.meta.rect.w);
		// pageSum counts l1 and l2 but not ov, which goes to overlays instead.
		assertEquals(2, c1.pageSum);
		assertFalse(c1.isOverLay);
		assertEquals("ov", c1.overlays.get(0).id);
		assertEquals("k1.jpg", c1.catalogs.get(0).resource);

		LayoutEntity page = c1.layouts.get(0);
		assertEquals("bg 1.jpg", page.resource);
		assertEquals("10", page.resources.get(0).x);
		ObjectEntity object = page.objects.get(0);
		assertEquals("slideShow", object.type);
		assertEquals("70", object.rect.w);
		assertEquals("1", object.params.get("defaultIndex"));
		assertEquals("a.png", object.resources.get(0).src);
		// s1 has no x attribute, so the parser fills the missing coordinate with "0".
		assertEquals("0", object.resources.get(0).x);
		assertTrue(c1.layouts.get(1).objects.isEmpty());

		ContentEntity c2 = book.contents.get(1);
		// c2 holds only an overlay layout, so the content is flagged as overlay and has no pages.
		assertTrue(c2.isOverLay);
		assertEquals(0, c2.pageSum);
	}

	@Test
	public void markedSubVersionDecodesBase64Src() throws Exception {
		// NO_WRAP keeps a line break out of the attribute; the decoded text still holds %20.
		String src = Base64.encodeToString("img/a%20b.png".getBytes("UTF-8"), Base64.NO_WRAP);
		File dir = magazine("samsung", src);
		PublicationEntity book = Util.getBookEntity("b2", dir.getPath() + "/");
		assertEquals(dir.getPath() + "/", book.rootPath);
		// With subVersion samsung, src is Base64-decoded and then URL-decoded, so img/a%20b.png
		// becomes img/a b.png.
		assertEquals("img/a b.png", book.contents.get(0).layouts.get(0).objects.get(0).resources.get(0).src);
	}

	@Test
	public void missingOrBrokenPublicationGivesNull() throws Exception {
		File dir = tmp.newFolder();
		assertNull(Util.getBookEntity("none", dir.getPath() + "/"));
		// Unclosed elements make the XML malformed, which also gives null rather than an
		// exception.
		Files.write(new File(dir, "publication.xml").toPath(), "<publication><content>".getBytes());
		assertNull(Util.getBookEntity("broken", dir.getPath() + "/"));
	}

	/**
	 * Namespace awareness makes SAX pass startElement a filled local name as well as the qualified
	 * name.
	 */
	private static void parse(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void layoutAndLbsXmlParse() throws Exception {
		LayoutXMLHandler layoutHandler = new LayoutXMLHandler();
		parse(layoutHandler, String.format(PAGE, "l9", "<object id='b' type='button'><lRectangle x='1' y='2' width='3' height='4'/>"
				+ "<parameters><parameter name='actionType' value='gotoPage'/></parameters><resource id='r' type='image' src='b.png'/></object>"));
		LayoutEntity layout = layoutHandler.getLayout();
		assertEquals("l9", layout.id);
		assertEquals("20", layout.resources.get(0).y);
		assertEquals("gotoPage", layout.objects.get(0).params.get("actionType"));
		assertEquals("b.png", layout.objects.get(0).resources.get(0).src);

		LBSHandler lbsHandler = new LBSHandler();
		// The SAX parser resolves &amp;, and the second Location closes itself with no
		// Description.
		parse(lbsHandler, "<LBS Id='1' Name='Shops'><Location Id='a' Name='A' X='1.5' Y='2'><Description>Bar &amp; Grill</Description></Location>"
				+ "<Location Id='b' Name='B' X='3' Y='4'/></LBS>");
		LBSEntity lbs = lbsHandler.getLbs();
		assertEquals("Shops", lbs.name);
		assertEquals(2, lbs.locations.size());
		assertEquals("Bar & Grill", lbs.locations.get(0).description);
		assertEquals("1.5", lbs.locations.get(0).x);
	}
}
