/*
 * Gathers identifiers and descriptive values about the running app and device, and can package
 * them into one JSON string. Per-app values come from the Activity's package manager, secure
 * settings and system services. OS, hardware and locale values come from static Build fields and
 * the default Locale. getCompleteDeviceInfo calls each getter in turn and stores its result under
 * a fixed key, so it needs a live Activity that can reach its window manager and telephony
 * service.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAppInfo {

    /**
     * Looks up this app's own package with no extra flags. When the lookup fails, the trace is
     * printed and null is returned, so callers must cope with a null result.
     */
    private static PackageInfo getPackageInfo(Activity activity) {
        PackageInfo pInfo = null;

        try {
            PackageManager pm = activity.getPackageManager();
            pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo;
    }

    public static String getAndroidId(Activity activity)
    {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Activity activity)
    {
        return activity.getPackageName();
    }

    public static String getVersionName(Activity activity) {
        String response = "";
        try {
            PackageInfo pInfo = getPackageInfo(activity);
            // A null PackageInfo makes this dereference throw, and the catch below then returns
            // the exception's message as the value instead.
            response = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            response = e.getMessage();
        }
        return response;
    }

    public static String getVersionCode(Activity activity) {
        String response = "";
        try {
            PackageInfo pInfo = getPackageInfo(activity);
            // versionCode is an int and is turned into text so both version getters return
            // strings. Failure handling matches getVersionName.
            response = Integer.toString(pInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            response = e.getMessage();
        }
        return response;
    }

    public static String getOsVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getOsVersionNumber() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceManufacturer() { return android.os.Build.MANUFACTURER; }

    public static String getLocaleCountry() { return Locale.getDefault().getCountry(); }

    /**
     * Gives the three-letter ISO 639-2 code, e.g. "eng" for English, rather than the two-letter
     * form.
     */
    public static String getLocaleLanguage() { return Locale.getDefault().getISO3Language(); }

    public static String getDeviceFamily(Activity activity) {

        String deviceFamily = "phone";

        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without cellular capability report no phone type and are classified as a "tablet".
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            deviceFamily = "tablet";
        } else {
            // If cellular capabilities exist, estimate the device family from the screen size.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Pixels divided by dots per inch on each axis give inches, and the diagonal follows
            // by Pythagoras. For example, 1080x1920 pixels at 400 dpi gives 2.7 and 4.8 inches,
            // about 5.5 inches diagonal, so the device stays a phone.
            double diagonalInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

            // Screens with a diagonal of 7 inches or more count as tablets.
            if (diagonalInches >= 7) {
                deviceFamily = "tablet";
            }
        }

        return deviceFamily;
    }

    public static String getCompleteDeviceInfo(Activity activity) {
        JSONObject root = new JSONObject();
        // Returned unchanged if any put throws JSONException, so callers get this message rather
        // than partial JSON.
        String response = "Error retrieving device info";
        try {
            root.put("androidId", getAndroidId(activity));
            root.put("packageName", getPackageName(activity));
            root.put("versionName", getVersionName(activity));
            root.put("versionCode", getVersionCode(activity));
            root.put("osVersionRelease", getOsVersionRelease());
            root.put("osVersionNumber", getOsVersionNumber());
            root.put("deviceModel", getDeviceModel());
            root.put("deviceBrand", getDeviceBrand());
            root.put("deviceManufacturer", getDeviceManufacturer());
            root.put("localeCountry", getLocaleCountry());
            root.put("localeLanguage", getLocaleLanguage());
            root.put("deviceFamily", getDeviceFamily(activity));
            response = root.toString();
        } catch (JSONException e) {
            // Ignore
        }

        return response;
    }

}
