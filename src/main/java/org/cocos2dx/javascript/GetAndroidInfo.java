/*
 * Collects device and app details for the game layer and returns them as one JSON string from
 * getAndroidInfo. The fields are total RAM, an IMEI field, network state, phone model and OS
 * release, plus the game and channel ids. The two ids come from the bundled asset xo.config, read
 * as gbk text. Each id reader scans every line of that file and keeps the text left after removing
 * its prefix.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAndroidInfo {
    // 内存 RAM
    private static long getRAM(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem is the device's total memory in bytes, as filled in by getMemoryInfo.
        return mi.totalMem;
    }
    //剩余内存
    private static long getAvailableRemainsMemoryCount(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the currently available memory in bytes.
        return mi.availMem;
    }
    //运行进程数
    private static int getRunningProcessCount(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        return appProcessInfos.size();
    }
    //IMEI
    private static String getImei(Context context) {
        // Always returns an empty string, so the IMEI field in getAndroidInfo is always empty.
        return "";
    }
    //android_Id
    private static String getAndroidId(Activity activity) {
        return android.provider.Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    //网络环境
    private static String getNetState(Activity activity) {
        // Mobile data is checked first, so with both mobile data and wifi connected the result is
        // "2", not "1".
        String netState = "0";    // 0:无网络  1:wifi网络  2:数据网络
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobNetInfo != null && mobNetInfo.isConnected()) netState = "2";
        else if (wifiInfo != null && wifiInfo.isConnected()) netState = "1";
        return netState;
    }

    // 手机型号
    private static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    // 系统版本
    private static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    // 当前运行的进程ID
    private static int getAppProcessID() {
        return android.os.Process.myPid();
    }

    // 获取渠道名
    public static String getHgChannelId(Activity activity) {
        // Every line containing the prefix contributes its text with each occurrence of the prefix
        // removed, and matches from several lines are concatenated. Nothing is trimmed, so
        // "HG_CHANNEL_ID: abc" gives " abc". No matching line gives an empty string.
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            try {
                is = activity.getResources().getAssets().open("xo.config");
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader = new InputStreamReader(is, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(reader);// 读文件
        StringBuffer result = new StringBuffer("");

        String line = null;
        try {
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("HG_CHANNEL_ID:")) {
                    result.append(line.replace("HG_CHANNEL_ID:", ""));
                }
            }
            reader.close();
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    // 获取GAMEID
    public static String getGameID(Activity activity) {
        // Same scan with the prefix "GameID:". The match is case-sensitive and may sit anywhere in
        // the line, so "MyGameID:7" yields "My7".
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            try {
                is = activity.getResources().getAssets().open("xo.config");
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader = new InputStreamReader(is, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(reader);// 读文件
        StringBuffer result = new StringBuffer("");

        String line = null;
        try {
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("GameID:")) {
                    result.append(line.replace("GameID:", ""));
                }
            }
            reader.close();
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    // 获取所有信息
    public static String getAndroidInfo(Activity activity) throws JSONException {
        // RAM is stored as a number and Net as the string "0", "1" or "2". Each call reopens and
        // rescans the asset twice, once for each id.
        JSONObject ret = new JSONObject();
        long RAM = getRAM(activity);//内存
        String IMEI = getImei(activity);//IMEI
        String NetState = getNetState(activity);//网络环境 0:无网络  1:wifi网络  2:数据网络
        String PhoneModel = getPhoneModel();//手机型号
        String SystemVersion = getSystemVersion();//系统版本
        ret.put("RAM", RAM);
        ret.put("IMEI", IMEI);
        ret.put("Net", NetState);
        ret.put("PhoneModel", PhoneModel);
        ret.put("SystemVersion", SystemVersion);
        ret.put("gameId", getGameID(activity));
        ret.put("channelId",getHgChannelId(activity));
        return ret.toString();
    }
}
