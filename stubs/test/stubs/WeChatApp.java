// Stand-in for the WeChat app on the device: a package com.tencent.mm in Robolectric's package manager,
// signed with the signature that the WeChat SDK checks (read from the SDK at run time). WeChat's answers
// can't come from it: the tests and the start hand WXEntryActivity the response that WeChat would send.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;

public class WeChatApp {
    public static void install(Context context) throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signatures = new Signature[] {new Signature((String) field.get(null))};
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
