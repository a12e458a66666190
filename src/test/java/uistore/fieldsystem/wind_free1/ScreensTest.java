/*
 * Drives the settings screen and the banner screen against a running engine. The first test
 * changes each preference through its real widget, then checks the stored types (timeofday as an
 * int through HourPreference, the other lists as strings) and that the engine shows the new scene.
 * The second test sends the service's STATUS_CODE broadcast, finishes the page load, opens the
 * FreeVerBanner that was started, and calls JsObj's methods as the page would.
 */
package uistore.fieldsystem.wind_free1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class ScreensTest
{
	final MyFreeVerWebView app = (MyFreeVerWebView) RuntimeEnvironment.getApplication();

	@Test
	public void settingsScreenChangesWhatTheRunningWallpaperReads()
	{
		// The engine is running before the settings change, so its preference listener receives
		// every change.
		Wind.ActionEngine engine = (Wind.ActionEngine) WindStart.start(new WindStart.BitmapHolder(64, 64));
		WindSettings settings = Robolectric.buildActivity(WindSettings.class).setup().get();
		((CheckBoxPreference) settings.findPreference("checkbox_key")).setChecked(false);
		((ListPreference) settings.findPreference("timeofday")).setValue("22");
		((CheckBoxPreference) settings.findPreference("checkbox_c2_key")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("checkbox_c2_key2")).setChecked(false);
		((ListPreference) settings.findPreference("preference_c2_key3")).setValue("20");
		((ListPreference) settings.findPreference("preference_key2")).setValue("10");
		// This lets the posted work and at least one frame run.
		WindStart.run(100);
		SharedPreferences prefs = app.getSharedPreferences(Wind.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// HourPreference stores timeofday as an int, while the ordinary ListPreference below keeps
		// a string.
		assertEquals(22, prefs.getInt("timeofday", 0));
		assertEquals("20", prefs.getString("preference_c2_key3", ""));
		assertFalse(prefs.getBoolean("checkbox_c2_key2", true));
		// With the clock setting off and hour 22 the moon shows, and checkbox_c2_key off hides
		// propeller0.
		assertTrue(engine.myMoon.visible && !engine.myPropeller0.visible);
	}

	@Test
	public void bannerOpensOverTheLoadedPageAndActsOnItsButtons()
	{
		WindStart.start(new WindStart.BitmapHolder(64, 64));
		// This is the broadcast the check service sends after an HTTP 200.
		app.sendBroadcast(new Intent(app.getPackageName() + ".STATUS_CODE"));
		WindStart.run(100);
		// Finishing the page load is what makes Wind start FreeVerBanner.
		shadowOf(app.wv).getWebViewClient().onPageFinished(app.wv, "");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FreeVerBanner.class.getName(), started.getComponent().getClassName());
		FreeVerBanner banner = Robolectric.buildActivity(FreeVerBanner.class, started).setup().get();
		// The banner's content is the same WebView object that the application holds.
		assertSame(app.wv, ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0));
		Wind.ActionEngine.JsObj page = (Wind.ActionEngine.JsObj) shadowOf(app.wv).getJavascriptInterface("JsObject");
		// a device's WebView hands the page only the methods that carry the mark
		for (Method call : Wind.ActionEngine.JsObj.class.getDeclaredMethods())
			assertTrue(call.getName(), call.isAnnotationPresent(JavascriptInterface.class));
		// Each call goes out as a package-prefixed broadcast that FreeVerBanner's receiver handles
		// once the looper runs.
		page.BillingOpen("subscriptions001");
		WindStart.run(100);
		// With no store available, the subscription check's second log entry reports the item as
		// unpaid.
		assertEquals("no store: unpaid", ShadowLog.getLogsForTag("CheckSubscriptionsStatus").get(1).msg);
		page.SettingOpen();
		WindStart.run(100);
		assertEquals(WindSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		page.ActivityClose();
		WindStart.run(100);
		// The close broadcast both finishes the banner and clears the held WebView.
		assertTrue(banner.isFinishing() && app.wv == null);
	}
}
