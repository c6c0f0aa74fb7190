/*
 * Stand-in for UniWebView's AndroidPlugin, the game's main Unity activity, which is not served.
 * Like Unity's player activity, it makes itself the current activity.
 */
package com.onevcat.uniwebview;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AndroidPlugin extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
