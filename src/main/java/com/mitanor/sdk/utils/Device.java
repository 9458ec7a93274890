/*
 * Gathers device identity and screen facts into static fields shared with the rest of the SDK.
 * check must run first. It reads the IMEI, IMSI and phone number when allowed and stores the
 * display density that dp2px and px2dp use. It then derives the carrier code from the IMSI and
 * settles deviceId from the IMEI, the IMSI, a file on external storage or a fresh UUID it stores
 * there. The MAC and IP methods read the network interfaces or the Wi-Fi service independently of
 * that state.
 */
package com.mitanor.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mitanor.sdk.SdkContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Device
{
  public static String deviceId = null;
  /**
   * Stays at 1.0 until check runs, so conversions before then treat px and dp as equal.
   */
  public static float density;
  public static String IMEI = null;
  public static String IMSI = null;
  public static String phone = null;
  /**
   * Defaults to "tel" and keeps that value when the IMSI is absent or its prefix is not matched.
   */
  public static String telecomId;

  static
  {
    telecomId = "tel";
    density = 1.0F;
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public static void check(Context context, String folder)
  {
    TelephonyManager tm = null;
    try
    {
      tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (tm != null)
    {
      // Without the phone-state permission, or on a system that keeps these ids from apps, the
      // getters throw and the ids stay unread.
      try
      {
        IMEI = tm.getDeviceId();
        IMSI = tm.getSubscriberId();
        phone = tm.getLine1Number();
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      // Strips the +86 country code, so a number stored as "+86" followed by eleven digits keeps
      // just those eleven digits.
      if ((!TextUtils.isEmpty(phone)) && (phone.startsWith("+86")))
        phone = phone.substring(3);
    }
    density = context.getResources().getDisplayMetrics().density;

    // The order matters: both the carrier code and the device id depend on the IMSI read above.
    checkTelecomId();
    checkDeviceId(folder);
  }

  private static void checkDeviceId(String folder)
  {
    // The IMEI wins over the IMSI; a non-empty id in the stored file then overrides both.
    if (!TextUtils.isEmpty(IMEI))
    {
      deviceId = IMEI;
    }
    else if (!TextUtils.isEmpty(IMSI))
    {
      deviceId = IMSI;
    }

    // A previously stored id on external storage takes precedence
    File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
    // The folder is appended straight onto the external storage path, so it needs a leading
    // separator. mkdirs creates it on first run.
    if (!base.exists())
      base.mkdirs();
    File deviceFile = new File(base, "DeviceId");
    if (deviceFile.exists())
    {
      BufferedReader buffreader = null;
      FileReader fr = null;
      try
      {
        fr = new FileReader(deviceFile);
        buffreader = new BufferedReader(fr);
        // Only the first line is read. An empty file gives null, which falls through to a new
        // UUID.
        deviceId = buffreader.readLine();
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (buffreader != null)
          try
          {
            buffreader.close();
          }
          catch (IOException localIOException1)
          {
          }
        if (fr != null)
          try
          {
            fr.close();
          }
          catch (IOException localIOException2)
          {
          }
      }
    }

    // A non-empty id from any source returns here without touching the file, so the file is
    // written only when a UUID is generated.
    if (!TextUtils.isEmpty(deviceId))
      return;
    deviceId = UUID.randomUUID().toString();
    // Any existing file is replaced. Write failures are ignored, so in that case the UUID lasts
    // only as long as this static field.
    if (deviceFile.exists()) {
      deviceFile.delete();
    }
    BufferedWriter bw = null;
    try {
      deviceFile.createNewFile();
      bw = new BufferedWriter(new FileWriter(deviceFile));
      bw.write(deviceId);
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (bw != null)
        try
        {
          bw.close();
        }
        catch (IOException localIOException3)
        {
        }
    }
  }

  // Maps the operator prefix of the IMSI to a carrier code
  private static void checkTelecomId()
  {
    if (IMSI != null)
    {
      // 46000 and 46002 give "cmcc", 46001 gives "cnc" and 46003 gives "tel". For example, an IMSI
      // starting "46001" sets "cnc".
      if ((IMSI.startsWith("46000")) || (IMSI.startsWith("46002")))
      {
        telecomId = "cmcc";
      }
      else if (IMSI.startsWith("46001"))
      {
        telecomId = "cnc";
      }
      else if (IMSI.startsWith("46003"))
      {
        telecomId = "tel";
      }
    }
  }

  public static int dp2px(float dpValue)
  {
    // Adding 0.5 before the cast rounds to the nearest value: 10 dp at density 2.75 is 27.5, plus
    // 0.5 gives 28 px.
    return (int)(dpValue * density + 0.5F);
  }

  public static int dpToPx(Context mActivity, int dp)
  {
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. Unlike dp2px, this uses the context's current metrics
    // and truncates instead of rounding.
    return (int)TypedValue.applyDimension(1, dp, getDisplayMetrics(mActivity));
  }

  public static DisplayMetrics getDisplayMetrics(Context context)
  {
    return context.getResources().getDisplayMetrics();
  }

  @SuppressLint({"MissingPermission"})
  public static String getLocalImei()
  {
    TelephonyManager tm = null;
    try
    {
      tm = (TelephonyManager)SdkContext.getInstance().mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (tm == null)
      return null;
    // Uses the activity held by SdkContext rather than the context passed to check. A
    // SecurityException from getDeviceId reaches the caller.
    return tm.getDeviceId();
  }

  // First non-loopback IPv4 address of any interface
  private static InetAddress getLocalInetAddress()
  {
    InetAddress ip = null;
    try
    {
      Enumeration en_netInterface = NetworkInterface.getNetworkInterfaces();
      while (en_netInterface.hasMoreElements())
      {
        NetworkInterface ni = (NetworkInterface)en_netInterface.nextElement();
        Enumeration en_ip = ni.getInetAddresses();
        while (en_ip.hasMoreElements())
        {
          ip = (InetAddress)en_ip.nextElement();
          // A host address containing a colon is IPv6 and is skipped. ip is reset to null, so an
          // interface with no match leaves null for the outer test.
          if ((!ip.isLoopbackAddress()) && (ip.getHostAddress().indexOf(":") == -1))
            break;
          ip = null;
        }

        if (ip != null)
          break;
      }
    }
    catch (SocketException e)
    {
      e.printStackTrace();
    }
    return ip;
  }

  public static String getLocalMacAddressFromIp()
  {
    String str_MacAddress = null;

    try
    {
      InetAddress ip = getLocalInetAddress();
      // When no address was found, or the interface reports no hardware address, a
      // NullPointerException is thrown here. The catch below swallows it, so the method returns
      // null.
      byte[] b_mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < b_mac.length; i++)
      {
        if (i != 0)
          buffer.append(':');
        String str = Integer.toHexString(b_mac[i] & 0xFF);
        // 0 + str is string concatenation that pads a single hex digit: byte 0x0A gives "a", then
        // "0a", which becomes "0A" after the final uppercasing.
        buffer.append(str.length() == 1 ? 0 + str : str);
      }
      str_MacAddress = buffer.toString().toUpperCase();
    }
    catch (Exception e)
    {
    }
    return str_MacAddress;
  }

  public static String getNewMac()
  {
    try {
      List all = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (Iterator localIterator = all.iterator(); localIterator.hasNext(); ) { NetworkInterface nif = (NetworkInterface)localIterator.next();
        // Only the interface named wlan0 is considered, and the first one found returns. With none
        // found, the loop ends and the method returns null.
        if (!nif.getName().equalsIgnoreCase("wlan0")) {
          continue;
        }
        byte[] macBytes = nif.getHardwareAddress();
        if (macBytes == null)
        {
          return null;
        }

        StringBuilder res1 = new StringBuilder();
        for (Byte b : macBytes) {
          // Each byte becomes two uppercase hex digits and a colon. The trailing colon is removed
          // below, so six bytes give 17 characters.
          res1.append(String.format("%02X:", new Object[] { b }));
        }

        if (res1.length() > 0)
          res1.deleteCharAt(res1.length() - 1);
        return res1.toString();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public static int px2dp(float pxValue)
  {
    // The inverse of dp2px, with the same round-half-up: 28 px at density 2.75 is about 10.18,
    // plus 0.5 casts to 10 dp.
    return (int)(pxValue / density + 0.5F);
  }

  public static String tryGetWifiMac(Context ctx)
  {
    String mac = null;
    // Uses the application context to get the Wi-Fi service. Returns null when the reported
    // address is missing or is the placeholder.
    WifiManager wifi = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wi =wifi.getConnectionInfo();
    if ((wi != null) && (wi.getMacAddress() != null)) {
        // Newer systems report this placeholder instead of the real address
        if (!"02:00:00:00:00:00".equals(wi.getMacAddress().trim())) {
            mac = wi.getMacAddress().trim();
        }
    }else {
        ZLog.d("MainActivity:wi == null || wi.getMacAddress() == null");
    }

    return mac;
  }

  public String ip()
  {
    try
    {
      Enumeration en_netInterface = NetworkInterface.getNetworkInterfaces();
      while (en_netInterface.hasMoreElements())
      {
        NetworkInterface ni = (NetworkInterface)en_netInterface.nextElement();
        Enumeration en_ip = ni.getInetAddresses();
        while (en_ip.hasMoreElements())
        {
          InetAddress address = (InetAddress)en_ip.nextElement();
          // Unlike getLocalInetAddress, IPv6 addresses are accepted, so the first non-loopback
          // address of either family is returned.
          if (!address.isLoopbackAddress())
            return address.getHostAddress().toString();
        }
      }
    }
    catch (SocketException e)
    {
    }
    return null;
  }

}
