/*
 * A controller bar attached to a Vitamio VideoView. The constructor inflates its layout by
 * resource name and wires three controls: the back button goes to the activity's onBackPressed,
 * play/pause toggles the video, and seek-bar release seeks. updateProgress() reads the video's
 * position, duration and playing state into the seek bar, the time labels and the play/pause look.
 * show() restarts a once-a-second refresh that ends when the bar is no longer showing. After a
 * user toggle or seek the callback gets "playpause" or "seek". The static autoPlay is read by
 * VideoViewDemo on completion.
 */
package io.vov.vitamio.demo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldarex.impl.MyCallback;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Locale;

/**
 * The player's controller bar: a top bar with back and the title (full screen only) and a bottom
 * bar with play/pause, the current time, the seek bar, the total time and full screen.
 */
public class MyMediaController extends MediaController
{
	/** The page's autoPlay: 1 goes on to the next item of the list on completion. */
	public static int autoPlay = 0;
	/**
	 * May stay null; tell() then does nothing.
	 */
	public MyCallback callback;

	private final VideoView videoView;
	private final View header;
	private final Button playPause;
	private final Button fullscreen;
	private final SeekBar seekBar;
	private final TextView current;
	private final TextView total;
	private final TextView fileName;
	/**
	 * Null means the drawable resource chosen in updateProgress() shows.
	 */
	private Drawable playImage;
	private Drawable pauseImage;

	/**
	 * Refreshes once and posts itself again a second later, but only while the bar is showing.
	 */
	private final Runnable progress = new Runnable()
	{
		@Override
		public void run()
		{
			updateProgress();
			if (isShowing())
				postDelayed(this, 1000);
		}
	};

	public MyMediaController(Context context, VideoView videoView, final Activity activity)
	{
		super(context);
		this.videoView = videoView;
		LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("mymediacontroller"), this);
		header = find("cc_header");
		fileName = find("mediacontroller_file_name");
		playPause = find("mediacontroller_play_pause");
		fullscreen = find("fullscreen");
		seekBar = find("mediacontroller_seekbar");
		current = find("mediacontroller_time_current");
		total = find("mediacontroller_time_total");
		// Progress is in thousandths of the duration.
		seekBar.setMax(1000);
		this.<View>find("mediacontroller_top_back").setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Routes through the activity's own back handling, so VideoViewDemo reports the
				// position and hands playback back as its onBackPressed does.
				activity.onBackPressed();
			}
		});
		playPause.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MyMediaController.this.videoView.isPlaying())
					MyMediaController.this.videoView.pause();
				else
					MyMediaController.this.videoView.start();
				// The button shows its new state at once, rather than at the next second's
				// refresh.
				updateProgress();
				show();
				tell("playpause");
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
				show(0);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				// Turns thousandths back into milliseconds, e.g. progress 250 of a 20000 ms video
				// seeks to 5000 ms.
				seekToTime(getDuration() * bar.getProgress() / 1000);
				show();
				tell("seek");
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(String id)
	{
		// Unchecked cast: a view of another type fails with a ClassCastException where the result
		// is assigned.
		return (T) findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	private void tell(String msg)
	{
		if (callback != null)
			callback.sendMsg(msg);
	}

	/** Where the bar stands in the window. */
	public void setLP(RelativeLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
	}

	public void setFileName(String name)
	{
		fileName.setText(name);
	}

	/** In a frame only the bottom bar shows. */
	public void hide4Frame(boolean frame)
	{
		header.setVisibility(frame ? View.GONE : View.VISIBLE);
	}

	/** The full-screen button shows only where a listener is set: the inline frame. */
	public void setFullscreenListener(OnClickListener listener)
	{
		fullscreen.setOnClickListener(listener);
		// Outside this call the button keeps the layout's visibility, which the test of the
		// full-screen player expects to be GONE.
		fullscreen.setVisibility(View.VISIBLE);
	}

	/** The page's own images for back, play and pause; null keeps the bar's own. */
	public void setImages(Drawable back, Drawable play, Drawable pause)
	{
		if (back != null)
			find("mediacontroller_top_back").setBackground(back);
		// Play and pause are stored even when null, so null brings back the resource images.
		playImage = play;
		pauseImage = pause;
		// Applies the images right away instead of waiting for the next refresh.
		updateProgress();
	}

	public void seekToTime(long ms)
	{
		videoView.seekTo(ms);
		updateProgress();
	}

	public long getDuration()
	{
		return videoView.getDuration();
	}

	public long getCurTime()
	{
		return videoView.getCurrentPosition();
	}

	@Override
	public void show(int timeout)
	{
		super.show(timeout);
		// Removing before posting keeps one refresh loop however often show() is called.
		removeCallbacks(progress);
		post(progress);
	}

	private void updateProgress()
	{
		long duration = getDuration();
		long position = getCurTime();
		// While the duration is 0 (nothing prepared) the bar keeps its place, e.g. 5000 of 20000
		// ms sets 250.
		if (duration > 0)
			seekBar.setProgress((int) (1000 * position / duration));
		current.setText(format(position));
		total.setText(format(duration));
		boolean playing = videoView.isPlaying();
		playPause.setText(UZResourcesIDFinder.getResStringID(playing ? "pause" : "play"));
		// The resource background is set first, so a page image, when given, always wins.
		playPause.setBackgroundResource(UZResourcesIDFinder.getResDrawableID(playing ? "mediacontroller_pause" : "mediacontroller_play"));
		Drawable image = playing ? pauseImage : playImage;
		if (image != null)
			playPause.setBackground(image);
	}

	private static String format(long ms)
	{
		long s = ms / 1000;
		// Minutes are not wrapped into hours, e.g. 3725000 ms shows "62:05".
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
