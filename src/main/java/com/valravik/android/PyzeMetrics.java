/*
 * Gathers device, app, network and screen facts for analytics as static helpers that read from a
 * Context, system settings and the preferences store from PyzeManager. Most methods are
 * independent one-shot reads that return a string or number, with placeholder values such as "NA",
 * -1, 0 or null when a permission, API level or lookup is missing. The two instance ids and the
 * device UUID keep state: each is cached in a static field, then in preferences, and is created
 * only when neither cache holds one. concatDigits does the locale-fixed number formatting used by
 * several methods here and by PyzeSceneFlow.
 */
package com.valravik.android;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.valravik.android.collections.DeviceLocation;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// PYZE METRIC GATHERING
public class PyzeMetrics {
	/**
	 * Raw UUID text read from the INSTALLATION file; filled on first need in a process and reused
	 * by getPyzeAppInstanceId.
	 */
	private static String sID = null;
	/**
	 * Raw UUID text from the INSTALLATION2 file, used only by getPyzeAppInstanceId2.
	 */
	private static String sID2 = null;
	
	private static final String INSTALLATION = "INSTALLATION";
	private static final String INSTALLATION2 = "INSTALLATION2";
	/**
	 * Device UUID cached by getDeviceUuid; null until its first call.
	 */
	private static UUID uuid = null;
	/**
	 * In-memory cache of the first instance id. The literal "xxx" marks it as not yet loaded and
	 * is also the preferences lookup default, so one comparison covers both caches.
	 */
	private static String  uuid1="xxx";
	/**
	 * Same role as uuid1 for the second instance id, with its own sentinel "xxxx".
	 */
	private static String  uuid2="xxxx";
	
	/**
	 * Returns the PyzeAppKey string from the manifest's application meta-data: null when the key
	 * is absent or not a string, "UNKOWN" for a null context. A failed lookup of the app's own
	 * package is rethrown unchecked.
	 */
	public static String getPyzeAppKey(Context context) {
		if(context == null){
			return "UNKOWN";
		}
		String value = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object appKey = app.metaData == null ? null : app.metaData.get("PyzeAppKey");
            if( appKey instanceof String) 
            {
            	  value = (String)appKey;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return value;
	}
	
	
	/**
	 * Resolves the activities that handle a store search URI and returns the first store name
	 * whose label matches. When nothing matches or nothing resolves, the first name is returned by
	 * default.
	 */
	public static String getMarket(Context context) {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=foo"));
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo ri : list) {
				if(ri.loadLabel(context.getPackageManager()).toString().contains("Google")) {
					return "Google";
				} 
				else if(ri.loadLabel(context.getPackageManager()).toString().contains("Amazon")) {
					return "Amazon";
				}
			}
		return "Google";
	}
	
