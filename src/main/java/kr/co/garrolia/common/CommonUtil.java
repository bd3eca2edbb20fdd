package kr.co.garrolia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: the debug log, the app's preferences and image files.
 */
public class CommonUtil {

	public static void DebugLog(String message) {
		Log.d("CommonUtil", message);
	}

	// An unset key gives "", so callers can compare the result with equals.
	public static String getPreference(Context context, String key) {
		// An empty stored value and an unset key both give "".
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void savePreference(Context context, String key, String value) {
		// commit writes at once, so the next start reads the value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Stretched to exactly width x height whatever the aspect; true smooths the scaling.
	 */
	public static Bitmap makeThumbnail(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void saveImage(Bitmap bitmap, String path) {
		File file = new File(path);
		// The picture folders are made on first use.
		file.getParentFile().mkdirs();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the 100 has no effect. An IOException is only printed; the
			// caller is not told the image was not written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
