/*
 * Tests KXModule together with VideoViewDemo and MyMediaController under Robolectric. Each test
 * builds a host activity and a KXModule on a new UZWebView, and registers fake media for two
 * videos. Module calls get a UZModuleContext whose callback appends every result to page, and
 * tests read the newest result holding a given key. Device time and real time are advanced
 * together by pass(). The shared statics are reset before each test because they outlive a single
 * test, and the module is closed after each test.
 */
package com.dorrobex.moduleDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.demo.MyMediaController;
import io.vov.vitamio.demo.VideoViewDemo;
import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KXModuleTest
{
	/**
	 * A 20 s video that stalls at its start (see setUp).
	 */
	private static final String ONE = "http://v.example.org/one.mp4";
	/**
	 * A 30 s video that stalls half a second at 8.1 s, just after LIST's 8 s start for it.
	 */
	private static final String TWO = "http://v.example.org/two.mp4";
	/**
	 * Item 1 starts at 8 s, which the open tests expect to see in the position.
	 */
	private static final String LIST = "\"videos\":[{\"video\":\"" + ONE + "\",\"title\":\"One\",\"time\":0},"
			+ "{\"video\":\"" + TWO + "\",\"title\":\"Two\",\"time\":8}]";

	private UZAppActivity activity;
	private KXModule kx;
	/**
	 * A copy-on-write list, so results added while a test walks it do not break the walk.
	 */
	private final List<JSONObject> page = new CopyOnWriteArrayList<>();

	@Before
	public void setUp()
	{
		// Statics live for the whole JVM; values left by one test would otherwise steer the next.
		KXModule.time = 0;
		KXModule.fromvvd = false;
		VideoViewDemo.kxModule = null;
		MyMediaController.autoPlay = 0;
		activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		kx = new KXModule(new UZWebView(activity));
		// Players keep Android's states: a start after a stop is an error, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		media(ONE, 20000, 0);
		media(TWO, 30000, 8100);
	}

	@After
	public void tearDown()
	{
		// close leaves isOpen and fromvvd false (see closeReportsThePositionAndResets), so each
		// test begins with a closed module.
		kx.jsmethod_close(call("{}"));
	}

	private static void media(String path, int duration, int bufferAt)
	{
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
		// Half a second of buffering at bufferAt.
		info.scheduleBufferUnderrunAtOffset(bufferAt, 500);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
	}

	private UZModuleContext call(String json)
	{
		try
		{
			// Every result is kept, whatever its delete flag.
			return new UZModuleContext(json, activity, (ret, delete) -> page.add(ret));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Device time and real time, which KXModule's poller sleeps in. */
	private void pass(long ms) throws InterruptedException
	{
		// Posted work runs first, then 100 ms steps of real sleep and device time, so pass(0) only
		// runs what is queued.
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < ms; t += 100)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void open(int vindex) throws InterruptedException
	{
		// A frame 200 high at the top left, with LIST and the given item.
		kx.jsmethod_open(call("{\"frame\":{\"x\":0,\"y\":0,\"h\":200},\"vindex\":" + vindex + "," + LIST + "}"));
		pass(0);
	}

	private ViewGroup frame()
	{
		// The frame is the first ViewGroup child of the window layout; null means none is shown.
		for (int i = 0; i < activity.getWindowLayout().getChildCount(); i++)
			if (activity.getWindowLayout().getChildAt(i) instanceof ViewGroup)
				return (ViewGroup) activity.getWindowLayout().getChildAt(i);
		return null;
	}

	private VideoView video()
	{
		// The video is taken to be the frame's first child.
		return (VideoView) frame().getChildAt(0);
	}

	private View view(View root, String id)
	{
		return root.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	private JSONObject last(String key)
	{
		// Searches from the newest result back.
		for (int i = page.size() - 1; i >= 0; i--)
			if (page.get(i).has(key))
				return page.get(i);
		return null;
	}

	private Intent started()
	{
		// Takes the next recorded start off the queue; null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void openTbRewritesShopLinks()
	{
		kx.jsmethod_openTb(call("{\"url\":\"https://item.taobao.com/item.htm?id=1\"}"));
		// A shop item link keeps its host and path under the shop app's scheme, while the other
		// shop's link is wrapped whole after a prefix.
		assertEquals("taobao://item.taobao.com/item.htm?id=1", started().getDataString());
		kx.jsmethod_openTb(call("{\"url\":\"http://detail.tmall.com/x?id=2\"}"));
		assertEquals("tmall://tmallclient/?http://detail.tmall.com/x?id=2", started().getDataString());
		kx.jsmethod_openTb(call("{\"url\":\"https://www.example.org/\"}"));
		// The host must stand after the first character.
		kx.jsmethod_openTb(call("{\"url\":\"taobao.com/item\"}"));
		kx.jsmethod_openTb(call("{}"));
		// One null proves that none of the three calls above started anything, since each start
		// would be queued.
		assertNull(started());
		// No shop app takes the link: nothing starts, and nothing is thrown.
		shadowOf(activity.getApplication()).checkActivities(true);
		kx.jsmethod_openTb(call("{\"url\":\"https://item.taobao.com/item.htm?id=1\"}"));
		assertNull(started());
	}

	@Test
	public void myScoreOpensTheStorePageOrFallsBack()
	{
		// With no package given, the app's own package is used.
		kx.jsmethod_myScore(call("{}"));
		assertEquals("market://details?id=com.caldarex.congyevip", started().getDataString());
		kx.jsmethod_myScore(call("{\"package\":\"a.b\"}"));
		assertEquals("market://details?id=a.b", started().getDataString());

		shadowOf(activity.getApplication()).checkActivities(true);
		kx.jsmethod_myScore(call("{\"package\":\"a.b\"}"));
		assertNull(started());
		ComponentName letv = new ComponentName("com.letv.app.appstore",
				"com.letv.app.appstore.appmodule.details.DetailsActivity");
		// A component with the store's action filter now resolves, so the fallback intent goes to
		// it with the package as an extra.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(letv);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(letv,
				new IntentFilter("com.letv.app.appstore.appdetailactivity"));
		// Neither the market nor Samsung Apps takes it: the LeTV store does.
		kx.jsmethod_myScore(call("{\"package\":\"a.b\"}"));
		Intent intent = started();
		assertEquals(letv, intent.getComponent());
		assertEquals("a.b", intent.getStringExtra("packageName"));
	}

	@Test
	public void playShowsTheFullScreenPlayerAndReportsItsPosition() throws Exception
	{
		kx.jsmethod_play(call("{\"path\":\"" + ONE + "\",\"title\":\"One\",\"bgColor\":\"#102030\"}"));
		Intent intent = started();
		assertEquals(VideoViewDemo.class.getName(), intent.getComponent().getClassName());
		assertEquals(ONE, intent.getStringExtra("path"));
		// Robolectric only records the start, so the activity is built from the recorded intent.
		VideoViewDemo demo = Robolectric.buildActivity(VideoViewDemo.class, intent).setup().get();
		// Three seconds let the one-second reporter send at least one report while playing, so
		// time is at least 1.
		pass(3000);
		VideoView video = (VideoView) view(demo.getWindow().getDecorView(), "surface_view");
		assertTrue(video.isPlaying());
		assertEquals("One", ((TextView) view(demo.getWindow().getDecorView(), "mediacontroller_file_name")).getText());
		assertEquals(View.GONE, view(demo.getWindow().getDecorView(), "fullscreen").getVisibility());
		JSONObject ret = last("timeupdate");
		assertEquals(0, ret.getInt("vindex"));
		assertTrue(ret.getInt("time") >= 1);
		demo.onBackPressed();
		assertTrue(demo.isFinishing());
		assertFalse(video.isPlaying());
	}

	@Test
	public void playPassesEveryOptionAndAListItemMayLackFields() throws Exception
	{
		kx.jsmethod_play(call("{\"vindex\":1,\"autoPlay\":\"1\",\"download\":1,\"backpng\":\"fs://b.png\","
				+ "\"videos\":[{\"video\":\"" + ONE + "\"},{\"video\":\"fs://two.mp4\",\"title\":\"Two\",\"time\":3}]}"));
		Intent intent = started();
		assertEquals(1, MyMediaController.autoPlay);
		assertEquals(1, intent.getIntExtra("download", 0));
		assertEquals(1, intent.getIntExtra("vindex", 0));
		assertEquals(activity.getFilesDir() + "/b.png", intent.getStringExtra("backpng"));
		assertEquals("[" + ONE + ", " + activity.getFilesDir() + "/two.mp4]", intent.getStringArrayListExtra("list_url").toString());
		assertEquals("[Two]", intent.getStringArrayListExtra("list_name").toString());
		assertEquals("[0, 3]", intent.getStringArrayListExtra("list_time").toString());

		// The full-screen player plays item 0 of a list from its time, with no title, and goes on.
		intent.putExtra("vindex", 0);
		VideoViewDemo demo = Robolectric.buildActivity(VideoViewDemo.class, intent).setup().get();
		pass(0);
		view(demo.getWindow().getDecorView(), "download").performClick();
		assertEquals("true", last("download").getString("download"));
		// 21 s is past item 0's 20 s, so completion and autoPlay 1 move playback to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(1, VideoViewDemo.vindex);
		demo.onBackPressed();
		// An autoPlay that is no integer counts as 0.
		kx.jsmethod_play(call("{\"autoPlay\":\"true\"}"));
		assertEquals(0, MyMediaController.autoPlay);
	}

	@Test
	public void openPlaysInlineAndReportsToThePage() throws Exception
	{
		open(1);
		assertNotNull(frame());
		pass(1000);
		JSONObject ready = last("ready");
		assertEquals("0_0", ready.getString("ratio"));
		assertTrue(video().isPlaying());
		// Item 1 starts at 8 s, so its first report has time 8 or more.
		pass(1200);
		JSONObject update = last("timeupdate");
		assertEquals(1, update.getInt("vindex"));
		assertTrue(update.getInt("time") >= 8);

		long now = SystemClock.uptimeMillis();
		// The first tap shows the controller (status 1) and the second hides it (0).
		video().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(1, last("controllerStatus").getInt("controllerStatus"));
		video().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(0, last("controllerStatus").getInt("controllerStatus"));

		// Another open after play leaves one poller: one report a second.
		kx.jsmethod_play(call("{}"));
		kx.jsmethod_open(call("{}"));
		page.clear();
		long begin = System.currentTimeMillis();
		pass(3000);
		int reports = 0;
		for (JSONObject ret : page)
			if (ret.has("timeupdate"))
				reports++;
		// One poller gives about one report a second, e.g. at most 4 in 3.2 s; two pollers would
		// give about twice as many.
		assertTrue(reports >= 2 && reports <= (System.currentTimeMillis() - begin) / 1000 + 1);
	}

	@Test
	public void openSeeksOnlyWhenMoreThanFiveSecondsRemain() throws Exception
	{
		// 12 s minus the 8 s start leaves 4 s, so no seek; with 14 s, 6 s remain and it seeks to
		// 8.
		media(TWO, 12000, 0);
		open(1);
		assertEquals(0, video().getCurrentPosition() / 1000);
		kx.jsmethod_close(call("{}"));
		media(TWO, 14000, 0);
		open(1);
		assertEquals(8, video().getCurrentPosition() / 1000);
	}

	@Test
	public void completionIsReportedAndTaggedInTheLastSecond() throws Exception
	{
		media(ONE, 3000, 0);
		open(0);
		// At 2.8 s of a 3 s video, a report in the last second carries eventType complete; after
		// completion the report has time 3 and no tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		kx.backFunction();
		assertEquals("complete", page.get(page.size() - 1).getString("eventType"));
		page.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(video().isPlaying());
		assertEquals(3, page.get(page.size() - 1).getInt("time"));
		assertFalse(page.get(page.size() - 1).has("eventType"));
	}

	@Test
	public void openWithABadFrameShowsTheAlert() throws Exception
	{
		// Without h the alert shows "err", yet the frame is still built.
		kx.jsmethod_open(call("{\"frame\":{\"x\":0,\"y\":0}," + LIST + "}"));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("err", shadowOf(alert).getMessage().toString());
		assertNotNull(frame());
		// Without h the frame fills the window, and the bar stands at the window's bottom.
		pass(0);
		video().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		View bar = view(activity.getWindow().getDecorView(), "fullscreen");
		while (!(bar instanceof MyMediaController))
			bar = (View) bar.getParent();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
		assertTrue(lp.topMargin > 0);
		// The bar's bottom edge meets the bottom of the content view.
		assertEquals(activity.findViewById(android.R.id.content).getHeight(), lp.topMargin + lp.height);
		// Without a frame at all, too, open builds the view.
		kx.jsmethod_close(call("{}"));
		kx.jsmethod_open(call("{" + LIST + "}"));
		assertNotNull(frame());
	}

	@Test
	public void pauseShowsThePlayButtonAndStartOrItsTapResumes() throws Exception
	{
		open(0);
		pass(1000);
		View playBtn = view(frame(), "playBtn");
		kx.jsmethod_pause(call("{}"));
		assertFalse(video().isPlaying());
		assertEquals(View.VISIBLE, playBtn.getVisibility());
		kx.jsmethod_start(call("{}"));
		assertTrue(video().isPlaying());
		// start leaves the button INVISIBLE, while tapping the button itself leaves it GONE.
		assertEquals(View.INVISIBLE, playBtn.getVisibility());
		kx.jsmethod_pause(call("{}"));
		playBtn.performClick();
		assertTrue(video().isPlaying());
		assertEquals(View.GONE, playBtn.getVisibility());
	}

	@Test
	public void fullScreenButtonMovesPlaybackAndBackReturnsToTheFrame() throws Exception
	{
		open(1);
		pass(2000);
		long position = video().getCurrentPosition();
		// The tap shows the bar, so its full-screen button can be clicked.
		video().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view(activity.getWindow().getDecorView(), "fullscreen").performClick();
		assertNull(frame());
		Intent intent = started();
		VideoViewDemo demo = Robolectric.buildActivity(VideoViewDemo.class, intent).setup().get();
		pass(1000);
		VideoView full = (VideoView) view(demo.getWindow().getDecorView(), "surface_view");
		// The full-screen player resumes from the frame's position, so it has moved past it.
		assertTrue(full.getCurrentPosition() > position);
		demo.onBackPressed();
		pass(0);
		assertTrue(KXModule.fromvvd);
		assertEquals(1, KXModule.vindex);
		assertEquals("true", last("back2frame").getString("back2frame"));
		assertEquals(KXModule.time / 1000, video().getCurrentPosition() / 1000);
	}

	@Test
	public void fromvvdKeepsIndexAndPosition() throws Exception
	{
		// With fromvvd set, open is expected to ignore vindex 1, resume item 0 at 5 s, and send
		// back2frame instead of ready.
		KXModule.fromvvd = true;
		KXModule.vindex = 0;
		KXModule.time = 5000;
		open(1);
		assertEquals(0, KXModule.vindex);
		assertEquals(5, video().getCurrentPosition() / 1000);
		assertNull(last("ready"));
		assertNotNull(last("back2frame"));
	}

	@Test
	public void removeViewTakesTheFrameAway() throws Exception
	{
		open(0);
		kx.jsmethod_removeView(call("{}"));
		assertNull(frame());
	}

	@Test
	public void closeReportsThePositionAndResets() throws Exception
	{
		open(1);
		pass(1000);
		page.clear();
		kx.jsmethod_close(call("{}"));
		assertNull(frame());
		// Starting at 8 s and stalling half a second at 8.1 s, one second of passing leaves the
		// position in second 8.
		assertEquals(8, page.get(page.size() - 1).getInt("time"));
		assertFalse(KXModule.isOpen);
		assertFalse(KXModule.fromvvd);
		// Closed, open builds the frame again.
		open(0);
		assertNotNull(frame());
	}

	@Test
	public void backKeyOnTheInlinePlayerReportsThePosition() throws Exception
	{
		open(1);
		pass(1000);
		kx.jsmethod_pause(call("{}"));
		page.clear();
		// A single key-down while paused gives exactly one report, carrying the position.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.size());
		assertEquals(8, page.get(0).getInt("time"));
		assertEquals("true", page.get(0).getString("timeupdate"));
	}
}
