/*
 * Test hook for the Lua–Java bridge. It logs each argument, replies "happy reply" to the given Lua
 * callback, then releases that callback id.
 */
package com.prilarel.kfc;

import android.util.Log;

import org.cocos2dx.lib.CCLuaJavaBridge;

public class InteropTest {
    
    static final String MODULE = "InteropTest";
    
    static public void testCall(String str, float i, boolean b, int callback) {
        Log.d(MODULE, "testCall");
        Log.d(MODULE, "str=" + str);
        Log.d(MODULE, "i=" + i);
        Log.d(MODULE, "b=" + b);
        Log.d(MODULE, "callback=" + callback);
        
        CCLuaJavaBridge.callLuaFunctionWithString(callback, "happy reply");
        CCLuaJavaBridge.releaseLuaFunction(callback);
    }
}
