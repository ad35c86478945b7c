/*
 * Drives NamesWallpaper's engine through WallpaperStart.start and frame, and reads each frame's
 * draws from the text that the shadow canvas records. It also reads the engine's currentY,
 * bottomLine and currentAlpha fields directly. Each test builds a fresh service, so frame counts
 * and positions start over. The image sits at x 140, that is (480 - 200) / 2, on a 480-wide
 * screen.
 */
package com.bralevel.wallpaper;

import static com.bralevel.wallpaper.WallpaperStart.frame;
import static com.bralevel.wallpaper.WallpaperStart.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Jobs 1 to 4: the engine's frames, as the canvas records them. The assets' images are 200x200. */
@RunWith(RobolectricTestRunner.class)
public class NamesWallpaperTest {

	/** The bundled 640x400 background as drawn on a 480x800 screen: fitted to the height. */
	private static final String BACKGROUND = "Bitmap at (0,0) with width 640 and height 400 using matrix "
			+ "Matrix[pre=[], set={}, post=[scale 2.0 2.0]]";

	/**
	 * The cast to MyEngine gives tests access to the engine's fields.
	 */
	private NamesWallpaper.MyEngine start480x800() throws Exception {
		return (NamesWallpaper.MyEngine) start(Robolectric.setupService(NamesWallpaper.class), 480, 800);
	}

	/** Where the frame drew the falling image, its last draw. */
	private static int[] imageAt(ShadowLegacyCanvas frame) {
		// Anchored at the end, the pattern takes the last draw, the falling image drawn after the
		// background; the minus sign allows positions above the top.
		Matcher at = Pattern.compile("at \\((-?\\d+),(-?\\d+)\\)$").matcher(frame.getDescription());
		// The whole description is the failure message, so a mismatch shows every draw of that
		// frame.
		assertTrue(frame.getDescription(), at.find());
		return new int[] { Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2)) };
	}

	@Test
	public void framesPaintWhiteTheBackgroundThenAnImageFallingAPixelAFrame() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		String first = frame(engine).getDescription();
		// A colour of -1 is opaque white; the background's scale of 2.0 makes its 400-pixel height
		// fill the 800-pixel screen.
		assertEquals("draw color -1\n" + BACKGROUND + "\nBitmap at (140,-199)", first);
		assertEquals("draw color -1\n" + BACKGROUND + "\nBitmap at (140,-198)", frame(engine).getDescription());
	}

	@Test
	public void belowTheBottomLineTheImageFallsFasterFadesAndRestartsAboveTheTop() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		// The 2000-frame cap makes a stalled image fail the assertions instead of looping forever.
		for (int i = 0; i < 2000 && engine.currentY < engine.bottomLine; i++)
			frame(engine);
		// On an 800-high screen the bottom line is at 400.
		assertEquals(400, engine.bottomLine);
		int y = imageAt(frame(engine))[1];
		int alpha = 255;
		// Below the line, every frame moves the image 5 pixels and never raises its alpha, until
		// its top passes the bottom edge at 800.
		while (y < 800) {
			int next = imageAt(frame(engine))[1];
			assertEquals(y + 5, next);
			assertTrue(engine.currentAlpha <= alpha && engine.currentAlpha >= 0);
			y = next;
			alpha = engine.currentAlpha;
		}
		// By the time the image leaves the screen, it has faded out fully.
		assertEquals(0, alpha);
		// Once it has left the bottom edge, a new image starts above the top.
		assertEquals(-200, imageAt(frame(engine))[1]);
	}

	@Test
	public void wideAndNearlyAsWideImagesAreFittedToTheWidthLessTen() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		// Wider than the screen: 140x140, centred.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 150, 800);
		// 150 - 10 = 140 wide, x = (150 - 140) / 2 = 5; after the surface changes, the image sits
		// its own height above the top.
		assertArrayEquals(new int[] { 5, -140 }, imageAt(frame(engine)));
		// Only a little narrower: 210x210.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 220, 800);
		// 220 - 10 = 210, so the 200-pixel image is enlarged; x = (220 - 210) / 2 = 5.
		assertArrayEquals(new int[] { 5, -210 }, imageAt(frame(engine)));
		// Much narrower: kept at 200x200.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		// At 480 the image keeps its own size, centred at (480 - 200) / 2 = 140.
		assertArrayEquals(new int[] { 140, -200 }, imageAt(frame(engine)));
	}

	@Test
	public void framesStopWhenHiddenWhenTheSurfaceGoesAndWhenTheEngineIsDestroyed() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		engine.onVisibilityChanged(false);
		// An empty description means that frame drew nothing.
		assertEquals("", frame(engine).getDescription());
		engine.onVisibilityChanged(true);
		// Becoming visible again does not restart drawing once the surface is gone.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals("", frame(engine).getDescription());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals("", frame(engine).getDescription());
	}

	@Test
	public void theBackgroundFollowsThePageOffsets() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		// xPixels of -200 is used directly as the background's x.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -200, 0);
		assertTrue(frame(engine).getDescription().contains(BACKGROUND + " at (-200,0)"));
		// With xPixels 0 the offset gives -480 * 0.25.
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
		assertTrue(frame(engine).getDescription().contains(BACKGROUND + " at (-120,0)"));
	}

	@Test
	public void aGlowFollowsTheFingerWhileItIsDown() throws Exception {
		NamesWallpaper.MyEngine engine = start480x800();
		// A down followed by a move leaves the glow at the latest point, 120,240, with a radius of
		// 30, and draws exactly one circle.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 240, 0));
		ShadowLegacyCanvas frame = frame(engine);
		assertEquals(1, frame.getCirclePaintHistoryCount());
		ShadowCanvas.CirclePaintHistoryEvent glow = frame.getDrawnCircle(0);
		assertEquals(120f, glow.centerX, 0f);
		assertEquals(240f, glow.centerY, 0f);
		assertEquals(30f, glow.radius, 0f);
		// After the finger lifts, the next frame draws no circle.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 240, 0));
		assertFalse(frame(engine).hasDrawnCircle());
	}

	@Test
	public void aCustomPathThatNamesNoFileFallsBackToTheBundledBackground() throws Exception {
		NamesWallpaper service = Robolectric.setupService(NamesWallpaper.class);
		// Writes the settings as the settings screen would, but with a path to no file; the first
		// frame must still draw the bundled background instead of failing.
		service.getSharedPreferences("GOD_NAMES_WALLPAPER_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("custom_image_enable", true)
				.putString("background_image_path", "/no/such/image.png").commit();
		assertTrue(frame(start(service, 480, 800)).getDescription().contains(BACKGROUND));
	}

	@Test
	public void scrolledToTheLastPageTheBundledBackgroundStillCoversAWideScreen() throws Exception {
		// In these tests the scale is the larger of twice the screen width over the image width
		// and the screen height over the image height: max(2560 / 640, 800 / 400) = 4.
		NamesWallpaper.MyEngine engine = (NamesWallpaper.MyEngine) start(Robolectric.setupService(NamesWallpaper.class), 1280, 800);
		// With xPixels 0, the x is minus the screen width times xOffset: -1280 * 1.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		// 2560 wide at -1280 reaches the right edge.
		assertTrue(frame(engine).getDescription().contains("Bitmap at (0,0) with width 640 and height 400 using matrix "
				+ "Matrix[pre=[], set={}, post=[scale 4.0 4.0]] at (-1280,0)\n"));
	}
}
