/*
 * Holds app-wide constants, the shared cipher key and IV strings that Crypto reads and replaces,
 * and a helper that builds a readable version label from the package manager.
 */
package com.elvavia.lne.utils.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Map;

public class AppInfoUtils
{
	private static final String LIBS_VERSIONS = "gen/libsVersions.xml";
	private static Map<String, String> s_versionsMappedByLabel;
	/**
	 * Built once, when the class loads, from the running platform release string.
	 */
	public static final String OS = "android " + Build.VERSION.RELEASE;
	public static final String DLYLIB = "5.7";
	public static final String SGN_VER = "6.0";
	/**
	 * Package-private and mutable so Crypto's getters and setters can read and replace it; its
	 * byte length must be a valid AES key size (16, 24 or 32), or every Crypto call fails and
	 * returns null.
	 */
	static String _secretKey = "1234567890123456";
	static String _initialVectorParamSpec = "6543210987654321";

	public static String getFullVersionName( Context context ) throws PackageManager.NameNotFoundException
	{
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo( context.getPackageName(), 0);
		// For versionName "2.1" and versionCode 45 this returns "2.1 (45)".
		return info.versionName + " (" + info.versionCode + ")";
	}

	public static class LibsLabels
	{
		public static final String COMMON = "Common";
		public static final String EPUBREADERV2 = "EpubReaderV2";
		public static final String DELIVERYCORE = "aDeliveryCore";
		public static final String IMAPPCONFIG = "IMAppConfig";
		public static final String IMMCLUCENE = "ImmClucene";
		public static final String READIUMCORE = "RediumCore";
		public static final String URMS = "urms_sdk_android";
	}
}
