/*
 * Robolectric checks that the application from the manifest is created and started before the test
 * runs: getInstance returns the same object, Constant's screen size matches the display metrics,
 * and the image loader is initialized.
 */
package com.nordavex.mixobserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixPlayerApplicationTest {
	@Test
	public void hostCreatesApplicationFromManifestAndStartSetsScreenSize() {
		MixPlayerApplication app = (MixPlayerApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MixPlayerApplication.getInstance());
		assertTrue(Constant.SCREEN_W > 0);
		// Equality with the display metrics shows that the width and height come from them.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, Constant.SCREEN_W);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, Constant.SCREEN_H);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
