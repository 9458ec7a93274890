/*
 * Starts other apps through view and dial intents built from URIs: a QQ chat, a QQ group join, the
 * phone dialer and a WeChat payment link. It also reads this app's manifest meta-data. The payment
 * call records in SdkContext.hasGoWX whether WeChat opened, and it dismisses the SdkLoading
 * indicator when WeChat cannot open.
 */
package com.mitanor.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.view.SdkLoading;

public class ActivityUtils
{
  public static void callQQ(Activity context, String qq)
  {
    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
    // No catch here, so ActivityNotFoundException reaches the caller when no app handles the
    // mqqwpa scheme.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private static void callTell(Activity context, String phoneNum)
  {
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void callWeixinPay(Activity activity, String url)
  {
    // An empty url leaves nothing to open, so the only step is dismissing the loading indicator.
    if (TextUtils.isEmpty(url))
    {
      SdkLoading.dismiss();
    }
    else
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
        SdkContext.hasGoWX = true;
      }
      catch (ActivityNotFoundException e)
      {
        // The state reset and toast are skipped once the activity is finishing.
        if (!activity.isFinishing())
        {
          SdkContext.hasGoWX = false;
          SdkLoading.dismiss();
          UI.showToast(activity, "未检测到微信，请安装最新版微信后再试");
        }
      }
    }
  }

  public static boolean joinQQGroup(Activity context, String key)
  {
    Intent i = new Intent();
    i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
    // Stays false when no installed app handles the URI or startActivity throws for any other
    // reason.
    boolean ok = false;
    try
    {
      context.startActivity(i);
      ok = true;
    }
    catch (Exception e)
    {
    }
    return ok;
  }

  public String getApplicationMetaData(Activity activity, String key)
  {
    String value = null;
    try
    {
      // 128 is PackageManager.GET_META_DATA; without that flag, metaData is not filled in.
      ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
      // An app with no meta-data entries has no bundle at all.
      if (appInfo.metaData != null)
        value = appInfo.metaData.getString(key);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return value;
  }
}
