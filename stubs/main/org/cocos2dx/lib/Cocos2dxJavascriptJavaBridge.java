// Stand-in for the game engine's script bridge: there is no engine here, so the script that the
// Java side hands to the game's scripts is logged under this class's name instead of being run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
