/*
 * Stand-in for Vitamio's VideoView: plays a path through android.media.MediaPlayer on its
 * surface, passes the player's events on, and shows or hides its controller on a touch.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback
{
	private android.media.MediaPlayer player;
	private MediaPlayer vitamio;
	private MediaController controller;
	private SurfaceHolder surface;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdate;
	private MediaPlayer.OnInfoListener onInfo;

	public VideoView(Context context)
	{
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setMediaController(MediaController controller)
	{
		this.controller = controller;
		controller.setAnchorView(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
	{
		onPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
	{
		onCompletion = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l)
	{
		onBufferingUpdate = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l)
	{
		onInfo = l;
	}

	public void setVideoPath(String path)
	{
		stopPlayback();
		player = new android.media.MediaPlayer();
		vitamio = new MediaPlayer(player);
		if (surface != null)
			player.setDisplay(surface);
		player.setOnPreparedListener(mp -> {
			if (onPrepared != null)
				onPrepared.onPrepared(vitamio);
		});
		player.setOnCompletionListener(mp -> {
			if (onCompletion != null)
				onCompletion.onCompletion(vitamio);
		});
		player.setOnBufferingUpdateListener((mp, percent) -> {
			if (onBufferingUpdate != null)
				onBufferingUpdate.onBufferingUpdate(vitamio, percent);
		});
		player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(vitamio, what, extra));
		try
		{
			player.setDataSource(path);
			player.prepareAsync();
		}
		catch (Exception e)
		{
			// A bad path or failed setup is only logged here, while Vitamio's VideoView reports
			// such a failure to the listener set with setOnErrorListener, which this stub does not
			// offer.
			Log.e("VideoView", "cannot play " + path, e);
		}
	}

	public void start()
	{
		if (player != null)
			player.start();
	}

	public void pause()
	{
		if (player != null && player.isPlaying())
			player.pause();
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	public long getDuration()
	{
		// Without a player this stub gives 0, while Vitamio's VideoView gives -1 when it is not in
		// a playback state.
		return player == null ? 0 : player.getDuration();
	}

	public long getCurrentPosition()
	{
		return player == null ? 0 : player.getCurrentPosition();
	}

	public void seekTo(long pos)
	{
		if (player != null)
			player.seekTo((int) pos);
	}

	public void setVolume(float left, float right)
	{
		if (player != null)
			player.setVolume(left, right);
	}

	public void stopPlayback()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null)
		{
			if (controller.isShowing())
				controller.hide();
			else
				controller.show();
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surface = holder;
		if (player != null)
			player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surface = null;
		if (player != null)
			player.setDisplay(null);
	}
}
