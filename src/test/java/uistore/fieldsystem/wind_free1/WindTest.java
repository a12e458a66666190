/*
 * Tests the Wind wallpaper from end to end on a bitmap surface: the scene by hour, the animations,
 * the battery and setting speeds, touch, panning, first-start defaults, the trial and cleanup on
 * destroy. start writes a full set of preferences with reset already true, so the first-start
 * defaults leave the test's values alone, then starts the engine and lets frames run. pixel turns
 * scene coordinates into bitmap pixels at half scale.
 */
package uistore.fieldsystem.wind_free1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uistore.fieldsystem.wind_free1.WindStart.run;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.MotionEvent;

import java.util.Calendar;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class WindTest
{
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences(Wind.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	/**
	 * A 512-pixel side over a scene 1024 wide gives a scale of 0.5, and at xOffset 0.5 the pan is
	 * zero, so a scene point lands at half its coordinates.
	 */
	WindStart.BitmapHolder holder = new WindStart.BitmapHolder(512, 512); // the whole scene at half size

	/** Starts the wallpaper at a fixed hour (-1: by the clock), after its first start. */
	Wind.ActionEngine start(int hour)
	{
		// An hour below 0 turns on checkbox_key, the clock setting. commit writes at once, so the
		// engine reads these values when it starts.
		prefs.edit().putBoolean("reset", true).putBoolean("checkbox_key", hour < 0).putInt("timeofday", hour)
				.putBoolean("checkbox_c2_key", true).putBoolean("checkbox_c2_key2", true)
				.putString("preference_key2", "1").putString("preference_c2_key3", "6").commit();
		Wind.ActionEngine engine = (Wind.ActionEngine) WindStart.start(holder);
		run(100);
		return engine;
	}

	int pixel(float sceneX, float sceneY)
	{
		// Halving maps scene units to pixels at the 0.5 scale of the 512x512 surface.
		return holder.bitmap.getPixel((int) (sceneX / 2), (int) (sceneY / 2));
	}

	@Test
	public void sceneFollowsTheHour()
	{
		Wind.ActionEngine engine = start(22);
		assertTrue(engine.myMoon.visible && engine.myStar[0].visible && !engine.myCow.visible);
		assertTrue(engine.isTouch("moon", 140, 120)); // at 22 o'clock's place
		// The expected value is the drawn pixel's exact ARGB int.
		assertEquals(-15124681, pixel(500, 590)); // the night sky's foot, below the stars
		// The change reaches the engine through its listener, and run lets a frame show it.
		prefs.edit().putInt("timeofday", 16).commit();
		run(100);
		assertTrue(!engine.myMoon.visible && !engine.myStar[0].visible && engine.myCow.visible);
		assertEquals(0xff5b9527, pixel(900, 1000)); // noon's turf (70c848) in the 16 o'clock tint
		prefs.edit().putBoolean("checkbox_key", true).commit();
		run(100);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The expected moon is worked out from the device's own hour: shown from 20 through 4.
		assertEquals(hour > 19 || hour < 5, engine.myMoon.visible);
	}

	@Test
	public void cloudsPropellersStarsAndCowMove()
	{
		Wind.ActionEngine engine = start(22);
		prefs.edit().putString("preference_key2", "10").commit(); // the fastest clouds: 15-35 s across
		run(100);
		MyContent cloud = engine.myCloud[1], prop = engine.get("propeller0").get("prop");
		float x = cloud.nowX, degrees = prop.nowDegrees;
		boolean twinkled = false, restarted = false, played = false, looped = false;
		// 400 steps of 100 ms make 40 s, longer than the slowest 35 s crossing, so the cloud must
		// restart and nowX must drop.
		for (int i = 0; i < 400; i++)
		{
			run(100);
			twinkled |= engine.myStar[0].nowAlpha >= 200; // from 100-199
			played |= engine.myCow.nowImage == 3;
			// looped counts only a return to frame 0 after frame 3 has been seen.
			looped |= played && engine.myCow.nowImage == 0;
			restarted |= cloud.nowX < x;
			x = cloud.nowX;
		}
		assertTrue(twinkled && restarted && looped && prop.nowDegrees != degrees);
	}

	/** Degrees a frame, the more of two tries: the battery's 5-second check by the wall clock may restart a turn in one. */
	float turn(MyContent prop)
	{
		float most = 0;
		for (int i = 0; i < 2; i++)
		{
			run(100);
			float degrees = prop.nowDegrees;
			run(40);
			// Adding 360 before % keeps a wrap positive: from 350 to 10 degrees gives (10 - 350 +
			// 360) % 360 = 20.
			most = Math.max(most, (prop.nowDegrees - degrees + 360) % 360);
		}
		return most;
	}

	@Test
	public void propellersFollowBatteryOrSettingAndCloudsTheirSetting()
	{
		Wind.ActionEngine engine = start(12);
		MyContent prop = engine.get("propeller1").get("prop"), cloud = engine.myCloud[2];
		// Level 96 over scale 100 sets batteryValue to 96 in the engine's receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 96)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		prefs.edit().putString("preference_c2_key3", "3").commit();
		// A turn in 800 ms is 360 / 20 = 18 degrees per 40 ms frame, and one in 500 ms is 28.8, so
		// both exceed 15.
		assertTrue(turn(prop) > 15); // full battery: a turn in 500-800 ms
		prefs.edit().putBoolean("checkbox_c2_key2", false).commit();
		// A turn in 2000 to 2300 ms gives 7.2 down to about 6.3 degrees per frame, below 8.
		assertTrue(turn(prop) < 8); // setting 3: a turn in 2000-2300 ms
		float x = cloud.nowX;
		run(1000);
		assertTrue(cloud.nowX - x < 20); // cloud setting 1: 75-95 s across
		prefs.edit().putString("preference_key2", "10").putBoolean("checkbox_c2_key", false).commit();
		run(100);
		x = cloud.nowX;
		run(1000); // restarted: 15-35 s across
		// The cloud restarts at the new speed, and turning checkbox_c2_key off hides propeller0.
		assertTrue(cloud.nowX - x > 30 && !engine.myPropeller0.visible);
	}

	@Test
	public void touchOnTheCowRestartsItsFrames()
	{
		Wind.ActionEngine engine = start(12);
		run(300); // the cow's last frame, shown for 2 s
		MyContent cow = engine.myCow;
		// Touch positions are halved to surface pixels; 50 scene units above nowY lies outside the
		// cow's image, so the frame stays 3, while 50 below hits it and restarts at 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (cow.nowX + 75) / 2, (cow.nowY - 50) / 2, 0));
		assertEquals(3, cow.nowImage);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (cow.nowX + 75) / 2, (cow.nowY + 50) / 2, 0));
		assertEquals(0, cow.nowImage);
	}

	@Test
	public void offsetPansTheLayersAndBothOrientationsFill()
	{
		// At 540x960 the scale is 960 / 1024 = 0.9375, so 540 / 0.9375 = 576 scene units are
		// visible.
		holder = new WindStart.BitmapHolder(540, 960); // 576 of the scene's 1024 across
		Wind.ActionEngine engine = start(12);
		// Offset 0 gives a pan of 0.5 * (1024 - 576) = 224.
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		run(100); // the nearest layer pans by 224, bg1 by half that
		// bg0 moves further than bg1, so the point falls on bg0 and not on bg1.
		assertTrue(engine.isTouch("bg0", 1200, 900) && !engine.isTouch("bg1", 1200, 900));
		assertEquals(0xff50b050, holder.bitmap.getPixel(0, 959)); // noon's near hills at the bottom
		// The preview flag is on only during this call, so the offset is replaced by previewX and
		// the pan returns.
		ShadowEngine.preview = true;
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		ShadowEngine.preview = false;
		run(100);
		assertFalse(engine.isTouch("bg0", 1200, 900));
		// Landscape changes the configuration that the next engine starts with.
		RuntimeEnvironment.setQualifiers("+land");
		holder = new WindStart.BitmapHolder(960, 540);
		// At 960x540 the scale is again 960 / 1024, so the bottom row, 539, must still be covered.
		start(12);
		assertEquals(0xff50b050, holder.bitmap.getPixel(0, 539));
	}

	@Test
	public void firstStartWritesTheDefaultsAndLaterStartsKeepTheUsersValues()
	{
		// Robolectric resets the preferences between tests, so this is a true first start and the
		// defaults are written.
		WindStart.start(holder);
		assertTrue(prefs.getBoolean("reset", false) && prefs.getBoolean("checkbox_c2_key2", false));
		assertEquals("6", prefs.getString("preference_c2_key3", null));
		prefs.edit().putInt("timeofday", 5).commit();
		// The second start finds reset already set and keeps the user's 5.
		WindStart.start(holder);
		assertEquals(5, prefs.getInt("timeofday", 0));
	}

	/** Starts the wallpaper at the user's hour 5, started first the given days ago. */
	void startDaysAfterTheFirst(int days)
	{
		// The first-start record is written straight into the .trial file, and setTrial never
		// overwrites an existing record.
		app.getSharedPreferences(Wind.SHARED_PREFS_NAME + ".trial", Context.MODE_PRIVATE).edit()
				.putLong("start", System.currentTimeMillis() - days * 86400000L).commit();
		start(5);
	}

	@Test
	public void trialEndsAfterTwoDaysUnlessSubscribed()
	{
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		startDaysAfterTheFirst(1);
		assertEquals(0, shadowOf(notifications).size());
		startDaysAfterTheFirst(3);
		// Three days is past the two-day trial, so the engine posts the notification, sets
		// timeofday back to 12 and starts the banner check.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(12, prefs.getInt("timeofday", 0));
		assertEquals(MyHTTPCheckIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		notifications.cancelAll();
		// With the subscription marked as paid, the trial has no effect and the user's hour stays.
		app.getSharedPreferences(BillingPreferencesEdit.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("subscriptions001", true).commit();
		startDaysAfterTheFirst(3);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(5, prefs.getInt("timeofday", 0));
	}

	@Test
	public void destroyStopsFramesAnalyticsAndReceivers()
	{
		Wind.ActionEngine engine = start(12);
		// The count is taken before destroy so that the two receivers the engine removes can be
		// checked.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		engine.onDestroy();
		float x = engine.myCloud[0].nowX;
		run(1000);
		// No frames run after destroy, so the cloud does not move.
		assertEquals(x, engine.myCloud[0].nowX, 0);
		assertEquals(receivers - 2, shadowOf(app).getRegisteredReceivers().size());
		// The third entry under that log tag must be the stop record.
		assertEquals("stop", ShadowLog.getLogsForTag("MyAnalytics").get(2).msg);
	}
}
