/*
 * Starts PanoramaActivity with a list of image resources and reads the PanoramaGL cube it builds,
 * counting faces and telling images apart by width. Image i is 2 + i pixels wide. The private
 * fields panorama, faces and bitmap are read by name through ReflectionHelpers, so renaming them
 * breaks these tests. Constant.ROOT_PATH is pointed at a fresh temporary directory for each image
 * set and restored after each test.
 */
package com.nordavex.mixobserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.enumerations.PLCubeFaceOrientation;

import java.io.File;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {
	/**
	 * Captured when the test instance is made, before any test changes the static, so
	 * restoreRootPath can put it back.
	 */
	private final String rootPath = Constant.ROOT_PATH;

	@After
	public void restoreRootPath() {
		Constant.ROOT_PATH = rootPath;
	}

	private PanoramaActivity start(ArrayList<ResourceEntity> resources) {
		Intent intent = new Intent().putExtra("resources", resources);
		return Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
	}

	/** The cube's faces after starting with this many images, face i 2 + i pixels wide. */
	private Map<PLCubeFaceOrientation, PLImage> faces(int count) throws Exception {
		// A new directory per call keeps the files of an earlier call in the same test out of the
		// next one.
		File dir = Files.createTempDirectory("pano").toFile();
		Constant.ROOT_PATH = dir.getPath() + "/";
		ArrayList<ResourceEntity> resources = new ArrayList<ResourceEntity>();
		for (int i = 0; i < count; i++) {
			ResourceEntity res = new ResourceEntity();
			res.src = "face" + i + ".png";
			// Width encodes the index: face0.png is 2 wide, face1.png 3, and so on up to face6.png
			// at 8; every image is 2 high.
			ImageIO.write(new BufferedImage(2 + i, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, res.src));
			resources.add(res);
		}
		// The faces map is read straight after setup; no drawing or looper idling is needed for it
		// to be filled.
		PLCubicPanorama panorama = ReflectionHelpers.getField(start(resources), "panorama");
		return ReflectionHelpers.getField(panorama, "faces");
	}

	@Test
	public void sixResourcesBecomeTheSixFacesOfTheCube() throws Exception {
		Map<PLCubeFaceOrientation, PLImage> faces = faces(6);
		assertEquals(6, faces.size());
		// The right face is 3 wide, so it holds face1.png, the second resource in the list.
		Bitmap right = ReflectionHelpers.getField(faces.get(PLCubeFaceOrientation.PLCubeFaceOrientationRight), "bitmap");
		assertEquals(3, right.getWidth());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void fewerOrMoreResourcesFillOnlyTheSixFaces() throws Exception {
		// One resource fills one face; the other five never enter the map.
		assertEquals(1, faces(1).size());
		Map<PLCubeFaceOrientation, PLImage> faces = faces(7);
		assertEquals(6, faces.size());
		Bitmap down = ReflectionHelpers.getField(faces.get(PLCubeFaceOrientation.PLCubeFaceOrientationDown), "bitmap");
		// With seven images the down face is 7 wide, so it holds face5.png, the sixth. The seventh
		// image, face6.png, is left out.
		assertEquals(7, down.getWidth());
	}

	@Test
	public void noResourcesToastsAndLoadsNoPanorama() {
		// An empty list makes the activity toast and leave panorama null, so no cube is built.
		PanoramaActivity activity = start(new ArrayList<ResourceEntity>());
		assertEquals("加载资源失败", ShadowToast.getTextOfLatestToast());
		assertNull(ReflectionHelpers.getField(activity, "panorama"));
	}
}
