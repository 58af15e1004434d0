/*
 * Stand-in for Vitamio's log: writes to Android's log.
 */
package io.vov.vitamio.utils;

public class Log
{
	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, msg);
	}
}
