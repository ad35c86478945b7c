/*
 * Scales Android bitmaps with a Matrix, either to an exact width and height or to one target side
 * while keeping the width-to-height ratio. The two getImage helpers compute that kept-ratio side
 * without building a bitmap.
 */
package com.bralevel.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class GameUtilities {
	/**
	 * Scales the whole source by newWidth/width and newHeight/height into a new bitmap, with
	 * filtering turned off.
	 */
	public static Bitmap resizeBitmap(Bitmap orginalBitmap, int newWidth, int newHeight) {
		int width = orginalBitmap.getWidth();
		int height = orginalBitmap.getHeight();

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(orginalBitmap, 0, 0, width, height, matrix, false);
	}

	public static Bitmap resizeBitmapByWidth(Bitmap orginalBitmap, int newWidth) {

		int orgWidth = orginalBitmap.getWidth();
		int orgHeight = orginalBitmap.getHeight();
		// Equals newWidth times height over width, truncated. Example: 400x300 scaled to width 200
		// gives height 150.
		int newHeight = (int) (newWidth / (((double) orgWidth / orgHeight)));

		Log.i("newHeight", "newHeight: " + newHeight);

		return resizeBitmap(orginalBitmap, newWidth, newHeight);

	}

	public static Bitmap resizeBitmapByHeight(Bitmap orginalBitmap, int newHeight) {

		int orgWidth = orginalBitmap.getWidth();
		int orgHeight = orginalBitmap.getHeight();
		// Example: 400x300 scaled to height 150 gives width 200.
		int newWidth = (int) (((double) orgWidth / orgHeight) * newHeight);

		Log.i("newWidth", "" + newWidth);

		return resizeBitmap(orginalBitmap, newWidth, newHeight);

	}
	
	/**
	 * Uses the same formula as resizeBitmapByWidth, so the two always agree.
	 */
	public static int getImageHeightAfterResizeByWidth(Bitmap orginalBitmap, int newWidth) {

		int orgWidth = orginalBitmap.getWidth();
		int orgHeight = orginalBitmap.getHeight();
		int newHeight = (int) (newWidth / (((double) orgWidth / orgHeight)));

		return newHeight;

	}
	
	public static int getImageWidthAfterResizeByHeight(Bitmap orginalBitmap, int newHeight) {

		int orgWidth = orginalBitmap.getWidth();
		int orgHeight = orginalBitmap.getHeight();
		int newWidth = (int) (((double) orgWidth / orgHeight) * newHeight);

		return newWidth;

	}
}
