package com.bralevel.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

/**
 * The start: plays the Android system's part for the real wallpaper under Robolectric and prints
 * what its frames draw. Run it with {@code mvn -q test -Dtest=WallpaperStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	/** Starts the service's engine as the system does, on a surface of the given size. */
	static WallpaperService.Engine start(NamesWallpaper service, int width, int height) throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		// On a device the system allows drawing once it gives the window a surface.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Runs the main looper for one 30 ms frame; the canvas then holds what that frame drew. */
	static ShadowLegacyCanvas frame(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		drawn.resetCanvasHistory();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		return drawn;
	}

	@Test
	public void run() throws Exception {
		WallpaperService.Engine engine = start(Robolectric.setupService(NamesWallpaper.class), 1080, 1920);
		for (int i = 1; i <= 5; i++)
			System.out.println("frame " + i + ":\n" + frame(engine).getDescription() + "\n");
	}
}
