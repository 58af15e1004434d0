/*
 * Robolectric tests drive the GS module as the page's JavaScript would, and play the server's part
 * by calling its listener methods directly. Each jsmethod call gets a UZModuleContext whose
 * callback appends the result JSON to page, and the assertions read that list back, mostly through
 * cmds(). The views are found under the host activity's window layout: its first child is GS's
 * container, with the video at index 0 and the document at index 1. The stub Player answers a join
 * through a post to the main looper, so a test must call idle() after playGS before anything that
 * needs the room joined.
 */
package com.gensee.playerdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.entity.ChatMsg;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GSTest
{
	/**
	 * A complete room: the video is 320x180 at the top and the document 320x240 below it. Tests
	 * build variants with String.replace, so a replaced substring must match this text exactly or
	 * the variant silently stays the full room.
	 */
	private static final String ROOM = "{\"domain\":\"d.example.org\",\"room\":\"123\",\"nickName\":\"Tom\",\"uid\":\"42\","
			+ "\"switchFlag\":true,\"isShow\":1,\"vrect\":{\"x\":0,\"y\":0,\"w\":320,\"h\":180},"
			+ "\"drect\":{\"x\":0,\"y\":180,\"w\":320,\"h\":240}}";

	private UZAppActivity activity;
	private GS gs;
	/**
	 * Every result the page receives, in call order; only the tests that clear it after join()
	 * reset it, which makes later indexes start at their first event.
	 */
	private final List<JSONObject> page = new ArrayList<>();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		gs = new GS(new UZWebView(activity));
	}

	/**
	 * The callback ignores the delete flag and keeps every result.
	 */
	private UZModuleContext call(String json) throws Exception
	{
		return new UZModuleContext(json, activity, (ret, delete) -> page.add(ret));
	}

	/**
	 * Runs only the tasks due now and does not move the clock; delayed work such as a confirmed
	 * single tap needs idleFor instead.
	 */
	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void join() throws Exception
	{
		gs.jsmethod_playGS(call(ROOM));
		idle();
	}

	private ViewGroup layout()
	{
		return (ViewGroup) activity.getWindowLayout().getChildAt(0);
	}

	private GSVideoView video()
	{
		return (GSVideoView) layout().getChildAt(0);
	}

	private GSDocViewGx doc()
	{
		return (GSDocViewGx) layout().getChildAt(1);
	}

	/**
	 * Joins each result's cmd, or its type when cmd is absent, plus ":code" when a code is
	 * present; {"cmd":"system"} then {"cmd":"onJoin","code":10} give "system onJoin:10".
	 */
	private String cmds()
	{
		StringBuilder s = new StringBuilder();
		for (JSONObject r : page)
			s.append(r.optString("cmd", r.optString("type"))).append(r.has("code") ? ":" + r.optInt("code") : "").append(' ');
		return s.toString().trim();
	}

	/**
	 * Down and up 50 ms apart at (5,5); two calls 100 ms apart fall inside the double-tap timeout,
	 * so the GestureDetector reports a double tap rather than two single taps.
	 */
	private void tap(View v, long down)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void playGSShowsTheViewsAndJoinsTheRoom() throws Exception
	{
		join();
		assertEquals(2, layout().getChildCount());
		assertEquals(View.VISIBLE, video().getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(LogCatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// "system" comes synchronously from playGS, while onJoin appears only because join() idled
		// the looper to run the stub Player's posted answer.
		assertEquals("system onJoin:10", cmds());
		assertEquals("正在玩命加入...", page.get(0).getString("msg"));
	}

	@Test
	public void playGSWithoutDomainOrRoomJoinsNothing() throws Exception
	{
		// Without a domain the window still gets one child, but nothing joins, so the following
		// sendMsg adds no result either.
		gs.jsmethod_playGS(call(ROOM.replace("\"domain\":\"d.example.org\",", "")));
		idle();
		gs.jsmethod_sendMsg(call("{\"chatId\":0,\"content\":\"hi\"}"));
		assertEquals(1, activity.getWindowLayout().getChildCount());
		assertEquals("", cmds());
		assertEquals("域名和编号都不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playGSFallsBackOnMissingSizes() throws Exception
	{
		// A zero width in drect makes the document MATCH_PARENT, and an all-zero vrect gives the
		// video 200x200; no idle is needed because the views exist as soon as playGS returns.
		gs.jsmethod_playGS(call("{\"domain\":\"d\",\"room\":\"1\",\"nickName\":\"T\",\"uid\":\"1\","
				+ "\"drect\":{\"x\":0,\"y\":0,\"w\":0,\"h\":100},\"vrect\":{\"x\":0,\"y\":0,\"w\":0,\"h\":0}}"));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, doc().getLayoutParams().width);
		assertEquals(200, video().getLayoutParams().width);
		assertEquals(200, video().getLayoutParams().height);
		// Closing between cases matters because layout() reads the window's first child, and a
		// second container would leave the old views there.
		gs.jsmethod_close(call("{}"));
		// A bad drect stops reading before vrect: the document gets 500x200, the video 200x200.
		gs.jsmethod_playGS(call("{\"domain\":\"d\",\"room\":\"1\",\"nickName\":\"T\",\"uid\":\"1\",\"drect\":{\"x\":0}}"));
		assertEquals(500, doc().getLayoutParams().width);
		assertEquals(200, doc().getLayoutParams().height);
		assertEquals(200, video().getLayoutParams().height);
		// Without a uid, or without the rects, the room opens all the same at the fallback sizes.
		gs.jsmethod_close(call("{}"));
		// This is the same drect that gave MATCH_PARENT in the first case, yet without a uid the
		// document is 500 wide.
		gs.jsmethod_playGS(call("{\"domain\":\"d\",\"room\":\"1\",\"nickName\":\"T\",\"drect\":{\"x\":0,\"y\":0,\"w\":0,\"h\":100}}"));
		assertEquals(500, doc().getLayoutParams().width);
		gs.jsmethod_close(call("{}"));
		gs.jsmethod_playGS(call("{\"domain\":\"d\",\"room\":\"1\",\"nickName\":\"T\",\"uid\":\"1\"}"));
		assertEquals(500, doc().getLayoutParams().width);
	}

	@Test
	public void fullscreenAndBackByCallDoubleTapAndBackKey() throws Exception
	{
		join();
		gs.jsmethod_fullscreen(call("{}"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Full screen keeps the document and hides the video.
		assertEquals(View.INVISIBLE, video().getVisibility());
		gs.jsmethod_cancelFullscreen(call("{}"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, video().getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Leaving full screen restores the document's height of 240 from ROOM's drect.
		assertEquals(240, doc().getLayoutParams().height);

		// A double tap on the video enlarges the video and hides the document.
		long now = SystemClock.uptimeMillis();
		tap(video(), now);
		idle();
		tap(video(), now + 100);
		idle();
		assertEquals(View.INVISIBLE, doc().getVisibility());
		// Back, sent to the window, leaves full screen.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, doc().getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// A double tap on the document enlarges the document.
		now = SystemClock.uptimeMillis();
		tap(doc(), now);
		tap(doc(), now + 100);
		idle();
		assertEquals(View.INVISIBLE, video().getVisibility());
	}

	@Test
	public void dragMovesTheVideoWithTheFinger() throws Exception
	{
		// The video now starts at (0,100) and is 100x100, and the document at (0,0) is 100x50, so
		// the two do not overlap where the finger goes down.
		gs.jsmethod_playGS(call(ROOM.replace("\"y\":0,\"w\":320,\"h\":180", "\"y\":100,\"w\":100,\"h\":100")
				.replace("\"y\":180,\"w\":320,\"h\":240", "\"y\":0,\"w\":100,\"h\":50")));
		idle();
		View v = video();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 110, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 130, 0));
		// Offsets are measured from the down point: 0+(30-10)=20 and 100+(130-110)=120.
		assertEquals(20, v.getLeft());
		assertEquals(120, v.getTop());
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 35, 140, 0));
		// The second move still counts from the down point and not from the last move:
		// 0+(35-10)=25 and 100+(140-110)=130.
		assertEquals(25, v.getLeft());
		assertEquals(130, v.getTop());
	}

	@Test
	public void switchDVSwapsTheViewsAndATapOnTheDocumentSwitches() throws Exception
	{
		join();
		GSVideoView video = video();
		GSDocViewGx doc = doc();
		ViewGroup.LayoutParams v = video.getLayoutParams();
		ViewGroup.LayoutParams d = doc.getLayoutParams();
		gs.jsmethod_switchDV(call("{}"));
		// Index 2 follows system and onJoin.
		assertEquals("switchDV", page.get(2).getString("cmd"));
		assertTrue(page.get(2).getBoolean("isVideo"));
		// The swap exchanges the layout param objects themselves, not copies of them.
		assertSame(d, video.getLayoutParams());
		assertSame(v, doc.getLayoutParams());

		tap(doc, SystemClock.uptimeMillis());
		// Waiting 500 ms lets the double-tap timeout pass, so the GestureDetector confirms a
		// single tap, which switches the views back and reports isVideo false.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(4, page.size());
		assertFalse(page.get(3).getBoolean("isVideo"));
	}

	@Test
	public void switchDVWithoutSwitchFlagKeepsThePlaces() throws Exception
	{
		// There is no idle here, so the room is not joined; the checks rest only on switchFlag
		// being false.
		gs.jsmethod_playGS(call(ROOM.replace("\"switchFlag\":true", "\"switchFlag\":false")));
		ViewGroup.LayoutParams v = video().getLayoutParams();
		gs.jsmethod_switchDV(call("{}"));
		assertSame(v, video().getLayoutParams());
		// switchDV still reports isVideo true even though nothing moved.
		assertTrue(page.get(page.size() - 1).getBoolean("isVideo"));
	}

	@Test
	public void changeVisibleHidesAndShowsAView() throws Exception
	{
		join();
		// The type is matched without regard to case.
		gs.jsmethod_changeVisible(call("{\"type\":\"VIDEO\",\"isShow\":0}"));
		assertEquals(View.INVISIBLE, video().getVisibility());
		gs.jsmethod_changeVisible(call("{\"type\":\"doc\",\"isShow\":0}"));
		assertEquals(View.INVISIBLE, doc().getVisibility());
		// isShow 2 also shows the view, so showing is not tied to the value 1.
		gs.jsmethod_changeVisible(call("{\"type\":\"video\",\"isShow\":2}"));
		assertEquals(View.VISIBLE, video().getVisibility());
	}

	@Test
	public void setRectPlacesTheVideoOrTheDocument() throws Exception
	{
		join();
		// The type "myvideo" selects the video; rect x and y become the margins, and w and h the
		// size.
		gs.jsmethod_setRect(call("{\"type\":\"myvideo\",\"rect\":{\"x\":10,\"y\":20,\"w\":160,\"h\":90}}"));
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) video().getLayoutParams();
		assertEquals(10, p.leftMargin);
		assertEquals(20, p.topMargin);
		assertEquals(160, p.width);
		assertEquals(90, p.height);
		gs.jsmethod_setRect(call("{\"type\":\"doc\",\"rect\":{\"x\":1,\"y\":2,\"w\":3,\"h\":4}}"));
		assertEquals(3, doc().getLayoutParams().width);
		// Placing the document leaves the video's rect as it was.
		assertEquals(160, video().getLayoutParams().width);
	}

	@Test
	public void sendMsgChatsOnlyOnceJoined() throws Exception
	{
		gs.jsmethod_sendMsg(call("{\"chatId\":0,\"content\":\"early\"}"));
		gs.jsmethod_playGS(call(ROOM));
		gs.jsmethod_sendMsg(call("{\"chatId\":0,\"content\":\"before the answer\"}"));
		// Neither the send before playGS nor the one before the join answer produced a result.
		assertEquals("system", cmds());
		idle();
		gs.jsmethod_sendMsg(call("{\"chatId\":0,\"content\":\"hi all\",\"richtext\":\"<b>hi</b>\"}"));
		gs.jsmethod_sendMsg(call("{\"chatId\":9,\"content\":\"hi you\"}"));
		// chatId 0 is sent as a public message and 9 as a private one, and each yields one
		// sendmsg.
		assertEquals("system onJoin:10 sendmsg sendmsg", cmds());
		assertEquals("hi all", page.get(2).getString("content"));
		assertEquals("<b>hi</b>", page.get(2).getString("richtext"));
		assertEquals("Tom", page.get(3).getString("nickName"));
		// The private message reports the sender's own nickName from ROOM.
		assertEquals("1", page.get(3).getString("sendMsgStatus"));
	}

	@Test
	public void closeRemovesTheViewsStopsTheLogAndLeaves() throws Exception
	{
		join();
		gs.jsmethod_close(call("{}"));
		idle();
		assertEquals(0, activity.getWindowLayout().getChildCount());
		assertEquals(LogCatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// The stub Player's leave() calls onLeave(1) synchronously, and that call is reported as
		// code 30.
		assertEquals("system onJoin:10 onLeave:30", cmds());
		gs.jsmethod_sendMsg(call("{\"chatId\":0,\"content\":\"gone\"}"));
		// After close a send adds nothing: page still holds its three results.
		assertEquals(3, page.size());
		// Closed, playGS builds the room again.
		gs.jsmethod_playGS(call(ROOM));
		assertEquals(1, activity.getWindowLayout().getChildCount());
		// Closed while it joins, the player is released and joins nothing.
		gs.jsmethod_close(call("{}"));
		idle();
		assertEquals("system onJoin:10 onLeave:30 system", cmds());
	}

	@Test
	public void roomEventsReachThePage() throws Exception
	{
		join();
		page.clear();
		gs.onReconnecting();
		gs.onCaching(true);
		gs.onDocSwitch(3, "a.ppt");
		gs.onVideoBegin();
		gs.onVideoEnd();
		gs.onPublish(true);
		gs.onPageSize(3, 800, 600);
		gs.onSubject("maths");
		gs.onRosterTotal(12);
		gs.onPublicMsg(5, "hello");
		gs.onScreenStatus(true);
		UserInfo user = new UserInfo("Ann", 77);
		gs.onUserJoin(user);
		gs.onUserLeave(user);
		gs.onUserUpdate(user);
		ChatMsg msg = new ChatMsg();
		msg.setContent("hi");
		msg.setSender("Ann");
		// chatListener is a field of GS, reached here directly to play the chat server.
		gs.chatListener.onChatWithPublic(msg);
		gs.chatListener.onMute(true);
		gs.chatListener.onPublish(false);
		gs.chatListener.onReconnection();
		gs.chatListener.onRoomMute(true);
		// screenStatus, onChatPublish and onReconnection carry no code.
		assertEquals("onReconnecting:50 onCaching:58 onDocSwitch:51 onVideoBegin:52 onVideoEnd:53 onPublish:54"
				+ " onPageSize:55 onSubject:56 onRosterTotal:59 onPublicMsg:57 screenStatus didUserJoin:20"
				+ " didUserLeave:21 didUserUpdate:22 onChatWithPublic:60 onMute:62 onChatPublish onReconnection"
				+ " onRoomMute:63", cmds());
		// Index 2 is onDocSwitch: the docId and the name joined by "_"; index 6 is onPageSize,
		// giving "3_800_600".
		assertEquals("3_a.ppt", page.get(2).getString("msg"));
		assertEquals("3_800_600", page.get(6).getString("msg"));
		assertTrue(page.get(10).getBoolean("isDesktop"));
		assertEquals("Ann", page.get(11).getString("nickName"));
		// didUserJoin carries the user's name and chat id.
		assertEquals(77, page.get(11).getLong("chatId"));
		assertEquals("hi", page.get(14).getString("content"));
		// Index 15 is onMute.
		assertEquals("禁止聊天", page.get(15).getString("msg"));
	}

	@Test
	public void joinLeaveAndErrorCodes() throws Exception
	{
		join();
		page.clear();
		gs.onJoin(7);
		gs.onJoin(12);
		gs.onJoin(99);
		gs.onErr(-100);
		gs.onErr(-107);
		gs.onErr(5);
		gs.onErr(-1);
		gs.onLeave(3);
		gs.onLeave(4);
		gs.onLeave(5);
		gs.onLeave(9);
		// An unknown join or error result keeps the code of the event before it.
		assertEquals("onJoin:11 onJoin:15 onJoin:15 onErr:40 onErr:45 onErr:49 onErr:49 onLeave:32 onLeave:33 onLeave:34",
				cmds());
		// Index 2 is the unknown join result 99, whose message includes the raw value; index 6 is
		// the unknown error -1.
		assertEquals("加入返回错误99", page.get(2).getString("msg"));
		assertEquals("错误：errCode = -1", page.get(6).getString("msg"));
	}

	@Test
	public void aKickOutStopsTheLogService() throws Exception
	{
		join();
		gs.onLeave(2);
		idle();
		// Leave reason 2 is reported as code 31 and is the one that stops LogCatService.
		assertEquals("onLeave:31", cmds().substring(cmds().lastIndexOf(' ') + 1));
		Intent stopped = shadowOf(activity).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(LogCatService.class.getName(), stopped.getComponent().getClassName());
		gs.onLeave(3);
		idle();
		// A later leave with reason 3 stops no service, so only reason 2 is tied to the log
		// service.
		assertNull(shadowOf(activity).getNextStoppedService());
	}

	@Test
	public void exitShowsTheHomeScreen() throws Exception
	{
		gs.exit();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// exit() opens the home screen through an ACTION_MAIN/CATEGORY_HOME intent but does not
		// finish the activity.
		assertFalse(activity.isFinishing());
	}
}
