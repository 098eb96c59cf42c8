/*
 * Runs the startup and then every DeviceUtils job in one sequence on a single activity, printing
 * results instead of asserting them. show prints each job's result, followed by any Lua bridge
 * calls logged since the previous show, so each job's callbacks appear under it. The game server
 * is started inside the test method, and nothing resets DeviceUtils' statics first.
 */
package com.lorvevio.chuangqi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.lorvevio.chuangqi.utils.DeviceUtils;

import gameserver.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

// The README's start: Android launches AppActivity, then the Lua side and Android do what they would, one job after another.
@RunWith(RobolectricTestRunner.class)
public class Example
{
	/**
	 * Index of the first bridge log entry not yet printed. show advances it.
	 */
	private static int luaCallsShown;

	private static void show(String job, Object result)
	{
		System.out.println("job " + job + ": " + result);
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		for (; luaCallsShown < calls.size(); luaCallsShown++)
			System.out.println("    Lua: " + calls.get(luaCallsShown).msg);
	}

	private static void broadcast(AppActivity activity, Intent intent)
	{
		activity.sendBroadcast(intent);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception
	{
		GameServer.start();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		show("1 start", "activity " + activity.getClass().getName() + " launched, cutout mode " + activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		show("2 screen", "getSpecialPhonePoint() = " + DeviceUtils.getSpecialPhonePoint() + ", getDeviceScreen() = " + DeviceUtils.getDeviceScreen());
		DeviceUtils.setZwCrashInfoLogIsOpen(true);
		show("3 crash-log switch", "getZwCrashInfoLogIsOpen() = " + DeviceUtils.getZwCrashInfoLogIsOpen());
		show("4 device facts", DeviceUtils.getOSVersion() + " / " + DeviceUtils.getDeviceModel() + " / " + DeviceUtils.getDeviceSystemTime());
		show("5 MD5", "stringToMD5(\"chuangqi\") = " + DeviceUtils.stringToMD5("chuangqi"));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting left by 20 multiplies by 1024 * 1024. By the conversion the tests expect, job 6
		// prints free 1536 of 4096 MB.
		memory.availMem = 1536L << 20;
		memory.totalMem = 4096L << 20;
		Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		show("6 memory", "free " + DeviceUtils.getFreeMemory() + " MB of " + DeviceUtils.getTotalMemory() + " MB");
		show("7 network type", "getAPNType() = " + DeviceUtils.getAPNType());
		DeviceUtils.setNetworkTypeListener(11);
		// No active network is set here, so listener 11 gets whatever type Robolectric's default
		// connectivity gives.
		broadcast(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		show("8 network listener", "connectivity broadcast sent");
		DeviceUtils.setBatteryLevelListener(12);
		DeviceUtils.setBatteryStatusListener(13);
		// Level 73 of scale 100 is 73 percent, and charging is the state that the tests expect
		// reported as status 2.
		broadcast(activity, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 73).putExtra("scale", 100)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		show("9, 10 battery listeners", "battery broadcast sent: level 73 of 100, charging");
		DeviceUtils.setPingCallbackHandler(14);
		DeviceUtils.getPingValue("127.0.0.1");
		// Waits up to about 10 seconds for two new bridge entries: the retain of 14 and its ping
		// call. Unlike the tests, the run goes on silently if they never come.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").size() <= luaCallsShown + 1; i++)
			Thread.sleep(100);
		show("11 ping", "getPingValue(\"127.0.0.1\")");
		show("12 device id", "getDeviceId() = " + DeviceUtils.getDeviceId());
		show("13 random device id", "getDeviceIdWithRandom() = " + DeviceUtils.getDeviceIdWithRandom());
		show("14 device report", "getDeviceSign() = " + DeviceUtils.getDeviceSign() + ", getDevicePostContent() = " + DeviceUtils.getDevicePostContent());
		DeviceUtils.postDeviceData();
		// take blocks with no time limit, so each post must reach the server before the run
		// continues. The received fields are discarded.
		GameServer.received.take();
		DeviceUtils.postGameStartStep();
		GameServer.received.take();
		show("15 first-start step", "posted");
		DeviceUtils.copyStr("chuangqi 2026");
		show("16 clipboard", "getCopyStr() = " + DeviceUtils.getCopyStr());
	}
}
