/*
 * Reads device, network, SIM and app details from the Android framework and /proc/meminfo. Each
 * getter works on its own, using the context kept at construction. Most getters catch any
 * exception, including a SecurityException when a permission is missing, and map null or failure
 * to an empty string.
 */
package com.braredex.chat.socket.Util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息，所有取值失败时返回空字符串（不返回null）
 */
public class UtilDevice {
	private Context context;

	private UtilDevice(Context context) {
		// The application context is kept when available, so this helper does not hold a
		// shorter-lived context such as an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static UtilDevice newInstance(Context context) {
		return new UtilDevice(context);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public String getDeviceType() {
		return nonNull(Build.MODEL);
	}

	public String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@SuppressWarnings("deprecation")
	public String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// getConnectionInfo() may return null. That case and a null MAC both become an empty
			// string.
			return nonNull(info != null ? info.getMacAddress() : null);
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getNetWorkOpertor() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	/** 当前网络类型：WIFI、MOBILE 等，无网络时为空 */
	@SuppressWarnings("deprecation")
	public String getNetType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return nonNull(info != null ? info.getTypeName() : null);
		} catch (Exception e) {
			return "";
		}
	}

	public String getWeithAndHeight() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getBluetooth() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Reports only whether the device has a Bluetooth adapter, as "1" or "0", not whether
			// it is switched on.
			return adapter != null ? "1" : "0";
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		try {
			// Looks up this app's own package. A NameNotFoundException is caught along with every
			// other exception.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return nonNull(pi.versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public String getCpuName() {
		// Appends the first supported ABI: hardware "qcom" with ABI "arm64-v8a" gives "qcom
		// arm64-v8a". With no ABI, only the hardware name is returned.
		String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		return nonNull(Build.HARDWARE) + (abi.length() > 0 ? " " + abi : "");
	}

	/** /proc/meminfo 的 MemTotal，如 "1877720 kB" */
	public String getTotalMemory() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			// Only the first line is read, since that is where MemTotal is expected. Any other
			// first line gives an empty string.
			String line = reader.readLine();
			if (line != null && line.startsWith("MemTotal:")) {
				return line.substring("MemTotal:".length()).trim();
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return "";
	}
}
