/*
 * Robolectric tests that launch AppActivity and check DeviceUtils against faked Android services
 * for screen, memory, network, battery, telephony, clipboard and external storage. Lua callbacks
 * are seen as lines that the bridge logs under the Cocos2dxLuaJavaBridge tag. luaCalls reads those
 * lines back, so each expected list gives retains, calls and releases in order. HTTP reports go to
 * the local GameServer, and the tests check them through its received queue. Before every test,
 * DeviceUtils' statics are zeroed and then a fresh activity is built.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lorvevio.chuangqi.api.OasSDKHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest
{
	private AppActivity activity;

	/**
	 * The server binds the port named by http.proxyPort, so it starts once per class. Its received
	 * queue is shared by every test, so a request that one test leaves unread is what the next
	 * poll returns.
	 */
	@BeforeClass
	public static void startGameServer() throws Exception
	{
		GameServer.start();
	}

	@Before
	public void launch() throws Exception
	{
		// DeviceUtils keeps its state in statics, which outlive each test's app
		for (Field field : DeviceUtils.class.getDeclaredFields())
		{
			// Lets the reflective writes reach fields that are not public.
			field.setAccessible(true);
			// Only int, boolean and String fields are reset. Statics of any other type keep what
			// earlier tests left in them.
			if (field.getType() == int.class)
				field.setInt(null, 0);
			else if (field.getType() == boolean.class)
				field.setBoolean(null, false);
			else if (field.getType() == String.class)
				field.set(null, null);
		}
		// The activity is built after the reset, so the DeviceUtils.init calls in
		// AppActivity.onCreate start from zeroed state.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static List<String> luaCalls()
	{
		List<String> calls = new ArrayList<String>();
		// The exact list comparisons below rely on this log holding only the current test's
		// entries.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge"))
			calls.add(item.msg);
		return calls;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 100 ms up to 150 times, about 15 seconds, then asserts once more, so a
		// condition that never comes true fails the test.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	private void network(int type)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all. Any other type makes a connected
		// NetworkInfo of that type active.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void broadcast(Intent intent)
	{
		activity.sendBroadcast(intent);
		// Idling the main looper runs the receivers before this returns, so their Lua calls are
		// already logged when the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent battery(int status, int level, int scale)
	{
		// These are the keys of BatteryManager's EXTRA_STATUS, EXTRA_LEVEL and EXTRA_SCALE.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("level", level).putExtra("scale", scale);
	}

	private SharedPreferences preferences()
	{
		// Both the random device id and the isPostStep1 flag are read from this preferences file.
		return activity.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
	}

	private static File signFile()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/.random.sign");
	}

	@Test
	public void startSetsCutoutModeKeepsStatusBarHeightAndReadsChannels()
	{
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertTrue(DeviceUtils.getSpecialPhonePoint() > 0);
		// OasSDKHelper.init, run by AppActivity.onCreate during launch, must already have read
		// these ids.
		assertEquals("1001", OasSDKHelper.getInstance().getChannelId());
		assertEquals("2", OasSDKHelper.getInstance().getSubChannelId());
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void screenGivesStatusBarHeightAndSizeInPixels()
	{
		// xhdpi scales dp by 2, so the 400 x 700 dp screen is 800 x 1400 pixels, and 48 pixels is
		// 24 dp.
		assertEquals(48, DeviceUtils.getSpecialPhonePoint());
		assertEquals("800_1400", DeviceUtils.getDeviceScreen());
	}

	@Test
	public void crashLogSwitchKeepsWhatWasSet()
	{
		DeviceUtils.setZwCrashInfoLogIsOpen(true);
		assertTrue(DeviceUtils.getZwCrashInfoLogIsOpen());
		DeviceUtils.setZwCrashInfoLogIsOpen(false);
		assertFalse(DeviceUtils.getZwCrashInfoLogIsOpen());
	}

	@Test
	public void deviceFactsComeFromTheSystem()
	{
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Rocket 7");
		assertEquals("15", DeviceUtils.getOSVersion());
		assertEquals("Acme Rocket 7", DeviceUtils.getDeviceModel());
		// The time is expected as epoch milliseconds, within 5 seconds of the test's own clock.
		assertTrue(Math.abs(Long.parseLong(DeviceUtils.getDeviceSystemTime()) - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void md5IsLowerCaseHexOfTheUtf8Bytes()
	{
		assertEquals("0cc175b9c0f1b6a831c399e269772661", DeviceUtils.stringToMD5("a"));
		// The second input takes three bytes in UTF-8, so this case checks which encoding is
		// hashed.
		assertEquals("aed1dfbc31703955e64806b799b67645", DeviceUtils.stringToMD5("中"));
	}

	@Test
	public void memoryIsGivenInMegabytes()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 512L * 1024 * 1024;
		info.totalMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// Bytes are expected to be divided by 1024 * 1024, so 512 MiB gives 512 and 3 GiB gives 3
		// * 1024 = 3072.
		assertEquals(512, DeviceUtils.getFreeMemory());
		assertEquals(3072, DeviceUtils.getTotalMemory());
	}

	@Test
	public void apnTypeTellsWifiFromMobileAndNone()
	{
		network(-1);
		assertEquals(0, DeviceUtils.getAPNType());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, DeviceUtils.getAPNType());
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(2, DeviceUtils.getAPNType());
		network(ConnectivityManager.TYPE_ETHERNET);
		// getAPNType gives 1 for wifi and 2 for mobile. Ethernet gives 0, the same as no network.
		assertEquals(0, DeviceUtils.getAPNType());
	}

	@Test
	public void networkListenerHandsEachTypeAndANewFunctionReleasesTheOld()
	{
		// The listener uses codes that differ from getAPNType's: wifi 1, mobile 2, ethernet 0 and
		// no network 3, each sent as JSON.
		DeviceUtils.setNetworkTypeListener(7);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, -1})
		{
			network(type);
			broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// Registering 8 must release 7 before retaining 8. The next broadcast, still with no
		// network, reaches only 8.
		DeviceUtils.setNetworkTypeListener(8);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Arrays.asList("retain 7", "call 7 {\"type\":1}", "call 7 {\"type\":2}", "call 7 {\"type\":0}", "call 7 {\"type\":3}",
				"release 7", "retain 8", "call 8 {\"type\":3}"), luaCalls());
	}

	@Test
	public void batteryLevelListenerHandsThePercentage()
	{
		DeviceUtils.setBatteryLevelListener(3);
		// Level 1 of scale 2 is 1 * 100 / 2 = 50 percent.
		broadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 1, 2));
		DeviceUtils.setBatteryLevelListener(4);
		broadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 42, 100));
		assertEquals(Arrays.asList("retain 3", "call 3 {\"per\":50}", "release 3", "retain 4", "call 4 {\"per\":42}"), luaCalls());
	}

	@Test
	public void batteryStatusListenerTellsChargingFromTheRestOnTheSameReceiver()
	{
		DeviceUtils.setBatteryLevelListener(3);
		// Both listeners are served by one receiver, so each broadcast gives the level call first
		// and then the status call.
		DeviceUtils.setBatteryStatusListener(5);
		broadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 100));
		// Charging is reported as status 2, and full, which is not charging, as status 1.
		broadcast(battery(BatteryManager.BATTERY_STATUS_FULL, 100, 100));
		assertEquals(Arrays.asList("retain 3", "retain 5", "call 3 {\"per\":80}", "call 5 {\"status\":2}", "call 3 {\"per\":100}", "call 5 {\"status\":1}"), luaCalls());
	}

	@Test
	public void pingHandsTheAverageToTheLuaFunctionAndNothingForAnUnknownHost() throws Exception
	{
		DeviceUtils.setPingCallbackHandler(5);
		// Only the loopback ping should produce a Lua call. The unknown host should produce none.
		DeviceUtils.getPingValue("no-such-host.invalid");
		DeviceUtils.getPingValue("127.0.0.1");
		waitFor(() -> luaCalls().size() > 1);
		// The extra half second lets a late call from the unknown-host ping show up before the
		// count is checked.
		Thread.sleep(500);
		List<String> calls = luaCalls();
		assertEquals(2, calls.size());
		// Index 0 is the retain. The average arrives as a bare integer string, not as JSON.
		assertTrue(calls.get(1), calls.get(1).matches("call 5 \\d+"));
	}

	@Test
	public void pingResultBeforeTheFunctionIsKeptAndHandedOver() throws Exception
	{
		DeviceUtils.getPingValue("127.0.0.1");
		waitFor(() -> ShadowLog.getLogsForTag("ping").stream().anyMatch(item -> item.msg.contains("avg")));
		// The ping finished before any handler was set, so registering 6 must hand over the kept
		// result.
		DeviceUtils.setPingCallbackHandler(6);
		waitFor(() -> luaCalls().size() > 1);
		assertTrue(luaCalls().get(1), luaCalls().get(1).matches("call 6 \\d+"));
	}

	@Test
	public void deviceIdIsAnUpperCaseSha1KeptOnceMade()
	{
		// Reading the telephony device id needs READ_PHONE_STATE.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("356938035643809");
		String id = DeviceUtils.getDeviceId();
		// 40 hex digits is the length of a SHA-1 digest.
		assertTrue(id, id.matches("[0-9A-F]{40}"));
		telephony.setDeviceId("356938035643810");
		// After the telephony id changes, getDeviceId still returns the first result, while
		// getDeviceIdWithSha1 must give a different value.
		assertEquals(id, DeviceUtils.getDeviceId());
		assertNotEquals(id, DeviceUtils.getDeviceIdWithSha1());
	}

	@Test
	public void randomDeviceIdIsKeptInThePreferencesWithoutTouchingStorage()
	{
		String id = DeviceUtils.getDeviceIdWithRandom();
		assertTrue(id, id.matches("[0-9A-F]{40}"));
		assertEquals(id, preferences().getString("deviceIdWithRandom", ""));
		assertEquals(id, DeviceUtils.getDeviceIdWithRandom());
		// No storage permissions are granted, so the sign file must not be written.
		assertFalse(signFile().exists());
	}

	@Test
	public void withStoragePermissionsTheRandomSeedLivesInTheSignFile() throws Exception
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String id = DeviceUtils.getDeviceIdWithRandom();
		assertTrue(signFile().exists());
		preferences().edit().clear().commit();
		// The preferences were cleared, so the same id can only have come back from the sign file.
		assertEquals(id, DeviceUtils.getDeviceIdWithRandom());
		// An empty sign file with cleared preferences must yield a fresh valid id and a rewritten
		// file.
		Files.write(signFile().toPath(), new byte[0]);
		preferences().edit().clear().commit();
		assertTrue(DeviceUtils.getDeviceIdWithRandom().matches("[0-9A-F]{40}"));
		assertTrue(signFile().length() > 0);
	}

	@Test
	public void trySaveWritesTheKeptIdOnlyWhenTheFolderIsMissing() throws Exception
	{
		DeviceUtils.trySaveDeviceIdWithRandom();
		// No id is kept yet, so nothing is written and the folder stays missing.
		assertFalse(signFile().getParentFile().exists());
		String id = DeviceUtils.getDeviceIdWithRandom();
		DeviceUtils.trySaveDeviceIdWithRandom();
		// Now an id is kept and the folder is missing, so the file is created holding exactly that
		// id.
		assertEquals(id, new String(Files.readAllBytes(signFile().toPath())));
		signFile().delete();
		DeviceUtils.trySaveDeviceIdWithRandom();
		// The folder now exists, so after the file is deleted trySave writes nothing.
		assertFalse(signFile().exists());
	}

	@Test
	public void deviceReportReachesTheGameServerWithChannelsAndSign() throws Exception
	{
		network(ConnectivityManager.TYPE_MOBILE);
		DeviceUtils.postDeviceData();
		// poll returns null after 20 seconds with no request, and the get calls below then fail
		// the test.
		Map<String, String> got = GameServer.received.poll(20, TimeUnit.SECONDS);
		assertEquals("/game/index.php/Home/Client/appInit.html", got.get("path"));
		assertEquals("1001", got.get("channel"));
		assertEquals("2", got.get("sub_id"));
		// A mobile connection is expected to be reported as "4G".
		assertEquals("4G", got.get("nname"));
		assertEquals(DeviceUtils.getDeviceId(), got.get("devno"));
		assertEquals(DeviceUtils.getDeviceSign(), got.get("sign"));
	}

	@Test
	public void firstStartStepIsPostedOnceWithTheRandomDeviceId() throws Exception
	{
		DeviceUtils.postGameStartStep();
		Map<String, String> got = GameServer.received.poll(20, TimeUnit.SECONDS);
		assertEquals("/game/index.php/Home/Client/logAppEvent", got.get("path"));
		assertEquals("enter", got.get("evt"));
		assertEquals("1001", got.get("channel"));
		assertEquals(DeviceUtils.getDeviceIdWithRandom(), got.get("dev_key"));
		// The flag is awaited before the second call, because the request can arrive before
		// isPostStep1 is stored.
		waitFor(() -> preferences().getInt("isPostStep1", 0) == 1);
		DeviceUtils.postGameStartStep();
		assertNull(GameServer.received.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void clipboardGivesBackWhatWasCopied()
	{
		// An empty clipboard gives an empty string, and so does a clip that holds an intent
		// instead of text.
		assertEquals("", DeviceUtils.getCopyStr());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newIntent("Label", new Intent()));
		assertEquals("", DeviceUtils.getCopyStr());
		DeviceUtils.copyStr("邀请码 ABC123");
		assertEquals("邀请码 ABC123", DeviceUtils.getCopyStr());
	}
}
