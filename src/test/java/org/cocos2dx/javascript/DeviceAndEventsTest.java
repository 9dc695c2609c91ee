package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sdk.utils.EventHttpUtils;
import com.sdk.utils.LoginUitls;
import com.sdk.utils.PhoneUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServers;

public class DeviceAndEventsTest extends AppTest {
    @Test
    public void deviceInfoGivesMemoryNetworkAndConfiguredIds() throws Exception {
        AppActivity activity = startApp();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        JSONObject info = new JSONObject(GetAndroidInfo.getAndroidInfo(activity));
        assertEquals(3L << 30, info.getLong("RAM"));
        assertEquals("1", info.getString("Net"));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("1", new JSONObject(GetAndroidInfo.getAndroidInfo(activity)).getString("Net"));
        assertEquals("1001", info.getString("gameId"));
        assertEquals("2001", info.getString("channelId"));
        assertEquals("1001", GetAndroidInfo.getGameID(activity));
        assertEquals("2001", GetAndroidInfo.getHgChannelId(activity));
    }

    @Test
    public void httpGetGivesTheBodyOrTheError() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpUtil.HttpCallbackListener listener = new HttpUtil.HttpCallbackListener() {
            public void onFinish(String response) {
                result.set(response);
            }

            public void onError(Exception e) {
                result.set(e);
            }
        };
        HttpUtil.sendHttpRequest("https://sdk.example:8443/PayServer/media/activate.do?gameid=7", listener);
        until(() -> result.get() != null);
        assertEquals("7", new JSONObject((String) result.get()).getString("gameid"));

        result.set(null);
        HttpUtil.sendHttpRequest("https://sdk.example:1/", listener);
        until(() -> result.get() != null);
        assertTrue(result.get() instanceof Exception);
    }

    @Test
    public void activationIsSentUntilTheServerHasAnswered() throws Exception {
        Context context = startApp();
        StubServers.await("/PayServer/media/activate.do");
        until(() -> PhoneUtil.getStringValue(context, "event_init", "0").equals("1"));
        EventHttpUtils.init(context);
        Thread.sleep(300);
        assertEquals(1, requests("/PayServer/media/activate.do").size());

        PhoneUtil.setString(context, "event_init", "0");
        StubServers.refuse = true;
        EventHttpUtils.init(context);
        until(() -> requests("/PayServer/media/activate.do").size() > 1);
        Thread.sleep(300);
        assertEquals("0", PhoneUtil.getStringValue(context, "event_init", "0"));
        StubServers.refuse = false;
        int sent = requests("/PayServer/media/activate.do").size();
        EventHttpUtils.init(context);
        until(() -> requests("/PayServer/media/activate.do").size() > sent);
        until(() -> PhoneUtil.getStringValue(context, "event_init", "0").equals("1"));
    }

    @Test
    public void eventReportsCarryTheirIds() throws Exception {
        Context context = startApp();
        LoginUitls.setStringValue(LoginUitls.accountName, "acc1");
        EventHttpUtils.createUser(context, "u1");
        EventHttpUtils.createRole(context, "r1");
        EventHttpUtils.userLogin(context);
        Map<String, String> user = StubServers.await("/PayServer/media/createUser.do");
        Map<String, String> role = StubServers.await("/PayServer/media/createRole.do");
        Map<String, String> login = StubServers.await("/PayServer/media/userLogin.do");
        assertEquals("u1", user.get("userid"));
        assertEquals("1001", user.get("gameid"));
        assertEquals("r1", role.get("roleid"));
        assertEquals("acc1", role.get("userid"));
        assertNotNull(role.get("androidid"));
        assertEquals(Map.of("path", "/PayServer/media/userLogin.do", "gameid", "1001", "channelid", "2001",
                "userid", "acc1"), login);
    }
}
