package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.utils.LoginUitls;
import com.sdk.utils.XoSdk;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServers;

/** Runs the game's activity under Robolectric with the stand-in servers, as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetSdk() throws Exception {
        StubServers.start();
        StubServers.received.clear();
        StubServers.refuse = false;
        XoSdk.setOpenXoLog("0");
        // LoginUitls keeps its first activity for the process; each test is a new start of the app.
        clearLoginUitls("instance");
        clearLoginUitls("sf");
    }

    protected static void clearLoginUitls(String field) throws Exception {
        Field f = LoginUitls.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static AppActivity startApp() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Waits up to 10 seconds for the condition, running the main thread's posted work meanwhile. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The scripts that the game's scripts were handed. */
    protected static List<String> scripts() {
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    protected static List<String> requests(String path) {
        return StubServers.received.stream().filter(r -> r.get("path").equals(path))
                .map(Object::toString).collect(Collectors.toList());
    }
}
