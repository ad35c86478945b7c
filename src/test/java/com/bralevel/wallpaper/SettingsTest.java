/*
 * Finds the wallpaper through the package manager as the system picker does, then opens the
 * settings activity that its meta-data names. It clicks the preference rows, answers the image
 * pick with a fake content stream, and starts a new service to see which background the first
 * frame draws. Settings and service share the GOD_NAMES_WALLPAPER_SETTINGS preferences, so what
 * the activity stores is what the service reads.
 */
package com.bralevel.wallpaper;

import static com.bralevel.wallpaper.WallpaperStart.frame;
import static com.bralevel.wallpaper.WallpaperStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 5 and 6: the system lists the wallpaper, and its settings pick the background. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Finds the wallpaper as the system's picker does: by the service action, with its meta-data. */
	private static WallpaperInfo listedWallpaper() throws Exception {
		// Exactly one service may answer the wallpaper action; WallpaperInfo is then built from
		// that entry and its wallpaper meta-data.
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		return new WallpaperInfo(context, found.get(0));
	}

	/** Opens the settings that the listing names, with the custom background enabled. */
	@SuppressWarnings("deprecation")
	private static PreferenceActivity openSettingsAndEnableCustomImage() throws Exception {
		// The class is loaded by the name the meta-data gives, so a wrong settingsActivity name
		// fails here.
		String settings = listedWallpaper().getSettingsActivity();
		PreferenceActivity activity = (PreferenceActivity) Robolectric
				.buildActivity(Class.forName(settings).asSubclass(Activity.class)).setup().get();
		// Row 0 is clicked to turn the custom-background checkbox on; the test with no pick
		// confirms the stored value is true afterwards.
		activity.getListView().performItemClick(null, 0, 0);
		return activity;
	}

	@Test
	public void theSystemFindsTheWallpaperWithItsDescriptionAndThumbnail() throws Exception {
		// Checks that the listing requires the bind-wallpaper permission and carries a label, a
		// description and a thumbnail.
		Context context = RuntimeEnvironment.getApplication();
		WallpaperInfo info = listedWallpaper();
		assertEquals(NamesWallpaper.class.getName(), info.getServiceName());
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.getServiceInfo().permission);
		assertEquals(context.getString(R.string.app_name), info.loadLabel(context.getPackageManager()));
		assertEquals(context.getString(R.string.description), info.loadDescription(context.getPackageManager()));
		assertNotNull(info.loadThumbnail(context.getPackageManager()));
	}

	@Test
	public void anImagePickedInTheSettingsBecomesTheBackground() throws Exception {
		PreferenceActivity settings = openSettingsAndEnableCustomImage();
		// Row 1 is the browse entry, whose click starts a content pick for a result.
		settings.getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picker returns a 300x900 image.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Real PNG bytes are encoded so that the copy the settings make is an image the wallpaper
		// can decode.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 900, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// RESULT_OK with the URI makes the settings copy the stream into their files and store
		// that copy's path.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// The service is created only after the result, so it reads the stored path when it
		// starts.
		NamesWallpaper wallpaper = Robolectric.setupService(NamesWallpaper.class);
		// Fitted to twice the width of a 480x800 screen.
		assertTrue(frame(start(wallpaper, 480, 800)).getDescription()
				.contains("Bitmap at (0,0) with width 300 and height 900 using matrix Matrix[pre=[], set={}, post=[scale 3.2 3.2]]"));
	}

	@Test
	public void withNoImagePickedTheBundledBackgroundStays() throws Exception {
		// Enabling without picking stores no path, so the bundled 640x400 background is still
		// drawn.
		openSettingsAndEnableCustomImage();
		NamesWallpaper wallpaper = Robolectric.setupService(NamesWallpaper.class);
		assertTrue(wallpaper.getSharedPreferences("GOD_NAMES_WALLPAPER_SETTINGS", Context.MODE_PRIVATE).getBoolean("custom_image_enable", false));
		assertTrue(frame(start(wallpaper, 480, 800)).getDescription().contains("Bitmap at (0,0) with width 640 and height 400"));
	}
}
