/*
 * Reports device facts through IDevInfo. The constructor reads the Android ID and the display
 * density from the app's activity, so that activity must exist when it runs. Dp-to-pixel
 * conversions use the cached density, while getDpiFromPxl reads the density again from the
 * activity's resources. The Android ID is used as both the IMEI and the IMSI value.
 */
package renvolia.mobile.app.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.common.IDevInfo;

public class ADDInfo implements IDevInfo {

	int deviceType = 2;
	int density = 0;
	
	public int getDeviceDensity()
	{
		return density;
	}
	
	public int getPxlFromDpi(int dpi_dim)
	{
		// Multiplies before dividing in integer math, so the fraction is truncated: 7 dp at
		// density 240 gives 1680 / 160 = 10.
		return (dpi_dim * getDeviceDensity()) / 160;
	}
	
	public int getPxlFromDpi(double dpi_dim)
	{
		// Rounds instead of truncating: 7.0 dp at density 240 gives 10.5, which rounds to 11.
		return (int) Math.round(dpi_dim * getDeviceDensity() / 160);
	}
	
	public int getDpiFromPxl(int pxl_dim)
	{
		DisplayMetrics metrics = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
        double des = metrics.densityDpi;        
        // Converts pixels back to dp with a truncating cast: 30 px at 240 dpi gives 30 * 160 / 240
        // = 20.
        int res = (int)((double)(pxl_dim * 160)/des);
		return res;
	}
	
	String btMacId = null;
	String deviceIMEIId;
	String deviceIMSIId;
	int screenHeight;
	int screenWidth;
			
	
	public ADDInfo()
	{
		TelephonyManager telephonyManager = (TelephonyManager) ADDApp.getTheApp().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		deviceIMEIId = null;
		if(deviceIMEIId == null)
		{
			// Not using telephony... using the android id
			deviceIMEIId = android.provider.Settings.System.getString(ADDApp.getTheApp().getActivity().getContentResolver(), 
			                    android.provider.Settings.System.ANDROID_ID);
		}
		
		deviceIMSIId = deviceIMEIId;
		
		screenHeight = 0;
		screenWidth = 0;
		

        DisplayMetrics metrics = new DisplayMetrics(); 
        ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi;
	}
	
	public String getDeviceMakeAndModel() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // The startsWith check is case-sensitive; when the model already begins with the
		  // manufacturer, only the model is returned, so the make is not repeated.
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}


		private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  // Only the first character is changed, so "samsung" becomes "Samsung"; a string that
		  // already starts upper case is returned unchanged.
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
	
	public String getBTMacId() {
		return btMacId;
	}

	public String getDeviceIMEIId() {
		return deviceIMEIId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getScreenHeight() {
		return this.screenHeight;
	}

	public int getScreenWidth() {
		return this.screenWidth;
	}

}
