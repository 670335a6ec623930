package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for cocos2d-x's Lua bridge (the game engine is not rebuilt): it logs, under the tag
 * "Lua", what the game's Lua side would receive.
 */
public class CCLuaJavaBridge {
    public static final String TAG = "Lua";

    /**
     * Only logs here; cocos2d-x natively calls the Lua function.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callback " + luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
