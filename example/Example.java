/*
 * Runs a scripted session against the page's modules under Robolectric. The host activity is built
 * first, then the module.json asset maps each module name to a class name. Each line of the calls
 * file is echoed and then becomes a device action or a module method call, after which the main
 * looper is settled. Modules are created on first use and kept in a map, and every callback result
 * is printed. `front` is the activity that receives touches, clicks and back; settle() moves it to
 * each in-package activity that gets started, and back to host once that activity finishes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: reads module.json, opens the page's activity, creates the modules and runs
 * the calls file named by -Dcalls, printing what the page and the device would see. Lines:
 * "Module.method {json}", "wait ms", "media path durationMs [atMs]" (a video the device can play,
 * buffering where it starts, at 0 or atMs), "touch x y", "click idName" and "back" (the user).
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Module name to class name, taken from each {name, class} entry of module.json.
	 */
	private final Map<String, String> classes = new HashMap<>();
	/**
	 * One instance per module name, created on the first call that names it and reused by later
	 * calls.
	 */
	private final Map<String, Object> modules = new HashMap<>();
	private UZAppActivity host;
	/**
	 * Receives touch, click and back lines; it starts as host and is switched by settle().
	 */
	private Activity front;

	@Test
	public void run() throws Exception
	{
		// setup() takes the activity through create, start and resume, so its window and decor
		// view exist before any line runs.
		host = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		front = host;
		InputStream in = app.getAssets().open("uzmap/module.json");
		JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++)
			classes.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("class"));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			line = line.trim();
			// Blank lines and lines starting with # are skipped without being echoed.
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			// The limit of 2 keeps spaces inside the JSON argument, e.g. `KX.open {"a": 1}` gives
			// "KX.open" and `{"a": 1}`.
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			if (w[0].equals("wait"))
				idle(Long.parseLong(arg));
			else if (w[0].equals("media"))
			{
				String[] a = arg.split("\\s+");
				// Duration from the second word and no preparation delay, e.g. "media v.mp4 20000
				// 8000" is a 20 s video.
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(a[1]), 0);
				// A 500 ms stall at atMs, or at 0 when the third number is absent.
				info.scheduleBufferUnderrunAtOffset(a.length > 2 ? Integer.parseInt(a[2]) : 0, 500);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a[0]), info);
			}
			else if (w[0].equals("touch"))
			{
				String[] a = arg.split("\\s+");
				// Down then up at the same point makes a tap.
				touch(MotionEvent.ACTION_DOWN, a);
				touch(MotionEvent.ACTION_UP, a);
			}
			else if (w[0].equals("click"))
				front.findViewById(UZResourcesIDFinder.getResIdID(arg)).performClick();
			else if (w[0].equals("back"))
			{
				View focus = front.getWindow().getDecorView();
				focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			else
				call(w[0], arg.isEmpty() ? "{}" : arg);
			// Settling after every line runs posted work and starts requested activities before
			// the next line acts on front.
			idle(0);
		}
	}

	/**
	 * Splits "Module.method" at the first dot, e.g. "KX.open" gives the module "KX" and the method
	 * "jsmethod_open", which takes a UZModuleContext.
	 */
	private void call(String target, String json) throws Exception
	{
		final String name = target.substring(0, target.indexOf('.'));
		Object module = modules.get(name);
		if (module == null)
		{
			// api.require(name): the page's first use of a module creates it.
			module = Class.forName(classes.get(name)).getConstructor(UZWebView.class).newInstance(new UZWebView(host));
			modules.put(name, module);
		}
		UZModuleContext mc = new UZModuleContext(json, host, new UZModuleContext.Callback()
		{
			@Override
			public void onResult(JSONObject ret, boolean delete)
			{
				// Every result is printed under the module's name, whatever the delete flag says.
				System.out.println("  callback " + name + ": " + ret);
			}
		});
		// Exceptions thrown by the module method arrive wrapped in an InvocationTargetException.
		module.getClass().getMethod("jsmethod_" + target.substring(name.length() + 1), UZModuleContext.class)
				.invoke(module, mc);
	}

	private void touch(int action, String[] xy)
	{
		// Down time and event time are both the device clock's current time.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		front.getWindow().getDecorView().dispatchTouchEvent(e);
	}

	/**
	 * Lets time pass, on the device's clock and the real one (KXModule's poller sleeps for real),
	 * starting each activity and service that was asked for as Android would.
	 */
	private void idle(long ms) throws Exception
	{
		settle();
		// Time moves in 100 ms steps, so a wait is rounded up, e.g. 250 takes three steps (300
		// ms); 0 only settles.
		for (long t = 0; t < ms; t += 100)
		{
			// Real time passes before device time, so a thread that sleeps for real keeps pace
			// with the looper.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
	}

	@SuppressWarnings("unchecked")
	private void settle() throws Exception
	{
		// Pending main-thread work runs first, so any startActivity it makes is already recorded
		// when the loop reads the queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
		{
			System.out.println("  activity started: " + intent);
			// Only this app's activities are built; others are only printed.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
			{
				// Building with the intent lets the new activity read its extras from getIntent().
				front = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
						.setup().get();
				// Work the new activity posts runs now, and any activity it starts is picked up by
				// the next turn of the loop.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// Services are only reported, never created.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			System.out.println("  service started: " + intent.getComponent().getShortClassName());
		while ((intent = shadowOf(app).getNextStoppedService()) != null)
			System.out.println("  service stopped: " + intent.getComponent().getShortClassName());
		// When the front activity is finishing, input goes back to host.
		if (front != host && front.isFinishing())
		{
			System.out.println("  activity finished: " + front.getClass().getSimpleName());
			front = host;
		}
	}
}
