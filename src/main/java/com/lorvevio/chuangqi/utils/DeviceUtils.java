/*
 * A static helper that links a Cocos2d-x Lua game to Android device services. init must supply the
 * Context used by the memory, network, preference and identity queries, and initActivty must
 * supply the activity used for GL-thread callbacks, screen size, clipboard and cutout handling.
 * Lua callbacks arrive as integer handles: each is retained through Cocos2dxLuaJavaBridge, then
 * called on the GL thread from broadcast receivers or a ping thread. Device identifiers are hashed
 * into an ID that is cached in a static field and in the "postGameStartStep" preferences, then
 * signed and posted from background threads.
 */
package com.lorvevio.chuangqi.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.lorvevio.chuangqi.api.OasSDKHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DeviceUtils 
{
	/**
	 * Both stay null until init and initActivty run, so any method that reaches them earlier
	 * throws a NullPointerException.
	 */
	private static Context mContext;
	private static Cocos2dxActivity mActivity;
	
	/**
	 * Zero means no Lua function is registered; mretPingStr holds the latest ping result that
	 * arrived while the handle was zero.
	 */
	private static int mPingCallbackHandler;
	private static String mretPingStr;
	
	/**
	 * Each nonzero handle has been retained through the Lua bridge and is released when a new
	 * handle replaces it.
	 */
	private static int mBatteryLevelHandler;
	private static int mBatteryStatusHandler; 
	private static int mNetworkTypeHandler;
		
	private static String gameVersionInfo = "";
	/**
	 * Filled by getDeviceSign and then read by getDevicePostContent, which calls getDeviceSign
	 * first so that these values and jsonObj are current.
	 */
	private static String imei = "";
	private static String androidid = "";
	private static String serial = "";
	private static String deviceUUID = "";
	private static String deviceId = "";
	private static String phone_model = "";
	private static JSONObject jsonObj= null;
	private static Boolean isFileDeviceExitRandom = false;
	/**
	 * Set only by dealFullScreen on API 28 or higher when the system dimension is positive;
	 * otherwise it stays 0.
	 */
	private static int statusBarHeight = 0;
	
	/**
	 * Ensures that a single battery receiver serves both the level handler and the status handler.
	 */
	private static boolean mInitBatteryListener;
	private static HashMap<String, String> hashMap;
	
	private static Boolean CRASH_INFO_OPEN = false;
	
	/**
	 * Cache for getDeviceId; an empty string means the ID has not been computed yet.
	 */
	private static String DEVICE_ID = "";
	private static String DEVICE_KEY = "";
	
	/**
	 * Must be called before any method that uses mContext.
	 */
	public static void init(Context context)
	{	
		mContext = context; 
	}
	
    /**
     * Stores the activity that GL-thread callbacks and the clipboard need, and applies the cutout
     * layout so that statusBarHeight is known before Lua asks for it.
     */
    public static void initActivty(Cocos2dxActivity activity)
    {
        mActivity = activity;
        
        //处理全面屏适配
        dealFullScreen(mActivity);
    }
    
    public static void setZwCrashInfoLogIsOpen (boolean _open){
    	
    	Log.e("chuanqi", "setZwCrashInfoLogIsOpen====>" + _open);
    	DeviceUtils.CRASH_INFO_OPEN = _open;
    }
    
    public static Boolean getZwCrashInfoLogIsOpen () {
    	
    	Log.e("chuanqi", "getZwCrashInfoLogIsOpen====>" + DeviceUtils.CRASH_INFO_OPEN);
    	return DeviceUtils.CRASH_INFO_OPEN;
    	
    }
    
    public static String getOSVersion () {
    	
    	Log.e("chuanqi", "getOSVersion====>" + Build.VERSION.RELEASE);
    	return Build.VERSION.RELEASE;
    }
    
    public static String getDeviceModel () {
    	
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	
    	// Joins maker and model with one space, so a maker "M" and model "X1" give "M X1".
    	String deviceModel = manufacturer + " " + model;
		Log.e("chuanqi", "getDeviceModel==>" + deviceModel);
		return deviceModel;
    }
    
    //把字节数组转换成十六进制字符串  
    private static String bytesToHex(byte[] bytes) {   
    	// Each signed byte is first moved into 0..255 by adding 256, then padded to two digits and
    	// upper-cased; for example, byte -1 becomes 255, "ff", then "FF", and byte 10 becomes
    	// "0a", then "0A". A 20-byte SHA-1 result gives 40 characters.
    	StringBuilder hex = new StringBuilder();   
        //把数组每一字节换成16进制连成字符串   
        int digital;   
        for (int i = 0; i < bytes.length; i++) {   
            digital = bytes[i];   
       
            if (digital < 0) {   
                digital += 256;   
            }   
            if (digital < 16) {   
                hex.append("0");   
            }   
            hex.append(Integer.toHexString(digital));   
        }
        return hex.toString().toUpperCase(Locale.CHINA);   
    }
    
	// String to MD5
	public static String stringToMD5(String plainText)
	{
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
		for (int i = 0; i < secretBytes.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255, and values below 0x10 get a
			// leading zero; for example, 0x05 becomes "05".
			int tmp = secretBytes[i] & 0xFF;
			if (tmp < 0x10)
				md5code.append("0");
			md5code.append(Integer.toHexString(tmp));
		}
		return md5code.toString();
	}
	
    /**
     * Only the first registration needs to start the shared battery receiver. A later call
     * releases the old Lua function before it retains the new one, so exactly one function stays
     * retained.
     */
    public static void setBatteryLevelListener(int handler)
    {
        if( mBatteryLevelHandler == 0 )
        {
            if( !mInitBatteryListener )
                initBatteryListener();
        }
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBatteryLevelHandler);
        
        mBatteryLevelHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(handler);        
    }
    
    public static void setBatteryStatusListener(int handler)
    {
        if( mBatteryStatusHandler == 0 )
        {
            if( !mInitBatteryListener )
            	initBatteryListener();
        }
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBatteryStatusHandler);
        
        mBatteryStatusHandler= handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(handler);        
    }
    
    /**
     * The first registration registers a connectivity receiver; a later one only swaps the
     * retained Lua function.
     */
    public static void setNetworkTypeListener(int handler)
    {
        if( mNetworkTypeHandler == 0 )
        	initNetworkListener();
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mNetworkTypeHandler);
        
        mNetworkTypeHandler= handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(handler);        
    }
    
    /**
     * The handle is stored before the buffered result is replayed, so that onPingCallback sees it
     * as nonzero and sends the result to Lua instead of buffering it again.
     */
    public static void setPingCallbackHandler(int handler){
    	if(mPingCallbackHandler!=0)
    		 Cocos2dxLuaJavaBridge.releaseLuaFunction(mPingCallbackHandler);  
    	mPingCallbackHandler=handler;
    
    	 Cocos2dxLuaJavaBridge.retainLuaFunction(handler);  
    	 if(mretPingStr!=null){
    		 onPingCallback(mretPingStr);
    		 mretPingStr=null;
    	 }
    }
    
    /**
     * If no handler is set yet, the result is kept so that setPingCallbackHandler can deliver it
     * later; only the most recent result survives. Lua is called on the GL thread through
     * runOnGLThread.
     */
    public static void onPingCallback(final String result) {
    	
        if(mPingCallbackHandler == 0){
        	mretPingStr=result;
        	return;
        }
        else
        {
            mActivity.runOnGLThread(new Runnable()
                {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mPingCallbackHandler, result );
                }});
        }
    }
     
    //获取当前可用内存
    public static int getFreeMemory() {
    	ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to MiB and truncates; for example, 3,221,225,472 available bytes gives
        // 3072.
        return (int)(mi.availMem/1024.0/1024.0);
    }
    //获取总内存
    public static int getTotalMemory(){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	int size=(int)(mi.totalMem/1024.0/1024.0);
    	return size;
    }
    
    /**
     * Runs a four-packet ping on a new thread and reports the whole-millisecond average through
     * onPingCallback. If the command cannot start, or no line contains "avg", no callback is made.
     */
    public static void getPingValue(final String ip){
    	 new   Thread(new   Runnable()   {  
             @Override  
             public   void   run()   {
				String[] command = {"/system/bin/ping", "-c", "4", ip};
				Process p = null;
				try {
					p = Runtime.getRuntime().exec(command);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				if (p == null) {
					return;
				}
				InputStream inputStr =p.getInputStream();
				BufferedReader bufReader  = new BufferedReader(new InputStreamReader(inputStr));
				try {
					String line  = null;
					while ((line = bufReader.readLine()) != null) {   
					     Log.e("ping", line);   
					     // 统计行形如 "rtt min/avg/max/mdev = a/b/c/d ms"，取其中的平均值
					     if(line.contains("avg")){
					     	// Four cuts at '/' remove the text up to and including the minimum
					     	// value. For "rtt min/avg/max/mdev = 10.1/20.5/30.2/4.0 ms", line
					     	// becomes "20.5/30.2/4.0 ms", then the text before the next '/' gives
					     	// "20.5", which is reported as "20".
					     	int i = line.indexOf("/");
					     	line = line.substring(i+1);
					     	i = line.indexOf("/");
					     	line = line.substring(i+1);
					     	i = line.indexOf("/");
					     	line = line.substring(i+1);
					     	i = line.indexOf("/");
					     	line = line.substring(i+1);
					     	i = line.indexOf("/");
					     	line = line.substring(0,i);
					     	double value = Double.parseDouble(line);
					     	
					     	onPingCallback(""+(int)value);
					     	break;
					     	}
					     
					     }
				} catch (IOException e) {
					e.printStackTrace();
				}
				p.destroy();
                 
             }   
         }).start(); 

    }
    
    public static int getSpecialPhonePoint()
    {
        Log.d("chuanqi", " ======>>>>>  getSpecialPhonePoint " + statusBarHeight);
        return statusBarHeight;
    }
    
    public static String getDeviceScreen()
    {
        // Returns the size as "width_height", for example "1080_2340", measured from the default
        // display of the activity.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d("chuanqi", " ======>>>>>  getSpecialPhonePoint " + width + "_" + height);
        return width + "_" + height;
    }
    
    /**
     * On API 28 and higher, lets the window draw into short-edge display cutouts and reads the
     * system "status_bar_height" dimension. Only a positive size is kept, so on older systems
     * getSpecialPhonePoint returns 0.
     */
    private static void dealFullScreen(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            
            int result = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
                
            if( result > 0 )
            {
                statusBarHeight = result;
                Log.d("chuanqi", " ======>>>>>  dealFullScreen result = " + result);
            }
            
        }
    }

    //设备唯一标识
    public static String getDeviceId() {

        if(DEVICE_ID != null && !DEVICE_ID.equals(""))
        {
            return DEVICE_ID;
        }

        String result = getDeviceIdWithSha1();
        Log.e("chuanqi", " 最终的设配ID  ====>"+ result);
        DEVICE_ID = result;
        return result;
    }
	
	/**
	 * Order of sources: an ID already saved in preferences, then a UUID read from or written to a
	 * hidden file under external "Android/data/" (only when both storage permissions are granted),
	 * then a fresh random UUID. The chosen key is packed into a UUID, hashed with SHA-1 into 40
	 * uppercase hex digits, and saved; without permissions each call makes a new key until one is
	 * saved.
	 */
	public static String getDeviceIdWithRandom ()
	{
	    //先查询sharedPreferences中是否已存储
	     SharedPreferences preferences = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);

            String deviceKey = preferences.getString("deviceIdWithRandom", "");
            if (!deviceKey.equals(""))
	    {
				
            	Log.e("chuanqi", " 使用sharedPreferences存储数据 方案二组合ID  =  " + deviceKey);
	        return deviceKey;
	    }
	    
	    Boolean isRead = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	    Boolean isWrite = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		
	    String randomKey = "";
	    if (isRead && isWrite)
	    {
	        Log.e("chuanqi", "  getDeviceIdWithRandom  isRead && isWrite ");
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/";
	        File destDir = new File(path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			File signFile = new File(path+".random.sign");
			// A missing or empty file gets a new UUID. A write failure is only logged, so this
			// call still returns an ID built from the new key.
			if(!signFile.exists() || signFile.length() == 0)
			{
			    randomKey = UUID.randomUUID().toString();
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(signFile);
					fos.write(randomKey.getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					FileInputStream input = new FileInputStream(signFile);
					BufferedReader reader= new BufferedReader(new InputStreamReader(input));
					randomKey = reader.readLine();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					randomKey = "";
				}
				
			}
	    }
	    else
	    {
	        randomKey = UUID.randomUUID().toString();
	    }
        
        // 高位固定，低位取随机串的哈希
        UUID uuid = new UUID(-1950037140, randomKey.replace("-", "").hashCode());
        
        // uuid.toString() always has 36 characters, so after removing dashes result has 32 hex
        // digits and the length check always passes.
        String result = uuid.toString().replace("-", "");
        if(result.length() > 0)
         {
             try
             {
                 byte[] hash = getHashByString(result);
                 String sha1 = bytesToHex(hash);
                 if(sha1.length() > 0)
                 {
                     result = sha1;
                     Log.e("chuanqi", "方案二组合ID  =  " + result);
		     SharedPreferences.Editor editor = preferences.edit(); 
		     editor.putString("deviceIdWithRandom", result); 
		     editor.commit();
                     return result;
                 }
             }
             catch(Exception e)
             {
                 e.printStackTrace();
             }
         }

        // Reached only when hashing fails: getHashByString then returns an empty array, which
        // gives an empty hex string. "unknown" is never saved to preferences.
        return "unknown";
    }
	   
	/**
	 * Joins the non-empty identifiers with "|", for example "IMEI|ANDROIDID|SERIAL|uuidhex" (the
	 * UUID part takes no trailing separator), and returns the 40-digit uppercase SHA-1 hex.
	 * Because getDeviceUUID usually returns text, the builder is rarely empty, and falling back to
	 * getDeviceIdWithRandom mostly means that hashing failed.
	 */
	public static String getDeviceIdWithSha1 ()
	{
          StringBuilder sBuilder = new StringBuilder();
          String imei = getIMEI();
          String android_id = getAndroidId();
          String serial = getSERIAL();
          String uuid = getDeviceUUID();
          uuid = uuid.replace("-", "");
	     
          if(imei != null && imei.length() > 0)
          {
              sBuilder.append(imei);
              sBuilder.append("|");
          }
          
          if(android_id != null && android_id.length() > 0)
          {
              sBuilder.append(android_id);
              sBuilder.append("|");
          }
          
          if(serial != null && serial.length() > 0)
          {
              sBuilder.append(serial);
              sBuilder.append("|");
          }
          
          if(uuid != null && uuid.length() > 0)
          {
              sBuilder.append(uuid);
          }
          String result = "";
          if(sBuilder.length() > 0)
          {
              try
              {
                  byte[] hash = getHashByString(sBuilder.toString());
                  String sha1 = bytesToHex(hash);
                  if(sha1.length() > 0)
                  {
                      result = sha1;
                      Log.e("chuanqi", " 方案一组合ID  =  " + result);
                      return result;
                  }
              }
              catch(Exception e)
              {
                  e.printStackTrace();
              }
          }
			return getDeviceIdWithRandom();
	 }
	
	/**
	 * Any exception, such as the SecurityException thrown without phone-state permission, gives
	 * "". A null IMEI is passed through and then skipped by the null check in getDeviceIdWithSha1.
	 */
	private static String getIMEI() {
		try {

			return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		}catch(Exception e){
			
			e.printStackTrace();
		}
		return "";
	}
	
	private static String getAndroidId() {
		try {

			return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		}catch(Exception e){
			
			e.printStackTrace();
		}
		return "";
		
	}
	
	private static String getSERIAL() {
		try {

			return Build.SERIAL;

		}catch(Exception e){
			
			e.printStackTrace();
		}
		return "";
		
	}
	
	private static String getDeviceUUID() {
		try {

		     // Builds a fixed prefix followed by one digit per Build field, the length of that
		     // field modulo 10; for example, a BOARD of length 7 adds '7'. The hashCode of this
		     // string forms the high 64 bits and the hashCode of SERIAL forms the low 64 bits.
		     String dev = "20150329" + Build.BOARD.length() % 10+ Build.BRAND.length() % 10
                     + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10
                     + Build.ID.length() % 10 + Build.MODEL.length() % 10
                     + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

		     UUID deviceUuid = new UUID(dev.hashCode(),
		                        Build.SERIAL.hashCode());
		     return deviceUuid.toString();

		}catch(Exception e){
			
			e.printStackTrace();
		}
		return "";
		
	}
    
    /**
     * Returns the 20-byte SHA-1 digest, or an empty array on any failure; callers detect the
     * failure because the hex string is then empty.
     */
    private static byte[] getHashByString(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }
	
	/**
	 * 当前手机系统时间
	 */
	public static String getDeviceSystemTime(){
		long currentTime = System.currentTimeMillis();
		return currentTime + "";
	}
	
	/**
	 * 获取当前网络状态
	 */
	public static int getAPNType() {
		ConnectivityManager connMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMan.getActiveNetworkInfo();
		if (netInfo == null) {
			return 0;
		}
		int netType = netInfo.getType();
		int apnType = 0;
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			apnType = 2;
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			apnType = 1;
		}
		return apnType;
	}
	
	/**
	 * Builds the URL-encoded form body. getDeviceSign must run first because it refreshes
	 * deviceId, phone_model and jsonObj, and the signature covers the same fields in the same
	 * order except sub_id.
	 */
	public static String getDevicePostContent(){ 
		
		int apnType = getAPNType();
		String nname = "";
		
		if(apnType==2) { //运营商
			nname = "4G";
		}else if(apnType==1) { //WIFI
			nname = getWifiSSID();
		}
		
		String sign = getDeviceSign();
		
		String content = "";
				 
		content = "channel="+URLEncoder.encode(OasSDKHelper.getInstance().getChannelId())
					+"&devno="+URLEncoder.encode(deviceId)
					+"&devsource="+URLEncoder.encode(jsonObj.toString())
					+"&nname="+URLEncoder.encode(nname)
					+"&ntype="+URLEncoder.encode(String.valueOf(apnType))
					+"&phone_model="+URLEncoder.encode(phone_model)
					+"&type="+URLEncoder.encode("android")
					+"&sign="+URLEncoder.encode(sign)
					+"&sub_id="+URLEncoder.encode(OasSDKHelper.getInstance().getSubChannelId());
		return content;
	}

	/**
	 * Runs on a new thread because Android does not allow network I/O on the main thread.
	 */
	public static void postDeviceData(){

	    new Thread(new Runnable() {
            public void run() {
				
				String posturl = "http://login.game.example/game/index.php/Home/Client/appInit.html?";
				String content = getDevicePostContent();
				 
                postHttp(posturl, content);
            }
        }).start();
	}
    
    /**
     * Posts the first "enter" step at most once per installation. postHttp returns nothing, so the
     * isPostStep1 flag is set when the attempt finishes, whatever the response code.
     */
    public static void postGameStartStep()
    {
	    new Thread(new Runnable() {
                public void run() {
                    SharedPreferences preferences = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);
                    int isPostStep1 = preferences.getInt("isPostStep1", 0);
                    if(isPostStep1 == 0)
                    {
                        String posturl = "http://login.game.example/game/index.php/Home/Client/logAppEvent";
                        String deviceIdWithRandom = DeviceUtils.getDeviceIdWithRandom();
		        String content = "dev_key="+URLEncoder.encode(deviceIdWithRandom)
		        +"&evt=enter"
		        +"&proplist=step"
		        +"&vallist=0"
		        +"&devno=0"
		        +"&nname="+URLEncoder.encode("WIFI")
		        +"&channel="+URLEncoder.encode(OasSDKHelper.getInstance().getChannelId())
		        +"&sub_id="+URLEncoder.encode(OasSDKHelper.getInstance().getSubChannelId())
		        +"&open_id=0"
		        +"&stepCount=1";
                    
		        postHttp(posturl, content);
                        SharedPreferences.Editor editor = preferences.edit(); 
		        editor.putInt("isPostStep1", 1); 
		        editor.commit();
		        Log.e("chuanqi", " postGameStartStep content = " + content);
                    }
                }
        }).start();
    }
	
	//post数据给服务器
	public static void postHttp(String url,String content){
		URL requestUrl = null;
		HttpURLConnection connection = null;
		try {
			requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
		 
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST"); // 设置以Post方式提交数据
			connection.setUseCaches(false); // 使用Post方式不能使用缓存

			connection.setInstanceFollowRedirects(true);

			connection.connect();

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so content must be ASCII;
			// URL-encoded bodies meet this.
			out.writeBytes(content);
			out.flush();
			out.close();

			int code = connection.getResponseCode(); // 获取相应码
			if (code == HttpURLConnection.HTTP_OK) {
			    Log.e("chuanqi", " postHttp HTTP_OK code = " + code);
			    Log.e("chuanqi", " postHttp HTTP_OK url = " + url);
			    Log.e("chuanqi", " postHttp HTTP_OK content = " + content);
			}
			else
			{
			    Log.e("chuanqi", " postHttp ERROR code = " + code);
			    Log.e("chuanqi", " postHttp ERROR url = " + url);
			    Log.e("chuanqi", " postHttp ERROR content = " + content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	 /**
	  * On API 27 the extra info of the active network is used; on API 26 and lower, or on API 28,
	  * WifiManager is used. Any other level returns the literal "WIFISSID". Callers call it only
	  * after getAPNType returned 1, so an active network existed at that moment.
	  */
	 private static String getWifiSSID() {
	    
	    int sdkInt = Build.VERSION.SDK_INT;
	    String ssid = "WIFISSID";
	    if(sdkInt == Build.VERSION_CODES.O_MR1)
	    {
	        ConnectivityManager connManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
	        if (activeInfo.isConnected()) {
	            if (activeInfo.getExtraInfo() != null) {
	                ssid = activeInfo.getExtraInfo();
	            }
	        }
	    }
	    else if(sdkInt <= Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.P)
	    {
		    WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    ssid = wifiInfo.getSSID();
		    Log.e("chuanqi wifiInfo",wifiInfo.toString());
	    }
	   
        Log.e("chuanqi  WifiSsid = ", ssid);
        return ssid;
	 }
	
	/**
	 * 获取设备签名
	 */
	public static String getDeviceSign() { 
		
		int apnType = getAPNType();
		phone_model = getDeviceModel();
		imei = getIMEI();
		androidid = getAndroidId();
		serial = getSERIAL();
		deviceUUID = getDeviceUUID();
		deviceUUID = deviceUUID.replace("-","");
		deviceId = getDeviceId();
		
		String nname = "";
		if(apnType==2) { //运营商
			nname = "4G";
		}else if(apnType==1) { //WIFI
			nname = getWifiSSID();
		}
		
		// A new map and JSONObject are built on every call. The same jsonObj is then used for both
		// the signature and the devsource field, so both see identical JSON text.
		hashMap = new HashMap<String, String>();
		hashMap.put("imei", imei);
		hashMap.put("androidid", androidid);
		hashMap.put("serial", serial);
		hashMap.put("deviceUUID", deviceUUID);
		jsonObj = new JSONObject(hashMap);
		
		String signSource = "channel=" + OasSDKHelper.getInstance().getChannelId() 
				+ "&devno=" + deviceId
				+ "&devsource=" + jsonObj.toString()
				+ "&nname=" + nname + "&ntype=" + apnType
				+ "&phone_model=" + phone_model
				+ "&type="+"android" + "YOUR_SIGN_SALT";
		
	    String sign = stringToMD5(signSource);
	    
		Log.e("chuanqi", " getDeviceSign sign = " + sign);
        return sign;
	}

	public static void copyStr(final String str)
    {
    	Log.e("chuanqi", "copyStr==>" + str);
		// The clipboard is reached through mActivity, so initActivty must have run.
		ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("Label",str);
		clipboard.setPrimaryClip(clipData);
    }
    
    public static String getCopyStr() {
		
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// An empty clipboard, or a first item without text, gives an empty string rather than
		// null.
		CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
		String result = text == null ? "" : text.toString();
		return result;
    }
	
	/**
	 * Registers one receiver that serves both battery handlers and checks each handle when a
	 * broadcast arrives, so a handler set later is picked up without registering again.
	 */
	private static void initBatteryListener()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);   
		
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {    
		      public void onReceive(Context context, Intent intent) {  
		    	  
		    	  if( mBatteryLevelHandler != 0 )
		    	 {
		    		 final int level = intent.getIntExtra("level", 100);
		    		 final int scale = intent.getIntExtra("scale", 100);
		    	     mActivity.runOnGLThread(new Runnable()
	    	         {
	    	            @Override
	    	            public void run()
	    	            {
	    	            	// Integer percent; for example, level 45 with scale 50 gives 90, and
	    	            	// the default values 100/100 give 100.
	    	            	int per = level*100/scale;
	    	             	String jsonstr = "{\"per\":"+per+"}";
	    	                Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mBatteryLevelHandler, jsonstr );
	    	            }});   
		    	 } 
		    	  
		    	  if( mBatteryStatusHandler != 0 )
		    	 {
                     //Android电池充电状态分五种:BATTERY_STATUS_UNKNOWN（未知状态）、BATTERY_STATUS_CHARGING（充电状态）、BATTERY_STATUS_DISCHARGING（放电状态）、BATTERY_STATUS_NOT_CHARGING（未充电）、BATTERY_STATUS_FULL（充满电）五种   
	    	         int status = intent.getIntExtra("status", 0);
			 // Only the charging state maps to 2; every other state, including full, maps to 1.
			 int result = 1;
			 if(status == BatteryManager.BATTERY_STATUS_CHARGING)
			 {
			     result = 2;
			 }

			 final int luaStatus = result;

	    	         mActivity.runOnGLThread(new Runnable()
	    	         {
	    	            @Override
	    	            public void run()
	    	            {
	    	             	String jsonstr = "{\"status\":"+luaStatus+"}";
	    	                Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mBatteryStatusHandler, jsonstr);
	    	            }});   
		    	 }
		      }
		  };
		
		  mContext.registerReceiver(batteryReceiver, filter);
		  mInitBatteryListener = true;
	}
	
	/**
	 * Reports 1 for Wi-Fi, 0 for Ethernet, 2 for mobile, and 3 for no network, an unavailable
	 * network or any other type, as JSON such as {"type":1}, on the GL thread.
	 */
	private static void initNetworkListener()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);   
		
		BroadcastReceiver networkReceiver = new BroadcastReceiver(){ 
		      public void onReceive(Context context, Intent intent) {  
		    	  // 监听网络连接变化    
		          if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {    
		        	  ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		              NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		              int lua_type = 3;
		              if (networkInfo == null || ! networkInfo.isAvailable()) // 没有网络
		              	lua_type = 3;
		              else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
		                  lua_type = 1;
		              else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
		                  lua_type = 0;
		              else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
		                  lua_type = 2;
		              
		              final int type = lua_type;
	                  mActivity.runOnGLThread(new Runnable()
	                  {
	                      @Override
	                      public void run()
	                      {
	                      	String jsonstr = "{\"type\":"+type+"}";
	                          Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mNetworkTypeHandler, jsonstr);
	                      }});   
		          }    
		          
		      }  
		  }; 
		
		  mContext.registerReceiver(networkReceiver, filter);
	}
	
	/**
	 * Writes content to a private file in the app's internal files directory, replacing any
	 * earlier content. Closing the writer in the finally block also closes the underlying stream.
	 */
	private static void saveFile(String content, String fileName)
	{
		BufferedWriter writer = null;
		try {
			FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(out));
			writer.write(content);
			Log.e("chuanqi", " saveFile filePath =  " + mContext.getFilesDir().getPath() + "/" + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies the ID saved in preferences to the hidden external file. It does nothing when no ID
	 * has been saved or when the external "Android/data/" directory already exists.
	 */
	public static void trySaveDeviceIdWithRandom()
        {
            SharedPreferences preferences = mContext.getSharedPreferences("postGameStartStep", Context.MODE_PRIVATE);

            String deviceKey = preferences.getString("deviceIdWithRandom", "");
            if (deviceKey.equals(""))
	    {	
                return;
            }
            
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/";
            File destDir = new File(path);
	    if (destDir.exists()) {
	        return;
	    }
			
            destDir.mkdirs();
	    File signFile = new File(path+".random.sign");
	    FileOutputStream fos;
	    try {
                fos = new FileOutputStream(signFile);
		fos.write(deviceKey.getBytes());
		fos.close();
	    } catch(IOException e) {
                e.printStackTrace();
            }
        }
}
