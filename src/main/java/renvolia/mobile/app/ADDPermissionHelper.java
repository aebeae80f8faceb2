package renvolia.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. The answer to a request arrives in the requesting
 * screen's onRequestPermissionsResult (ADDScreenActivity hands it to its permission callback).
 */
public class ADDPermissionHelper {

	/**
	 * Permissions are granted to the whole app, so without a screen the app context answers.
	 */
	public static boolean HasPermission(Activity activity, String permission) {
		Context context = (activity != null) ? activity : ADDApp.getTheApp();
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void RequestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}
}
