/*
 * Thin wrappers over CCLuaJavaBridge that decide whether a Lua function handle stays alive after
 * it is called.
 */
package com.prilarel.lib;

import org.cocos2dx.lib.CCLuaJavaBridge;

/**
 * Answers the game's Lua side through its callback handles.
 */
public class LuaUtils {

    /**
     * Delivers content, then releases the handle, so it cannot be answered again.
     */
    public static void invokeLuaCallback(int functionId, String content) {
        // The call must come before the release, because the call needs the handle that release
        // frees.
        CCLuaJavaBridge.callLuaFunctionWithString(functionId, content);
        CCLuaJavaBridge.releaseLuaFunction(functionId);
    }

    /**
     * Delivers content and keeps the handle for later answers.
     */
    public static void invokeLuaCallbackNoRelease(int functionId, String content) {
        CCLuaJavaBridge.callLuaFunctionWithString(functionId, content);
    }

    /**
     * Ends a handle kept by invokeLuaCallbackNoRelease once no more answers will come.
     */
    public static void releaseLuaCallback(int functionId) {
        CCLuaJavaBridge.releaseLuaFunction(functionId);
    }
}
