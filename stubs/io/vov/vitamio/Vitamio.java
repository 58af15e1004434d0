/*
 * Stand-in for Vitamio's set-up: the real library unpacks its native decoder first. Here
 * playback goes to android.media.MediaPlayer, which needs nothing unpacked.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio
{
	public static boolean isInitialized(Context context)
	{
		return true;
	}
}