	/**
	 * Returns the MAC address from the current Wi-Fi connection info, or null when the Wi-Fi state
	 * permission is not granted or no connection info exists.
	 */
	public static String getWifiMac(Context context) {
			String macAddress = null;
			int perm = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",context.getPackageName());
			if(perm == PackageManager.PERMISSION_GRANTED) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					macAddress = wifiInfo.getMacAddress();
				}
			}
			return macAddress;
	}

	/**
	 * Reads the "aid" column of the first row from an external app's content provider. Returns
	 * null if the provider is missing, has no rows, or the query throws, because exceptions are
	 * swallowed. The finally block closes the cursor on every path.
	 */
	public static String getFBAttribution(Context context){
		String attributionId = null;
		 
		// Query FB app to get the attribution ID
		ContentResolver contRes = context.getContentResolver();
		Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
		String columnName = "aid";
		String[] projection = {columnName};
		Cursor cursor = null;
		 
		try {
			cursor = contRes.query(uri, projection, null, null, null);
			if ((cursor == null) || !cursor.moveToFirst()) {
				// The FB app is either not installed or doesn't have the provider
				return attributionId;
			}
			attributionId = cursor.getString(cursor.getColumnIndex(columnName));
		}catch(Exception ex){
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return attributionId;
	}
	
	/**
	 * Formats the current time in the default time zone with an English locale, so the digits stay
	 * ASCII and the string ends with a numeric zone offset such as +0100.
	 */
	public static String getLocalDeviceTime() {
		  Date date = new Date();
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", new Locale("en"));
		  String newDateStr = sdf.format(date);
		  return newDateStr;
	}
	
	
	// -1:NA, 0 discharging, 2 USB charging, 3 AC charging
	public static int getBatteryState(Context context) {
		int sdkVersion = -1;
		try {
			sdkVersion = getOSVersionSDK();
		}catch(NumberFormatException nfe){
			
		}
		if(sdkVersion >= Build.VERSION_CODES.ECLAIR){			
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver does not subscribe; it only returns the sticky battery
			// intent.
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery that is still on power counts as charging, so it goes on to the plug
			// check.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		
			
			if (isCharging) {
				int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
				if(usbCharge)
					return 2;
				else if(acCharge) {
					return 3;
				}
				else //wireless charging
					return 0; 
			}
			else
				return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the charge as a fraction, not a percentage: level 45 with scale 100 gives 0.45.
	 * Below Eclair it stays -1.
	 */
	public static float getBatteryLevel(Context context) {
		int sdkVersion = -1;
		try {
			sdkVersion = getOSVersionSDK();
		}catch(NumberFormatException nfe){
			
		}
		float batteryPercentage = -1;
		if(sdkVersion >= Build.VERSION_CODES.ECLAIR){
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			batteryPercentage = (float)level / (float)scale;

		}
		return batteryPercentage;
	}
	
	public static int getOrientation(Context context) {
		// Returns the raw Configuration orientation constant, not an angle.
		return context.getResources().getConfiguration().orientation;
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getAppBuildVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e("unable to find version code", e);
		}
		return versionCode;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getAppBuildVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.toString();
		} catch (NameNotFoundException e) {
			Log.e("unable to find version name", e);
		}
		return versionName;
	}
	
	/**
	 * Scales the 0–255 system brightness to a two-decimal fraction: 128 gives 128/255.0 = 0.50196,
	 * formatted as "0.50". If the setting is missing, the result stays "0".
	 */
	public static String getBrightness(Context context){
		String brightness = "0";
		
		int brightnesslvl = 0;
		try {
			brightnesslvl = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			brightness  = concatDigits((brightnesslvl/255.0), 2);
		} catch (Settings.SettingNotFoundException e) {
			Log.e("unable to get brightness", e);
		}
		return brightness;
	}


	
	/**
	 * Builds a pattern such as "%.2f" and applies it with Locale.US, so the decimal mark is a dot
	 * whatever the device locale: (0.456, 2) gives "0.46".
	 */
	public static String concatDigits(double value, int digits) {
        StringBuilder sb = new StringBuilder("%.");
        sb.append(digits);
        sb.append("f");
        return String.format(Locale.US, sb.toString(), value);
    }
	
	/**
	 * Float overload with the same rounding and Locale.US formatting.
	 */
	public static String concatDigits(float value, int digits) {
		StringBuilder sb = new StringBuilder("%.");
        sb.append(digits);
        sb.append("f");
        return String.format(Locale.US, sb.toString(), value);
    }
	
	/**
	 * Heap currently reserved by this process's runtime, not the device's physical memory.
	 */
	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}
	
	/**
	 * Unused part of the heap reserved by this process's runtime.
	 */
	public static long getFreeMem() {
		return Runtime.getRuntime().freeMemory();
	}
	
	
	/**
	 * Unlike getWifiMac, a missing permission gives "NA" rather than null. Null still comes back
	 * when no connection info exists.
	 */
	public static String getCurrentWiFiSSID(Context context) {
		String ssid = null;
		int perm = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",context.getPackageName());
		if(perm == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				ssid = wifiInfo.getSSID();
			}
		} else {
			ssid = "NA"; //Not Available because Application has no permissions
		}
		return ssid;
	}
	
	/**
	 * Same permission handling as getCurrentWiFiSSID, but returns the access point's BSSID.
	 */
	public static String getCurrentWiFiBSSID(Context context) {
        String bssid = null;

		int perm = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",context.getPackageName());
		if(perm == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				bssid = wifiInfo.getBSSID();
			}
		} else {
			bssid = "NA"; //Not Available because Application has no permissions
		}
		return bssid;
	}
	
	public static DeviceLocation getLocation(Context context) {
		return DeviceLocation.getInstance().checkAndGetNewDeviceLocation(context);
	}
	
	public static String getAppName(Context context) {

		  int sdkVersion = -1;
			try {
				sdkVersion = getOSVersionSDK();
			}catch(NumberFormatException nfe){
				
			}
		  if(sdkVersion >= Build.VERSION_CODES.ECLAIR){
			  final ApplicationInfo applicationInfo = context.getApplicationInfo();
			  // A labelRes of 0 means the label has no resource id.
			  final int stringId = applicationInfo.labelRes;
			  // A label given as literal text has no resource id; the package manager reads it.
			  return stringId == 0 ? applicationInfo.loadLabel(context.getPackageManager()).toString() : context.getString(stringId);

		  } else {
			  // Below Eclair no label is looked up.
			  return "NA";
		  }
		}

	/**
	 * Returns the package name from a PackageInfo lookup, or an empty string if that lookup fails.
	 */
	public static String getAppPackage(Context context) {
		String appPackage = "";
		try {
			appPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName.toString();
		} catch (NameNotFoundException e) {
			
		}
		return appPackage;
	}

	
	/**
	 * Maps the screen size class to 1 small, 2 normal, 3 large or 4 xlarge. It returns 0 for
	 * undefined, for any other value, and below Eclair.
	 */
	public static int getscreenLayoutSize(Context context){
	    int sdkVersion = -1;
		try {
			sdkVersion = getOSVersionSDK();
		}catch(NumberFormatException nfe){
			
		}
		
	    if(sdkVersion >= Build.VERSION_CODES.ECLAIR){		  
			  // Masking with SCREENLAYOUT_SIZE_MASK drops the other flags packed into
			  // screenLayout, so only the size value is compared.
			  if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
					  Configuration.SCREENLAYOUT_SIZE_SMALL) {
			    return 1;
			  }
			  else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
					  Configuration.SCREENLAYOUT_SIZE_NORMAL) { 
			    return 2;
				}
			  else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
					  Configuration.SCREENLAYOUT_SIZE_LARGE) { 
			    return 3;
				}
			  else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
					  Configuration.SCREENLAYOUT_SIZE_XLARGE) { 
			    return 4;
				}
			  else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
					  Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			    return 0;
			   }
		  }
		  return 0;
	}
	
	/**
	 * Physical height is pixels divided by vertical dpi: 1920 px at 480 ydpi gives 4.0, returned
	 * as "4.0".
	 */
	public static String getScreenHeightInInches(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int heightPx = metrics.heightPixels;
		final float dpiHeight = metrics.ydpi;
		final double heightInInches = heightPx / dpiHeight;
	    
		return concatDigits(heightInInches, 1);
	}

	/**
	 * Same as the height calculation, using xdpi: 1080 px at 432 xdpi gives 2.5, returned as
	 * "2.5".
	 */
	public static String getScreenWidthInInches(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int widthPx = metrics.widthPixels;
		final float dpiWidth = metrics.xdpi;
		final double widthInInches = widthPx / dpiWidth;
		
		return concatDigits(widthInInches, 1);
	}
	
	
	/**
	 * Returns true when no timestamp is stored under preferencesTrackingId + "-msSince1970" (read
	 * as 0) or when dayCount is not positive. Otherwise it returns true only once dayCount full
	 * days have passed. Example: dayCount 2 with the last save 36 hours ago gives 129600000 <
	 * 172800000, so false.
	 */
	public static Boolean daysSinceCalled(int dayCount, String preferencesTrackingId, Context context) {
			long lastSaveInMs = PyzeManager.getPyzePreferences(context).getLong(preferencesTrackingId + "-msSince1970", 0);
			boolean criteriaMet = true;
			if(dayCount > 0 && lastSaveInMs != 0) {
				long milisSince1970 = System.currentTimeMillis();
				long oneDayInMilis = 24 * 60 * 60 * 1000;
				// oneDayInMilis is a long, so the product with dayCount is computed in long.
				if((milisSince1970 - lastSaveInMs) < (dayCount* oneDayInMilis)) {
					criteriaMet = false;
				}
			}
			return criteriaMet;
	}

	/**
	 * Minute-based counterpart of daysSinceCalled: minCount 5 with the last save 2 minutes ago
	 * gives 120000 < 300000, so false.
	 */
	public static Boolean minutesSinceCalled(int minCount, String preferencesTrackingId, Context context) {
		long lastSaveInMs = PyzeManager.getPyzePreferences(context).getLong(preferencesTrackingId+"-msSince1970", 0);
		boolean criteriaMet = true;
		if(minCount > 0 && lastSaveInMs != 0) {
			long milisSince1970 = System.currentTimeMillis();
			long oneMinInMilis =  60 * 1000;
			if((milisSince1970 - lastSaveInMs) < ((long)minCount * oneMinInMilis)) {
				criteriaMet = false;
			}
		}
		return criteriaMet;
	}
	
		/**
		 * Reads Build.SERIAL by reflection. Any exception is caught and leaves "NOT_AVAILABLE".
		 */
		public static String getSerialNumber(){
			String serialnumber = "NOT_AVAILABLE";
			try {
				serialnumber = (String) Build.class.getField("SERIAL").get(null);
			}
			catch (Exception ignored)
			{
			}
	
			return serialnumber;    
		}
	
	/**
	 * Resolves the id through its caches: the static field, then the preferences key "uuid64",
	 * then the INSTALLATION file, which is created with a random UUID if missing. The file's UUID
	 * is packed into 16 bytes, Base64-encoded, cut before its padding and saved to preferences, so
	 * later calls skip the file. Because the method is synchronized, concurrent first calls cannot
	 * each create a value.
	 */
	public static synchronized String getPyzeAppInstanceId(Context context) {
		if(!uuid1.equals("xxx")){
			return uuid1;
		}
		if(context == null){
			return "UNKOWN";
		}
		uuid1=PyzeManager.getPyzePreferences(context).getString("uuid64", "xxx");
		if(!uuid1.equals("xxx")){
			return uuid1;
		}
		
		if (sID == null) {
			File installation = new File(PyzeStorageEntity.getPyzeStoragePath(context), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				// Any file failure surfaces as an unchecked exception instead of an id.
				throw new RuntimeException(e);
			}
		}
		String uuid64 = uuidToBase64(sID);
		// 16 bytes encode to 22 Base64 characters plus "==" padding and a trailing line break;
		// cutting at lastIndexOf("==") keeps only the 22 characters.
		uuid1 = uuid64.substring(0,uuid64.lastIndexOf("=="));
		PyzeManager.getPyzePreferences(context).edit().putString("uuid64", uuid1).commit();
		return uuid1;
	}
	
	/**
	 * Same resolution as getPyzeAppInstanceId, but with its own sentinel "xxxx", preferences key
	 * "uuid2_64" and INSTALLATION2 file, so the two ids are independent.
	 */
	public static synchronized String getPyzeAppInstanceId2(Context context) {
		if(!uuid2.equals("xxxx")){
			return uuid2;
		}
		if(context == null){
			return "UNKOWN";
		}
		uuid2=PyzeManager.getPyzePreferences(context).getString("uuid2_64", "xxxx");
		if(!uuid2.equals("xxxx")){
			return uuid2;
		}
		if (sID2 == null) {
			File installation = new File(PyzeStorageEntity.getPyzeStoragePath(context), INSTALLATION2);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID2 = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		String uuid64 = uuidToBase64(sID2);
		uuid2 = uuid64.substring(0,uuid64.lastIndexOf("=="));
		PyzeManager.getPyzePreferences(context).edit().putString("uuid2_64", uuid2).commit();
		return uuid2;
	}
	
	
	
	/**
	 * Text that is not a well-formed UUID is replaced by a random UUID, so unreadable file content
	 * still yields an id, though not one tied to the file. Both halves are written big-endian,
	 * ByteBuffer's default order.
	 */
	private static String uuidToBase64(String str) {
	    UUID uuid;
	    if(isValid(str)){
	        uuid= UUID.fromString(str);
	    } else  {
	    	uuid = UUID.randomUUID();
		}
	    ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
	    bb.putLong(uuid.getMostSignificantBits());
	    bb.putLong(uuid.getLeastSignificantBits());
	    return Base64.encodeToString(bb.array(), Base64.DEFAULT);
	}
	
	/**
	 * Reads the whole file and decodes it with the platform default charset. As
	 * writeInstallationFile writes it, the content is just the ASCII UUID text.
	 */
	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}
	
	
	/**
	 * Writes the 36-character text form of a fresh random UUID with no newline, so the text read
	 * back passes isValid unchanged.
	 */
	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	/**
	 * Maps null to an empty string, so callers can put the value into JSON without a null.
	 */
	public static String getJSONObject(String obj){
		String ret = "";
		if(null==obj){
			ret = "";
		}else {
			ret = obj;
		}
		return ret;
	}

	/**
	 * Returns the Boolean itself, or an empty string for null, which is why the return type is
	 * Object.
	 */
	public static Object getJSONObjectBool(Boolean value){
		Object ret = "";
		if(null==value){
			ret = "";
		}else {
			ret = value;
		}
		return ret;
	}

	/**
	 * Tries its sources in order: the static field, the preferences key "device_id", a name-based
	 * UUID from ANDROID_ID, one from the telephony device id when ANDROID_ID is empty, and finally
	 * a random UUID. The chosen value is written to preferences, so later calls and restarts read
	 * it back. A null context falls back to PyzeManager's context.
	 */
	public static UUID getDeviceUuid(Context context)
	{
		if(null == context){
			context = PyzeManager.getContext();
		}
		if (uuid == null) {
			final String id = PyzeManager.getPyzePreferences(context).getString("device_id", null);
			if (!TextUtils.isEmpty(id)) {
				uuid = UUID.fromString(id);
			} else {
				final String androidId = Settings.Secure
						.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				try {
					if (!TextUtils.isEmpty(androidId)) {

						if (!"9774d56d682e549c".equals(androidId)) {
							uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
						}
					} else {
						final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						if(!TextUtils.isEmpty(deviceId)) {
							uuid = isValid(UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString()) ?
									UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) :
									UUID.randomUUID();
						} else {
							uuid = UUID.randomUUID();
						}

					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// The known shared emulator/device ANDROID_ID yields no uuid above
				if (uuid == null) {
					uuid = UUID.randomUUID();
				}
				PyzeManager.getPyzePreferences(context).edit().putString("device_id", uuid.toString()).commit();
			}
		}
		return uuid;
	}

	/**
	 * Accepts only the 8-4-4-4-12 hex layout, in either case; null returns false. Pattern.matches
	 * must match the whole string, so trailing text such as a newline fails.
	 */
	public static boolean isValid(String uuid){
		if(uuid!=null){
			final String UUID_VALID="[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";
			if (Pattern.matches(UUID_VALID, uuid))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	
	/**
	 * SDK_INT is read inside a NoSuchMethodError guard, and -1 is returned if that error is
	 * thrown.
	 */
	public static int getOSVersionSDK() {
		int sdkVersion = -1;
		try {
			sdkVersion = android.os.Build.VERSION.SDK_INT;
		} catch (NoSuchMethodError e) {
		}
		return sdkVersion;
	}
	
	/**
	 * Without the network-state permission it cannot check, so it reports true. With the
	 * permission, it returns true only for an active network that is connected.
	 */
	public static boolean haveNetworkConnection(Context context) {
		int perm = context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",context.getPackageName());

		if(perm == PackageManager.PERMISSION_GRANTED) {
			
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		    if (networkInfo != null && networkInfo.isConnected()) {
		    		return true;
		    }
		    
		    return false;
		   
		} else {
			return true;
		}


	}
	
	/**
	 * Below Ice Cream Sandwich, dpi is derived from the density factor: 160 * 1.5 = 240.
	 */
	public static int getDPI(DisplayMetrics displayMetrics) {
		
		int dpi = 0;
		if (getOSVersionSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dpi = displayMetrics.densityDpi;
		} else {
			dpi = (int)(DisplayMetrics.DENSITY_DEFAULT * displayMetrics.density);
		}
		
		return dpi;
	}

	/**
	 * Reduces to whether an "su" binary exists in one of the fixed directories that findBinary
	 * searches.
	 */
	public static boolean isDeviceRooted(Context context) {
		
		return findBinary("su");
		
	}
	
	/**
	 * Checks each directory in order with the name appended, and stops at the first file that
	 * exists.
	 */
	public static boolean findBinary(String binaryName) {
		boolean found = false;
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", 
				"/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if ( new File( where + binaryName ).exists() ) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Returns the requested permissions joined with a trailing comma, for example "A,B,". Returns
	 * null when the manifest requests none or the package lookup fails.
	 */
	public static String getAppPermissions(Context context) {
		StringBuffer appNameAndPermissions=new StringBuffer();
		 String appPermissions=null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getAppPackage(context), PackageManager.GET_PERMISSIONS);
            appNameAndPermissions.append(packageInfo.packageName + "*:" + "\n");
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    if (i==0)
                        appPermissions=permissions[i]+",";
                    else
                        appPermissions+=permissions[i]+",";
                	
                    appNameAndPermissions.append(permissions[i] + "\n");
                }
                appNameAndPermissions.append("\n");
            }

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appPermissions;
	}
	
    /**
     * Returns the lowercase hex SHA-256 of the string's UTF-8 bytes, always 64 characters. A null
     * argument throws IllegalArgumentException.
     */
    public static String hashString(String string) {
        if (string == null)
            throw new IllegalArgumentException("string is null");

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(string.getBytes("UTF-8"));
            byte[] digest = md.digest();
            // Hex-encode the digest
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x turns each signed byte into two hex digits, so -1 becomes "ff".
                hex.append(String.format(Locale.US, "%02x", b));
            }
            result = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
	
	/**
	 * Reads the integer meta-data PYZE_NOTIFICATION_ICON. Returns 0 when the context is null or
	 * the key is absent or not an Integer.
	 */
	public static int getPyzeNotificationId(Context context) {
		int value = 0;
		if(context == null){
			return value;
		}
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object appKey = app.metaData == null ? null : app.metaData.get("PYZE_NOTIFICATION_ICON");
            if( appKey instanceof Integer) 
            {
            	  value = (Integer)appKey;
            	  Log.d("Manifest CUSTOM notification ID: " + value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return value;
	}
	
	/**
	 * Joins fixed literals with hyphens, so the header value never changes at runtime.
	 */
	public static String getPyzeVersionHeader() {
		StringBuilder pyzeVersionHeader = new StringBuilder("");
		pyzeVersionHeader.append("9").append("-").append("a-").append("2.3.1");
		return pyzeVersionHeader.toString();
	}
	
	// Current time shifted back by a fixed offset
	public static long getTimerReference() {
		long x = 475574000L;
		return System.currentTimeMillis() - x;
    }
	
	/**
	 * Reads the stream line by line as UTF-8 and joins the lines without separators before
	 * parsing. On an I/O or JSON error it prints the stack trace and returns null. The stream is
	 * not closed here, so the caller must close it.
	 */
	public static JSONObject getJsonFromInputStream(InputStream stream){
		
		BufferedReader streamReader;
		
		try {
			streamReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		
		StringBuilder responseStrBuilder = new StringBuilder();
		String inputStr = null;
		while ((inputStr = streamReader.readLine()) != null) {
			responseStrBuilder.append(inputStr);
		}
		JSONObject jsonResObject = new JSONObject(responseStrBuilder.toString());

		return jsonResObject;
		
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates InApp/<inAppStoragePath> under the app's private files directory if it does not
	 * exist. Returns the path of an "inAppData" entry inside it, without creating that entry.
	 */
	public static String getInAppStoragePath(Context ctx, String inAppStoragePath) {
		File dataDirectory = ctx.getFilesDir();
		String inAppDirectory = dataDirectory.getAbsolutePath() + File.separator + "InApp" + File.separator + inAppStoragePath; 
		File inAppStorageDir = new File(inAppDirectory);
		
		if (!inAppStorageDir.exists()){
			inAppStorageDir.mkdirs();
		}

		return inAppStorageDir.getAbsolutePath() + File.separator + "inAppData";
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getLanguage(Context context) {

		int sdkVersion = -1;
		try {
			sdkVersion = getOSVersionSDK();
		}catch(NumberFormatException nfe){
			
		}
		// Adds the script subtag when one is set, for example "zh-Hant"; otherwise it returns the
		// bare language code such as "en".
		if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP && context.getResources().getConfiguration().locale.getScript().length() > 0) {
			return context.getResources().getConfiguration().locale.getLanguage() +
		               '-' + context.getResources().getConfiguration().locale.getScript();
		} else {
			return context.getResources().getConfiguration().locale.getLanguage();
		}
	}
}
