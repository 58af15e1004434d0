package com.gensee.playerdemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * While it runs, logcat writes the device log to logcat.log in the app's files; stopping the
 * service ends logcat.
 */
public class LogCatService extends Service
{
	private static final String TAG = "LogCatService";
	private Process process;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (process == null)
		{
			File file = new File(getFilesDir(), "logcat.log");
			try
			{
				process = new ProcessBuilder("logcat", "-v", "time", "-f", file.getPath()).start();
			}
			catch (IOException e)
			{
				Log.e(TAG, "logcat did not start", e);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if (process != null)
		{
			process.destroy();
			process = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
