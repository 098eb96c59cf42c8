/*
 * Stand-in for the Cocos2d-x engine's activity, which can't be had here:
 * a plain Activity with no GL view, whose runOnGLThread runs the work it is given.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
	public void runOnGLThread(Runnable runnable)
	{
		// Runs inline, while Cocos2d-x queues the runnable for the GL thread.
		runnable.run();
	}
}
