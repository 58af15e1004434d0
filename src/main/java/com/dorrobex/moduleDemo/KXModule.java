/*
 * Exposes JavaScript-callable methods of a UZModule: opening shop links and app-store pages
 * through chains of intents, launching the VideoViewDemo player activity, and embedding an inline
 * Vitamio VideoView with a controller and a loading overlay in the current window. jsmethod_open
 * builds that layout once, picks an item by vindex from the videos array and starts a poller
 * thread that calls backFunction every second while video plays. Events reach JavaScript as JSON
 * through openCallBack on the static moduleContext. The static fields time, vindex, fromvvd and
 * isOpen are shared with VideoViewDemo and MyMediaController, so a position can pass between full
 * screen and inline play. jsmethod_close clears the fields under the same lock the poller holds.
 */
package com.dorrobex.moduleDemo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldarex.impl.MyCallback;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.demo.MyMediaController;
import io.vov.vitamio.demo.VideoViewDemo;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KXModule extends UZModule implements Runnable,View.OnKeyListener
{

	/**
	 * Set to this at the end of a successful open, handed to VideoViewDemo on the switch to full
	 * screen, and cleared by close.
	 */
	private KXModule kxModule;
	static final int ACTIVITY_REQUEST_CODE_A = 100;
	private RelativeLayout mLayout;
	private VideoView mVideoView;
	private MyMediaController myMediaController;
	/**
	 * Static, so the context from the latest open or play call receives every event that
	 * openCallBack sends, from any instance.
	 */
	public static UZModuleContext moduleContext;
	
	/**
	 * Index into the videos array of the inline item; open reads it from the call only while
	 * fromvvd is false, and backFunction reports it.
	 */
	public static int vindex = 0;
	private String fixedOn;
	/**
	 * Start position in milliseconds: open sets it from the item's time in seconds, unless fromvvd
	 * is set, and the fullscreen listener stores the current position here.
	 */
	public static long time = 0;
	/**
	 * When true, open keeps vindex and time as they are, and onPrepared sends back2frame instead
	 * of arming the ready event.
	 */
	public static boolean fromvvd = false;
	public static boolean isOpen = false;

	private MCallback callback;

	/**
	 * Ignores the message text; each message from the controller only triggers a position report.
	 */
	private class MCallback implements MyCallback {
		@Override
		public void sendMsg(final String msg) {
			KXModule.this.backFunction();
		}
	}

	public KXModule(UZWebView webview)
	{
		super(webview);
	}

	private AlertDialog.Builder mAlert;
	/**
	 * Each JavaScript entry point sets this so that a later open may start a poller; run clears it
	 * on every pass.
	 */
	private boolean first = true;
	private Thread poller;
	boolean fixed = true;

	public void jsmethod_openTb(UZModuleContext moduleContext) {
		first = true;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String url = moduleContext.optString("url");
		if (url != null) {
			// The host must appear after the first character. The URL is rewritten to an app
			// scheme. When neither host matches, or no shop app takes the link, nothing is started.
			try {
				if (url.indexOf("taobao.com") > 0) {
					Uri uri = Uri.parse("taobao://" + url.replace("https://", "").replace("http://",""));
					intent.setData(uri);
					startActivity(intent);
				} else if (url.indexOf("tmall.com") > 0) {
					Uri uri = Uri.parse("tmall://tmallclient/?" + url);
					intent.setData(uri);
					startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * On ActivityNotFoundException each step passes the package to the next store, and the last
	 * step only prints the stack trace.
	 */
	public void jsmethod_myScore(UZModuleContext moduleContext) {
		first = true;
		String packageName;
		if (moduleContext.optString("package") != null
				&& moduleContext.optString("package").length() > 0) {
			packageName = moduleContext.optString("package");
		} else {
			packageName = "com.caldarex.congyevip";
		}

		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			goToSamsungappsMarket(packageName);
		}
	}

	/**
	 * Targets one store app by explicit component, so no other app can answer; if it is missing,
	 * goToLeTVStoreDetail is tried.
	 */
	private void goToSamsungappsMarket(String packageName) {
		Uri uri = Uri
				.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
						+ packageName);
		Intent goToMarket = new Intent();
		goToMarket.setClassName("com.sec.android.app.samsungapps",
				"com.sec.android.app.samsungapps.Main");
		goToMarket.setData(uri);

		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			goToLeTVStoreDetail(packageName);
		}
	}

	/**
	 * The package travels as an extra rather than in the URI; a failure here is only logged.
	 */
	private void goToLeTVStoreDetail(String packageName) {
		Intent intent = new Intent();
		intent.setClassName("com.letv.app.appstore",
				"com.letv.app.appstore.appmodule.details.DetailsActivity");
		intent.setAction("com.letv.app.appstore.appdetailactivity");
		intent.putExtra("packageName", packageName);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@UzJavascriptMethod
	public void jsmethod_play(UZModuleContext moduleContext) {
		first = true;
		VideoViewDemo.moduleContext = moduleContext;
		KXModule.moduleContext = moduleContext;
		Intent intent = new Intent(getContext(), VideoViewDemo.class);
		if (moduleContext.optString("path") != null
				&& moduleContext.optString("path").length() > 0
				&& moduleContext.optString("title") != null) {


			String videoPath = moduleContext.optString("path");
			// Only paths not starting with "http" go through makeRealPath, so http and https URLs
			// pass untouched.
			if(!(videoPath.startsWith("http"))){
				videoPath = makeRealPath(moduleContext.optString("path"));
			 }

			intent.putExtra("path", videoPath);
			intent.putExtra("title", moduleContext.optString("title"));
		}
		// Only null is tested for the images, so an empty string still goes through makeRealPath.
		if (moduleContext.optString("backpng") != null) {
			intent.putExtra("backpng",
					makeRealPath(moduleContext.optString("backpng")));
		}
		if (moduleContext.optString("playpng") != null) {
			intent.putExtra("playpng",
					makeRealPath(moduleContext.optString("playpng")));
		}
		if (moduleContext.optString("pausepng") != null) {
			intent.putExtra("pausepng",
					makeRealPath(moduleContext.optString("pausepng")));
		}
		if (moduleContext.optString("bgColor") != null
				&& moduleContext.optString("bgColor").length() > 0) {
			intent.putExtra("bgColor", moduleContext.optString("bgColor"));
		}
		// optInt turns non-numeric text into 0, so such a value selects the first item.
		if (moduleContext.optString("vindex") != null
				&& moduleContext.optString("vindex").length() > 0) {
			intent.putExtra("vindex", moduleContext.optInt("vindex"));
		}
		if (moduleContext.optString("autoPlay") != null
				&& moduleContext.optString("autoPlay").length() > 0) {
			// autoPlay is read as an integer; any other value counts as 0.
			MyMediaController.autoPlay = moduleContext.optInt("autoPlay");
		}
		if (moduleContext.optString("download") != null
				&& moduleContext.optString("download").length() > 0) {
			intent.putExtra("download", moduleContext.optInt("download"));
		}

		// time always gets an entry ("0" when missing) while url and name do not, so the lists can
		// differ in length: items {video,title} and {video} give 2 urls, 1 name and 2 times. A
		// JSONException ends the loop and keeps what was added.
		if (moduleContext.optJSONArray("videos") != null) {
			JSONArray array = moduleContext.optJSONArray("videos");
			List<String> list_url = new ArrayList<String>();
			List<String> list_name = new ArrayList<String>();
			List<String> list_time = new ArrayList<String>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj.has("video")) {
						String url = obj.getString("video");
						if(!(url.startsWith("http"))){
							url = makeRealPath(url);
						}
						list_url.add(url);
					}
					if (obj.has("title")) {
						list_name.add(obj.getString("title"));
					}
					if (obj.has("time")) {
						list_time.add(obj.getString("time"));
					} else {
						list_time.add("0");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The casts hold because all three lists were created as ArrayList above.
			intent.putStringArrayListExtra("list_url",
					(ArrayList<String>) list_url);
			intent.putStringArrayListExtra("list_name",
					(ArrayList<String>) list_name);
			intent.putStringArrayListExtra("list_time",
					(ArrayList<String>) list_time);

		}

		startActivity(intent);
	}

	// 模态实现
	public void myAlert(String string) {
		if (mAlert == null) {
			mAlert = new AlertDialog.Builder(mContext);
			mAlert.setTitle("这是标题");
			mAlert.setMessage(string);
			mAlert.setCancelable(false);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mAlert = null;
				}
			};
			mAlert.setPositiveButton("确定", listener);
			mAlert.show();
		}
	}

	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext) {
		isOpen = true;
		// A poller starts only while first is set (run clears it) and no poller of this module
		// runs yet, so the position is reported once a second however often open is called.
		if (first && (poller == null || !poller.isAlive())) {
			// The thread runs this module's run loop.
			poller = new Thread(this);
			poller.start();
		}
		// Once mLayout exists, later calls only set isOpen and may start a poller; the layout,
		// listeners and video stay untouched.
		if (mLayout == null) {
			KXModule.moduleContext = moduleContext;

			int x = 0, y = 0, w = 0, h = 0;

			try {
				// A missing frame or key stops reading at that point and shows the alert, and w is
				// always 0, so the width fills the parent.
				x = moduleContext.optJSONObject("frame").getInt("x");
				y = moduleContext.optJSONObject("frame").getInt("y");
				w = 0;
				h = moduleContext.optJSONObject("frame").getInt("h");
				fixedOn = moduleContext.optString("fixedOn");
				fixed = moduleContext.optBoolean("fixed");
			} catch (Exception e1) {
				e1.printStackTrace();
				myAlert("err");
			}
			// A frame with h 0, or an h left unread, becomes MATCH_PARENT.
			if (w == 0) {
				w = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if (h == 0) {
				h = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					w, h);

			rlp.leftMargin = x;
			rlp.topMargin = y;

			Log.i("xuan", "xuanfeng");

			mLayout = new RelativeLayout(mContext);
			mLayout.setFocusableInTouchMode(true);
			mLayout.setOnKeyListener(this);
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			Vitamio.isInitialized(mContext);
			mVideoView = new VideoView(mContext);

			String path = "";
			String title = "";
			// fromvvd set means the call returns from full screen, which has already set vindex
			// and time.
			if (!fromvvd) {
				vindex = moduleContext.optInt("vindex");
			}

			if (moduleContext.optJSONArray("videos") != null) {

				JSONArray array = moduleContext.optJSONArray("videos");
				try {

					// An out-of-range vindex or a missing key throws and leaves path or title as
					// "", so the view gets an empty path.
					path = array.getJSONObject(vindex).getString("video");
				       if(!(path.startsWith("http"))){
				    	   path = makeRealPath(path);
					   }
					title = array.getJSONObject(vindex).getString("title");
					if (!fromvvd) {
						time = 0;
						// time is reset first, so a missing "time" key leaves 0; a value of 12
						// seconds becomes 12000 ms.
						time = array.getJSONObject(vindex).getLong("time") * 1000;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			myMediaController = new MyMediaController(mContext, mVideoView,
					mContext);

			RelativeLayout.LayoutParams crlp = new RelativeLayout.LayoutParams(
					w, h);

			crlp.leftMargin = x;
			// Puts the 50 dp controller bar at the bottom edge of the frame. With y 100 and h 300
			// its top is at 350 dp, converted to pixels; a frame that fills the parent ends at the
			// bottom of the window.
			crlp.topMargin = h == ViewGroup.LayoutParams.MATCH_PARENT
					? mContext.findViewById(android.R.id.content).getHeight() - UZUtility.dipToPix(50)
					: UZUtility.dipToPix(y + h - 50);
			crlp.height = UZUtility.dipToPix(50);

			myMediaController.setLP(crlp);
			mVideoView.setMediaController(myMediaController);
			mVideoView.setVideoPath(path);
			myMediaController.setFileName(title);
			mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			// Each touch reports controllerStatus 0 while the controller shows and 1 otherwise;
			// returning false lets the view still handle the touch.
			mVideoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					JSONObject ret = new JSONObject();
					try {
						ret.put(
								"controllerStatus",
								myMediaController.isShowing() ? 0 : 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openCallBack(ret);
					return false;
				}
			});
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					myMediaController.hide4Frame(true);

					// Seeks only if more than 5 s remain after the saved position: with duration
					// 60000 and time 56000 the gap is 4000, so play starts from the beginning.
					if (mp.getDuration() - time > 5000)
							myMediaController.seekToTime(time);

					// The first inline start arms isReady, so the next buffering end sends ready
					// with a ratio such as "1280_720".
					if (!fromvvd) {
						isReady = true;
					} else {
						JSONObject ret = new JSONObject();
						try {
							ret.put("back2frame", "true");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						openCallBack(ret);
					}

				}
			});
			mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {

					switch (what) {
					// Buffering start pauses play and shows the spinner and percent text until
					// buffering ends.
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						if (mp.isPlaying()) {
							mp.pause();
						}

						gif1.setVisibility(View.VISIBLE);
						tvpercent.setVisibility(View.VISIBLE);

						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:

						gif1.setVisibility(View.INVISIBLE);
						tvpercent.setVisibility(View.INVISIBLE);
						mp.start();

						if (isReady) {
							isReady = false;
							JSONObject ret = new JSONObject();
							try {
								ret.put("ready", "true");
								ret.put(
										"ratio",
										"" + mp.getVideoWidth() + "_"
												+ mp.getVideoHeight());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							openCallBack(ret);
						}
						break;
					case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
						Log.i("download rate:" + extra, "xuan");
						break;
					}

					return false;
				}
			});
			// At the end of the video one last position report is sent.
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							backFunction();
						}
					});

			// The field keeps the callback reachable while the controller uses it.
			callback = new MCallback();
			myMediaController.callback = callback;

			myMediaController.setFullscreenListener(fullscreenListener);
			// The overlay is inflated from the "openplayer" layout and added after the video view,
			// so it is drawn above the video.
			loading = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					UZResourcesIDFinder.getResLayoutID("openplayer"), null,
					false);

			gif1 = (ProgressBar) loading.findViewById(UZResourcesIDFinder
					.getResIdID("gif1"));
			playBtn = (ImageButton) loading.findViewById(UZResourcesIDFinder
					.getResIdID("playBtn"));
			playBtn.setVisibility(View.GONE);
			playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mVideoView.start();
					playBtn.setVisibility(View.GONE);
				}
			});
			tvpercent = (TextView) loading.findViewById(UZResourcesIDFinder
					.getResIdID("tvpercent"));
			mLayout.addView(mVideoView, videoParams);
			mLayout.addView(loading);
			mLayout.setBackgroundColor(Color.GRAY);
			// A non-empty fixedOn chooses the insert that also takes fixedOn and fixed; otherwise
			// the default insert is used.
			if (fixedOn != null && !fixedOn.equals("")) {
				insertViewToCurWindow(mLayout, rlp, fixedOn, fixed);
			} else {
				insertViewToCurWindow(mLayout, rlp);
			}
			// Focus is needed for onKey to receive the back key.
			mLayout.requestFocus();
			kxModule = this;
		}

	}

	@UzJavascriptMethod
	public void jsmethod_removeView(UZModuleContext moduleContext) {
		if (mLayout != null) {
			removeViewFromCurWindow(mLayout);
			mLayout = null;
		}

	}

	/**
	 * Shows the overlay play button so play can resume from it, and clears the flags so no ready
	 * event is sent later.
	 */
	public void jsmethod_pause(UZModuleContext moduleContext) {
		if (mVideoView != null) {
			mVideoView.pause();
			playBtn.setVisibility(View.VISIBLE);
			isOpen = false;
			fromvvd = false;
			isReady = false;
		}
	}

	public void jsmethod_start(UZModuleContext moduleContext) {
		if (mVideoView != null)
			mVideoView.start();
		if (playBtn != null)
			playBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Holds the same monitor as the poller's block, and sends one last position report before the
	 * fields are cleared.
	 */
	public synchronized void jsmethod_close(UZModuleContext moduleContext) {
		if (mLayout != null) {
			removeViewFromCurWindow(mLayout);
		}
		if (myMediaController != null) {
			backFunction();
		}
		myMediaController = null;
		mVideoView = null;
		kxModule = null;
		mLayout = null;
		isOpen = false;
		fromvvd = false;
		isReady = false;
	}

	private RelativeLayout loading;
	private ProgressBar gif1;
	private TextView tvpercent;
	private ImageButton playBtn;

	/**
	 * Adds eventType complete when video plays within one second of its end: duration 90000 and
	 * current time 89500 qualify. It passes false to success for every event.
	 */
	private void openCallBack(JSONObject ret) {
		// Nothing is sent before an open or play call sets the static context.
		if (moduleContext != null) {
			if (mVideoView.isPlaying()
					&& myMediaController.getDuration() < myMediaController
							.getCurTime() + 1000) {
				try {
					ret.put("eventType", "complete");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			moduleContext.success(ret, false);
		}

	}

	/**
	 * Saves the position in time, silences and stops the inline video, removes the layout, and
	 * replays the stored context through jsmethod_play so the activity gets the same parameters.
	 */
	private View.OnClickListener fullscreenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			time = mVideoView.getCurrentPosition();
			mVideoView.setVolume(0, 0);
			mVideoView.pause();
			mVideoView.stopPlayback();
			if (mLayout != null) {
				removeViewFromCurWindow(mLayout);
				mLayout = null;
			}
			isOpen = true;
			VideoViewDemo.kxModule = kxModule;
			VideoViewDemo.vindex = vindex;
			jsmethod_play(moduleContext);
		}

	};

	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// A percent of 42 shows as "42%".
			tvpercent.setText(String.valueOf(percent) + "%");
		}
	};

	/**
	 * The cast binds before the division, so a current time of 65400 ms becomes 65400 / 1000 = 65
	 * seconds.
	 */
	public void backFunction() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("time", (int) myMediaController.getCurTime() / 1000);
			ret.put("vindex", vindex);
			ret.put("timeupdate", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		openCallBack(ret);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFunction();
		}
		return true;
	}

	@Override
	public void run() {
		while (true) {
			first = false;

			// close clears the controller and the view under the same lock, so they stay set
			// while the report is made.
			synchronized (this) {
				if (myMediaController != null && mVideoView != null
						&& mVideoView.isPlaying()) {
					backFunction();
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set on the first inline prepare, and cleared by the buffering end that reports ready, by
	 * pause and by close.
	 */
	private boolean isReady = false;
}
