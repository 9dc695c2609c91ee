package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.sdk.utils.EventHttpUtils;
import com.sdk.utils.LoginUitls;
import com.tencent.yybsdk.apkpatch.ApkPatchManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/** The game's activity: it starts the SDK parts and hands results to the game's scripts. */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WXEntryActivity extends this class; the SDK is started for the game's own activity only.
        if (getClass() != AppActivity.class) {
            return;
        }
        WXAuthorization.WXAuthorization(this);
        LoginUitls.getInstance(this);
        EventHttpUtils.init(this);
        ApkPatchManager.getInstance().init(this);
    }

    public static void setTsCallback(int type, String json) {
        Cocos2dxJavascriptJavaBridge.evalString("tsCallback(" + type + "," + JSONObject.quote(json) + ")");
    }
}
