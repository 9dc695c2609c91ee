// Stand-in for the Android host at the start: launches AppActivity under Robolectric, with the stand-in
// servers running, and prints what the start did. Run by the README's start command.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.cocos2dx.javascript.AppActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.cocos2dx.javascript.GetAndroidInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServers.start();
        // The device's memory is this machine's.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("activation request at the SDK server: " + StubServers.await("/PayServer/media/activate.do"));
        System.out.println("device info: " + GetAndroidInfo.getAndroidInfo(activity));
    }
}
