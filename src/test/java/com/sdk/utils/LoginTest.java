package com.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.sdk.Login.PromptBindPhoneDialog;
import com.sdk.redpocket.RedpocketSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServers;

public class LoginTest extends AppTest {
    private static final String SDK = "/PayServer/sdk.do";

    @Test
    public void thirdLoginAsksTheServerAndPromptsToBindAPhone() throws Exception {
        Context context = startApp();
        LoginUitls.setIntValue(LoginUitls.loginType, 1);
        LoginUitls.setIntValue(LoginUitls.loginType, 1);
        Thread.sleep(300);
        assertEquals(List.of(), requests(SDK));
        LoginUitls.setIntValue(LoginUitls.loginType, 1);
        assertEquals(3, LoginUitls.getIntValue(LoginUitls.loginType));
        Map<String, String> asked = StubServers.await(SDK);
        assertEquals("10801", asked.get("mid"));
        assertEquals("loginMac", asked.get("type"));
        until(() -> ShadowDialog.getLatestDialog() instanceof PromptBindPhoneDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((PromptBindPhoneDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        LoginUitls.setStringValue("k", "v");
        assertEquals("v", LoginUitls.getStringValue("k"));
        assertEquals("v", context.getSharedPreferences("xo_login", 0).getString("k", null));
    }

    @Test
    public void countRules() throws Exception {
        Context context = startApp();
        PhoneUtil.setString(context, "account", "a1");
        PhoneUtil.setString(context, "pwd", "p1");
        for (int i = 0; i < 3; i++) {
            LoginUitls.setIntValue(LoginUitls.loginType, 1);
        }
        until(() -> ShadowLog.getLogsForTag("XLog").stream().anyMatch(l -> l.msg.equals("is login success")));
        assertNull(ShadowDialog.getLatestDialog());

        newLoginUitls();
        LoginUitls.setIntValue(LoginUitls.payType, 1);
        until(() -> requests(SDK).size() == 2);
        assertTrue(requests(SDK).get(1).contains("type=paySuccess"));
        newLoginUitls();
        LoginUitls.setIntValue(LoginUitls.payType, 1);
        Thread.sleep(300);
        assertEquals(2, requests(SDK).size());
    }

    @Test
    public void bindSendsTheAccountAndTheServerSwitchesTheLog() throws Exception {
        startApp();
        RedpocketSdk.join_Succ("openid-1", RuntimeEnvironment.getApplication());
        LoginUitls.openBindMac("t", "mac1", "2");
        Map<String, String> bind = StubServers.await(SDK);
        assertEquals("10802", bind.get("mid"));
        assertEquals("mac1", bind.get("accountid"));
        assertEquals("2", bind.get("type"));
        assertEquals("openid-1", bind.get("openid"));
        until(() -> !XLog.open);
    }

    @Test
    public void signUtilRules() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("SIGN", "x");
        params.put("sign", "y");
        params.put("e", "");
        params.put("n", "null");
        params.put("z", null);
        Map<String, String> filtered = SignUtil.paraFilter(params);
        assertEquals(Map.of("a", "1", "b", "2"), filtered);
        assertEquals("a=1&b=2", SignUtil.createLinkString(filtered, true, false));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.getMD5Str("abc"));
    }

    /** A new LoginUitls over the same activity and counters, as after the 6-second wait between requests. */
    private static void newLoginUitls() throws Exception {
        clearLoginUitls("instance");
    }
}
