package com.bralevel.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpaper's settings, opened from the wallpaper picker: a checkbox that enables a custom
 * background, and an entry that picks its image. Both are stored where NamesWallpaper reads them.
 */
public class NamesWallpaperSettings extends PreferenceActivity {

	private static final int PICK_IMAGE = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("GOD_NAMES_WALLPAPER_SETTINGS");
		addPreferencesFromResource(R.xml.pref);
		findPreference(getString(R.string.custom_image_browse_key)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						startActivityForResult(pick, PICK_IMAGE);
						return true;
					}
				});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK)
			return;
		// The picked image is copied into the app's own files, which the wallpaper opens without
		// a storage permission.
		File copy = new File(getFilesDir(), "background_image");
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			getPreferenceManager().getSharedPreferences().edit()
					.putString("background_image_path", copy.getAbsolutePath()).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
