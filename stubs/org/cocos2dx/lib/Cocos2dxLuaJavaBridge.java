/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which can't be had here:
 * there is no Lua VM, so each call is logged under the tag "Cocos2dxLuaJavaBridge",
 * with the Lua function's id and the string, to show what the Lua side would get.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge
{
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void retainLuaFunction(int luaFunctionId)
	{
		Log.i(TAG, "retain " + luaFunctionId);
	}

	public static void releaseLuaFunction(int luaFunctionId)
	{
		Log.i(TAG, "release " + luaFunctionId);
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String value)
	{
		// Only logs. The Cocos2d-x method is native, calls into Lua and returns an int.
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}
}
