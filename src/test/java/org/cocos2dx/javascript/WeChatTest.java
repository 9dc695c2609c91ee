package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.peldetix.kb.ddpd.wxapi.WXEntryActivity;
import com.sdk.ysdk.YsdkConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServers;
import stubs.WeChatApp;

public class WeChatTest extends AppTest {
    private static final String LOGIN_SCRIPT = "tsCallback(1,";

    @Test
    public void authorizingSendsWeChatAnAuthRequest() throws Exception {
        // Registers com.tencent.mm with the signature the SDK checks; the share test shows that
        // without it no activity is started at all.
        WeChatApp.install(RuntimeEnvironment.getApplication());
        AppActivity activity = startApp();
        WXAuthorization.doAuthorizing();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The request is rebuilt from the intent extras through the SDK's own constructor, the way
        // WeChat would read it.
        SendAuth.Req req = new SendAuth.Req(intent.getExtras());
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wx_getAuthorization", req.state);
    }

    @Test
    public void loginFetchesTokenAndUserInfoAndTellsTheGame() throws Exception {
        startApp();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "code-1";
        entry.onResp(resp);
        String openid = StubServers.openidFor("YOUR_WX_APP_ID", "code-1");
        // The login ends asynchronously, so the test polls until the login script with this openid
        // appears.
        until(() -> scripts().stream().anyMatch(s -> s.startsWith(LOGIN_SCRIPT) && s.contains(openid)));
        // The first script after the login must already be the success one, with no fail script
        // ahead of it.
        assertTrue(scripts().get(0).contains("success"));
        assertEquals(openid, YsdkConfig.getOpenid());
        // The token request must carry the configured secret, and the user info must be asked for
        // the openid that the token answer gave.
        assertEquals("YOUR_WX_SECRET", StubServers.await("/sns/oauth2/access_token").get("secret"));
        assertEquals(openid, StubServers.await("/sns/userinfo").get("openid"));
    }

    @Test
    public void errorRepliesFromWeChatFailTheLogin() throws Exception {
        startApp();
        for (int i = 0; i < 2; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "code-2";
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            until(() -> scripts().size() == 1);
            assertTrue(scripts().get(0).contains(i == 0 ? "success" : "fail"));
            // Clearing the log empties scripts() so the next round again expects exactly one
            // script.
            ShadowLog.clear();
        }
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        Method getUserInfo = WXEntryActivity.class.getDeclaredMethod("getUserInfo", String.class);
        getUserInfo.setAccessible(true);
        getUserInfo.invoke(entry, "{\"access_token\":\"unknown\",\"openid\":\"o1\"}");
        until(() -> scripts().size() == 1);
        assertTrue(scripts().get(0).contains("fail"));
    }

    @Test
    public void refusedLoginTellsTheGameAndSendsNothing() throws Exception {
        startApp();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(resp);
        // Read without waiting: a denied login must report fail synchronously and finish the
        // activity.
        List<String> scripts = scripts();
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0).startsWith(LOGIN_SCRIPT) && scripts.get(0).contains("fail"));
        assertTrue(entry.isFinishing());
        Thread.sleep(300);
        assertEquals(List.of(), requests("/sns/oauth2/access_token"));
    }

    @Test
    public void shareSendsAWebpageWhenWeChatIsInstalled() throws Exception {
        AppActivity activity = startApp();
        WXAuthorization.WXshare("https://game.example/s", "title", "desc");
        // With no WeChat package the share starts no activity and reports fail at once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("tsCallback(3,\"{\\\"msgType\\\":\\\"wxShare\\\",\\\"shareResult\\\":\\\"fail\\\"}\")"), scripts());
        ShadowLog.clear();

        WeChatApp.install(activity);
        WXAuthorization.WXshare("https://game.example/s", "title", "desc");
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
        assertEquals("title", req.message.title);
        assertEquals("desc", req.message.description);
        assertEquals("https://game.example/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(List.of("tsCallback(3,\"{\\\"msgType\\\":\\\"wxShare\\\",\\\"shareResult\\\":\\\"success\\\"}\")"), scripts());
    }
}
