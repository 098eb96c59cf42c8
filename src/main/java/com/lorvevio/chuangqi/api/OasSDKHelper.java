/*
 * Holds one shared instance with the channel and sub-channel ids, which init reads once from the
 * application's meta-data. Until init runs, or if the package lookup fails, both getters return
 * empty strings.
 */
package com.lorvevio.chuangqi.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class OasSDKHelper
{
	private static OasSDKHelper mInstance;

	private String mChannelId = "";
	private String mSubChannelId = "";

	public static OasSDKHelper getInstance()
	{
		if (mInstance == null)
			mInstance = new OasSDKHelper();
		return mInstance;
	}

	// 渠道号写在 AndroidManifest 的 meta-data 里；aapt 把数字存成整数，所以不用 getString
	public void init(Context context)
	{
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// A key absent from the meta-data becomes the text "null" through String.valueOf.
			mChannelId = String.valueOf(meta.get("OAS_CHANNEL_ID"));
			mSubChannelId = String.valueOf(meta.get("OAS_SUB_CHANNEL_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getChannelId()
	{
		return mChannelId;
	}

	public String getSubChannelId()
	{
		return mSubChannelId;
	}
}
