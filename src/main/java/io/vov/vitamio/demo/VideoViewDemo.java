/*
 * A full-screen player activity driven by intent extras: path and title, or list_url, list_name
 * and list_time with vindex, plus bgColor, button images and a download flag. The static
 * moduleContext, kxModule and vindex are shared with KXModule. A handler loop sends {time, vindex,
 * timeupdate} to the page each second while the video plays, and controller actions and completion
 * report too. Back reports one last time. When the player was reached from the inline frame, back
 * stores the position in KXModule and reopens the frame, then stops playback and finishes.
 */
package io.vov.vitamio.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.caldarex.impl.MyCallback;
import com.dorrobex.moduleDemo.KXModule;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen player. It plays the path, or item vindex of the list from its time, and
 * reports the position to the page. Come from the inline frame (kxModule set), it starts where
 * the frame was and hands the position back to the frame when it is left.
 */
public class VideoViewDemo extends Activity
{
	/**
	 * Set from outside; while it is null, results are dropped by success().
	 */
	public static UZModuleContext moduleContext;
	/**
	 * Non-null while this player was reached from the inline frame; back clears it.
	 */
	public static KXModule kxModule;
	/**
	 * Static, so the download click, every report and KXModule see the item that is playing.
	 */
	public static int vindex = 0;

	private VideoView mVideoView;
	private MyMediaController controller;
	private ArrayList<String> urls;
	private ArrayList<String> names;
	private ArrayList<String> times;
	/**
	 * Milliseconds to seek to once the video is prepared; 0 means no seek.
	 */
	private long start;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every second even while paused, but only a playing video is reported; back
	 * and onDestroy remove it.
	 */
	private final Runnable reporter = new Runnable()
	{
		@Override
		public void run()
		{
			if (mVideoView.isPlaying())
				report();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(this);
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_play"));
		Intent intent = getIntent();
		String bgColor = intent.getStringExtra("bgColor");
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (bgColor != null)
			findViewById(UZResourcesIDFinder.getResIdID("frameLayout")).setBackgroundColor(Color.parseColor(bgColor));
		mVideoView = (VideoView) findViewById(UZResourcesIDFinder.getResIdID("surface_view"));
		controller = new MyMediaController(this, mVideoView, this);
		// Missing paths or files give null, which keeps the controller's own images.
		controller.setImages(image(intent.getStringExtra("backpng")), image(intent.getStringExtra("playpng")),
				image(intent.getStringExtra("pausepng")));
		// Every play/pause or seek the user makes sends the position at once.
		controller.callback = new MyCallback()
		{
			@Override
			public void sendMsg(String msg)
			{
				report();
			}
		};
		mVideoView.setMediaController(controller);
		View download = controller.findViewById(UZResourcesIDFinder.getResIdID("download"));
		// The button is wired and shown only when the extra is exactly 1.
		if (intent.getIntExtra("download", 0) == 1)
		{
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					JSONObject ret = new JSONObject();
					try
					{
						ret.put("download", "true");
						ret.put("vindex", vindex);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					success(ret);
				}
			});
		}
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
				// Seeks after starting, to the list item's time or the frame's position.
				if (start > 0)
					mVideoView.seekTo(start);
				controller.show();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				report();
				// autoPlay is read at completion; with two items, finishing item 0 plays item 1
				// from 0, and finishing item 1 stops.
				if (MyMediaController.autoPlay == 1 && urls != null && vindex + 1 < urls.size())
					play(vindex + 1, 0);
			}
		});

		urls = intent.getStringArrayListExtra("list_url");
		names = intent.getStringArrayListExtra("list_name");
		times = intent.getStringArrayListExtra("list_time");
		// Coming from the frame, vindex keeps the value already set; otherwise the extra sets it,
		// with 0 as the default.
		if (kxModule == null)
			vindex = intent.getIntExtra("vindex", 0);
		// A path wins over a list.
		if (intent.getStringExtra("path") != null)
		{
			controller.setFileName(intent.getStringExtra("title"));
			start = kxModule != null ? KXModule.time : 0;
			mVideoView.setVideoPath(intent.getStringExtra("path"));
		}
		else if (urls != null && vindex < urls.size())
		{
			// List times are in seconds, e.g. "8" starts at 8000 ms; the frame's position is
			// already in milliseconds.
			play(vindex, kxModule != null ? KXModule.time : Long.parseLong(times.get(vindex)) * 1000);
		}
		// The first periodic report comes one second after creation.
		handler.postDelayed(reporter, 1000);
	}

	private Drawable image(String path)
	{
		return path != null && new File(path).isFile() ? Drawable.createFromPath(path) : null;
	}

	private void play(int index, long from)
	{
		vindex = index;
		start = from;
		// An index past the end of names gets an empty title.
		controller.setFileName(index < names.size() ? names.get(index) : "");
		mVideoView.setVideoPath(urls.get(index));
	}

	/** Reports {time (s), vindex, timeupdate} as KXModule's backFunction does. */
	private void report()
	{
		JSONObject ret = new JSONObject();
		try
		{
			// The cast comes before the division, so the seconds are int division of the position,
			// e.g. 8500 ms gives 8.
			ret.put("time", (int) mVideoView.getCurrentPosition() / 1000);
			ret.put("vindex", vindex);
			ret.put("timeupdate", "true");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		success(ret);
	}

	private void success(JSONObject ret)
	{
		if (moduleContext != null)
			moduleContext.success(ret, false);
	}

	@Override
	public void onBackPressed()
	{
		// The last report is sent before playback stops, while the position is still current.
		report();
		handler.removeCallbacks(reporter);
		if (kxModule != null)
		{
			// The position in milliseconds and the item, for the frame to resume from.
			KXModule.time = mVideoView.getCurrentPosition();
			KXModule.vindex = vindex;
			KXModule.fromvvd = true;
			// Clearing the static before reopening means a later full-screen start without the
			// frame reads its own vindex extra in onCreate.
			KXModule frame = kxModule;
			kxModule = null;
			frame.jsmethod_open(KXModule.moduleContext);
		}
		mVideoView.stopPlayback();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Also ends the loop and playback when the activity is destroyed without going through
		// back.
		handler.removeCallbacks(reporter);
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
