/*
 * Checks that starting the app, then opening WXEntryActivity, sends the SDK server exactly one
 * activation, with game id 1001 and channel id 2001.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import com.peldetix.kb.ddpd.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.StubServers;

public class StartTest extends AppTest {
    @Test
    public void startSendsTheActivationOnceWithTheConfiguredIds() throws Exception {
        startApp();
        // WeChat's answers come to WXEntryActivity, which must not start the SDK again.
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        Map<String, String> activate = StubServers.await("/PayServer/media/activate.do");
        assertEquals("1001", activate.get("gameid"));
        assertEquals("2001", activate.get("channelid"));
        // await returns on the first request, so this pause gives a duplicate activation time to
        // arrive before the count is taken.
        Thread.sleep(300);
        assertEquals(1, requests("/PayServer/media/activate.do").size());
    }
}
