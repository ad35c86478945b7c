/*
 * Checks GameUtilities' bitmap scaling under Robolectric. It covers a resize to exact sizes,
 * resizes by one side that keep the aspect ratio, and the size predictions, which must match the
 * bitmaps those resizes make.
 */
package com.bralevel.wallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: bitmap sizes, resized and predicted. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilitiesTest {

	/**
	 * 1000x333 gives a ratio of about 3.003 rather than a whole number, so truncation shows in
	 * every scaled side.
	 */
	private final Bitmap original = Bitmap.createBitmap(1000, 333, Bitmap.Config.ARGB_8888);

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void resizesToExactSizes() {
		// An exact resize ignores the ratio: 1000x333 becomes 120x700.
		assertSize(120, 700, GameUtilities.resizeBitmap(original, 120, 700));
	}

	@Test
	public void resizesByWidthKeepingTheRatioAndTruncating() {
		// 500 / (1000 / 333) = 166.5
		assertSize(500, 166, GameUtilities.resizeBitmapByWidth(original, 500));
		// The prediction truncates in the same way, giving 166 and not a rounded 167.
		assertEquals(166, GameUtilities.getImageHeightAfterResizeByWidth(original, 500));
	}

	@Test
	public void resizesByHeightKeepingTheRatioAndTruncating() {
		// 1000 / 333 * 200 = 600.6
		assertSize(600, 200, GameUtilities.resizeBitmapByHeight(original, 200));
		// 600.6 is predicted as 600, the same width as the resized bitmap.
		assertEquals(600, GameUtilities.getImageWidthAfterResizeByHeight(original, 200));
	}
}
