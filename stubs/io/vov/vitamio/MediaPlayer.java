/*
 * Stand-in for Vitamio's MediaPlayer, a native decoder that cannot load here: it hands the
 * work to android.media.MediaPlayer. pause() halts playback where it is, so that start() goes
 * on from there.
 */
package io.vov.vitamio;

public class MediaPlayer
{
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
	/** Vitamio's own event of the download speed; Android's player never sends it. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnPreparedListener
	{
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener
	{
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener
	{
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player)
	{
		this.player = player;
	}

	public void start()
	{
		player.start();
	}

	public void pause()
	{
		player.pause();
	}

	public boolean isPlaying()
	{
		return player.isPlaying();
	}

	public long getDuration()
	{
		return player.getDuration();
	}

	public int getVideoWidth()
	{
		return player.getVideoWidth();
	}

	public int getVideoHeight()
	{
		return player.getVideoHeight();
	}
}
