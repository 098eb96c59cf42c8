/*
 * Creates the game's activity and, after the Cocos2d-x base class, hands it in order to
 * DeviceUtils.init, DeviceUtils.initActivty and the OasSDKHelper singleton.
 */
package com.lorvevio.chuangqi;

import android.os.Bundle;

import com.lorvevio.chuangqi.api.OasSDKHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DeviceUtils.init(this);
		DeviceUtils.initActivty(this);
		OasSDKHelper.getInstance().init(this);
	}
}
