/*
 * Gathers device and app identifiers once and holds them in a process-wide singleton. init must be
 * called first with a Context, because the constructor reads the static context field; calling
 * init again replaces the singleton with fresh values. The instance getters return values captured
 * at construction, while getImei and GetHostIp query the system each time they are called.
 */
package cn.pelvitec.joke.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceUtil {
	private String uniqueId;
	private String systemVersion;
	private String platform;
	private String appVersion;
	private String macString;
	private static Context mContext;

	private static DeviceUtil singleton;
	
	private DeviceUtil(){
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a null identifier into the text "null", so hashCode below
		// never sees null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits are the sign-extended hash of the Android ID; the low 64 bits hold the
		// device-id hash in the upper half and the SIM serial hash in the lower half. The mask
		// stops sign extension: a serial hash of -1 adds 0x00000000FFFFFFFF instead of all ones,
		// which would wipe out the device-id half.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		uniqueId = deviceUuid.toString();
		
		systemVersion = "android " + Build.VERSION.RELEASE;
		platform = Build.DEVICE;

		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry leaves appVersion as "unknown" instead of null.
			appVersion = "unknown";
		}


		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		macString = info.getMacAddress();

	}
	
	public static DeviceUtil getSingleton(){
		if(singleton == null)
			singleton = new DeviceUtil();
		return singleton;
	}
	public static void init(Context context){
		DeviceUtil.mContext = context;
		singleton = new DeviceUtil();
	}
	
	public String getUUID(){
		return this.uniqueId;
	}
	
	public String getSystemVersion(){
		return this.systemVersion;
	}
	
	public String getPlatform(){
		return this.platform;
	}
	
	public String getAppVersion(){
		return this.appVersion;
	}
	
	public String getMac(){
		return this.macString;
	}
	
    public static String getImei(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String deviceId =tm.getDeviceId();
		// No device id gives fifteen zeros; a short id is padded, for example "12345" becomes
		// "12345" plus ten "z"; an id of fifteen or more characters is returned unchanged.
		if(deviceId == null){
			deviceId = "000000000000000";
		}else if(deviceId.length() < 15){
			// pad with "z" up to 15 characters
			while(deviceId.length() < 15){
				deviceId += "z";
			}
		}
    	return deviceId;
    }
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6; with no such address, or on any exception, it returns null.
	 */
	public static String GetHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {

		} catch (Exception e) {

		}
		return null;
	}

	
}
