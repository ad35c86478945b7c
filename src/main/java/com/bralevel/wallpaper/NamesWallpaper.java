/*
 * Runs a live wallpaper engine that draws a background bitmap, shifted sideways with the home
 * screen offsets, and over it an image from assets images/0.png to images/99.png. The image slides
 * down from above the top edge, speeds up and fades once past mid-screen, and is swapped for a
 * random one after leaving the bottom. run draws one frame and re-posts itself on a Handler about
 * every 30 ms while visible; the visibility, surface and destroy callbacks start or cancel that
 * chain. A touch shows a faint red circle under the finger, and the background comes from a file
 * path in shared preferences when that is enabled, else from a bundled asset.
 */
package com.bralevel.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class NamesWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}

	class MyEngine extends Engine implements Runnable {

		private SurfaceHolder surfaceHolder;
		private Bitmap currentBitmap, backgroundBitmap;

		private Paint bitmapPaint;
		private Paint glowPaint;
		private Paint textPaint;

		/**
		 * Stored for the debug overlay; xOffset and xPixels also set backgorundX.
		 */
		private float xOffset, yOffset, xStep, yStep;
		private int xPixels, yPixels;

		Random random;
		private Handler handler;
		int width, height;
		int currentX = 0;
		int currentY = 0;
		int currentAlpha = 255;
		int backgorundX;
		int backgroundY;
		boolean drawGlow = false;
		float glowX = 0;
		float glowY = 0;
		/**
		 * Screen row where the falling image starts to speed up and fade.
		 */
		int bottomLine = 0;
		/**
		 * nextInt(imagesCount) yields ids 0 to 99, each of which needs a matching asset.
		 */
		int imagesCount = 100;
		boolean visible = false;

		/**
		 * Target frame length in ms; the next frame waits frameDuration minus the time the last
		 * draw took, but never less than 0.
		 */
		long frameDuration = 30;
		long drawStart = 0;
		long drawTime = 0;

		boolean debug = false;

		public MyEngine() {
			super();
			init();
		}

		public void init() {
			surfaceHolder = getSurfaceHolder();
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bitmapPaint.setAlpha(currentAlpha);

			random = new Random();
			glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			glowPaint.setColor(Color.RED);
			glowPaint.setAlpha(50);
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			handler = new Handler();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// The background is reloaded on every visibility change, which also picks up changed
			// preferences.
			this.visible = visible;
			createBackgroundImage();
			if (visible) {
				run();
			} else {
				handler.removeCallbacks(this);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.height = height;
			this.width = width;
			// Half the height rounded up, e.g. 1001 gives 501.
			bottomLine = height - height / 2;
			// Width is set first because setImageByID sizes and centers the image with it.
			setImageByID(random.nextInt(imagesCount)); // Set the Default Image
			createBackgroundImage();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(this);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			this.xStep = xStep;
			this.yStep = yStep;
			this.xPixels = xPixels;
			this.yPixels = yPixels;
			// When the launcher reports no pixel offset, scroll by the offset fraction: width 480
			// at xOffset 0.5 gives -240. The background is at least twice the screen width, so
			// even xOffset 1 leaves the screen covered.
			if (xPixels == 0)
				backgorundX = (int) ((-width) * xOffset);
			else
				backgorundX = xPixels;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				drawGlow = true;
			else if (event.getAction() == MotionEvent.ACTION_UP)
				drawGlow = false;

			// Updated on every event, including moves, so the circle follows the finger.
			glowX = event.getX();
			glowY = event.getY();
		}

		@Override
		public void run() {
			Canvas c = null;
			drawStart = System.currentTimeMillis();
			// Any exception while drawing or posting is dropped, and the frame loop still goes on
			// to schedule the next run.
			try {
				c = surfaceHolder.lockCanvas();
				onDraw(c);
			} catch (Exception e) {
			} finally {
				try {
					surfaceHolder.unlockCanvasAndPost(c);
				} catch (Exception e) {
				}
			}
			drawTime = System.currentTimeMillis() - drawStart;
			try {
				// Above bottomLine the image moves 1 px per frame at full alpha; below it, 5 px
				// per frame with falling alpha. Example at height 800: each frame takes 3.1875,
				// the int result drops by 4, and alpha hits 0 after 64 of the 80 frames to the
				// bottom.
				if (currentY < height) {
					if (currentY >= bottomLine) {
						currentY += 5;
						currentAlpha -= (255.0 / (height - bottomLine)) * 5.0;
						if (currentAlpha < 0)
							currentAlpha = 0;
					} else {
						currentY += 1;
						currentAlpha = 255;
					}
				} else {
					// The new image is placed fully above the top, which restarts the fall.
					setImageByID(random.nextInt(imagesCount));
				}
				bitmapPaint.setAlpha(currentAlpha);

				// Removing first keeps at most one frame pending, even when run is also called
				// directly from onVisibilityChanged.
				handler.removeCallbacks(this);
				if (visible) {
					handler.postDelayed(this, (frameDuration - drawTime > 0 ? frameDuration - drawTime : 0));
				}
			} catch (Exception e) {
			}
		}

		private void onDraw(Canvas canvas) {
			
			// Every frame starts from white, so parts the background does not cover show white.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(backgroundBitmap, backgorundX, backgroundY, null);
			canvas.drawBitmap(currentBitmap, currentX, currentY, bitmapPaint);
			if (drawGlow)
				canvas.drawCircle(glowX, glowY, 30, glowPaint);
			if (debug) {
				canvas.drawText("alpha:" + currentAlpha, 5, 60, textPaint);
				canvas.drawText("xOffset:" + xOffset, 5, 70, textPaint);
				canvas.drawText("yOffset:" + yOffset, 5, 80, textPaint);
				canvas.drawText("xStep:" + xStep, 5, 90, textPaint);
				canvas.drawText("yStep:" + yStep, 5, 100, textPaint);
				canvas.drawText("xPixels:" + xPixels, 5, 110, textPaint);
				canvas.drawText("yPixels:" + yPixels, 5, 120, textPaint);
				canvas.drawText("bgWidth:" + backgroundBitmap.getWidth(), 5, 130, textPaint);
				canvas.drawText("bgHeight:" + backgroundBitmap.getHeight(), 5, 140, textPaint);
				canvas.drawText("Time:" + System.currentTimeMillis(), 5, 150, textPaint);
				canvas.drawText("Visible:" + visible, 5, 160, textPaint);
				canvas.drawText("Width:" + width, 5, 170, textPaint);
				canvas.drawText("Height:" + height, 5, 180, textPaint);
			}
		}

		private void setImageByID(int i) {
			try {
				InputStream in = getBaseContext().getAssets().open("images/" + i + ".png");
				currentBitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Wider images shrink to width - 10; narrower ones grow to width - 10 only if the
				// gap is under 20% of their width. Example at width 480: 420 wide gives a gap of
				// 50, under 84, so it scales to 470; 300 wide gives 170, so it stays.
				if (currentBitmap.getWidth() > width) {
					currentBitmap = GameUtilities.resizeBitmapByWidth(currentBitmap, width - 10);
				} else if (currentBitmap.getWidth() < width - 10) {
					int dif = width - currentBitmap.getWidth() - 10;
					if (dif < currentBitmap.getWidth() * 0.2) {
						currentBitmap = GameUtilities.resizeBitmapByWidth(currentBitmap, width - 10);
					}
				}

				// Centered horizontally and placed just above the top edge so it slides in.
				currentX = width / 2 - currentBitmap.getWidth() / 2;
				currentY = 0 - currentBitmap.getHeight();
			} catch (IOException e) {
				// On failure the previous image and position are kept.
				e.printStackTrace();
			}
		}

		private void createBackgroundImage() {
			try {
				// Any failure below falls back to the bundled background.
				SharedPreferences preferences = getSharedPreferences("GOD_NAMES_WALLPAPER_SETTINGS", MODE_PRIVATE);
				boolean enable = preferences.getBoolean("custom_image_enable", false);
				if (enable) {

					String customImagePath = preferences.getString("background_image_path", null);
					if (customImagePath != null && customImagePath.length() > 0) {
						File f = new File(customImagePath);
						// A missing file makes this constructor throw, and the catch below then
						// loads the default background.
						FileInputStream fis = new FileInputStream(f);
						if (f.exists()) {
							backgroundBitmap = BitmapFactory.decodeStream(fis);
							fis.close();
							// If scaling to screen height would give less than twice the screen
							// width, scale to twice the width instead. Example on 480x800: a
							// 1000x1000 image would be 800 wide, under 960, so it becomes 960x960.
							if (GameUtilities.getImageWidthAfterResizeByHeight(backgroundBitmap, height) < width * 2)
								backgroundBitmap = GameUtilities.resizeBitmapByWidth(backgroundBitmap, width * 2);
							else
								backgroundBitmap = GameUtilities.resizeBitmapByHeight(backgroundBitmap, height);

						} else {
							loadDefaultBackground();
						}
					} else {
						loadDefaultBackground();
					}
				} else {
					loadDefaultBackground();
				}
			} catch (Exception e) {
				loadDefaultBackground();
			}
		}

		/**
		 * Uses the same sizing rule as the custom image; if the asset cannot be read, the previous
		 * background is kept.
		 */
		private void loadDefaultBackground() {
			try {
				InputStream in = getApplicationContext().getAssets().open("images/background6.jpg");
				backgroundBitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (GameUtilities.getImageWidthAfterResizeByHeight(backgroundBitmap, height) < width * 2)
					backgroundBitmap = GameUtilities.resizeBitmapByWidth(backgroundBitmap, width * 2);
				else
					backgroundBitmap = GameUtilities.resizeBitmapByHeight(backgroundBitmap, height);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
