/*
 * Stand-in for the Unity engine's UnityPlayer, which is neither served nor rebuilt here. It holds
 * only what the plugin calls: the current activity, set by the game's activity, and
 * UnitySendMessage, which logs what would reach Unity under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
