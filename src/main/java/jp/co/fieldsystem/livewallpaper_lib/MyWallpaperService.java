/*
 * Runs a live-wallpaper engine that draws a tree of MyContent layers onto the wallpaper surface
 * and passes lifecycle, touch, offset and preference events to abstract hooks that a subclass
 * fills in. onCreate opens the preferences named by prefName, calls startAction and then
 * prefChangeAction(null), and only then listens for changes; onSurfaceChanged stores the holder
 * and size and calls reStartAction. While the engine is visible, frame runs on the main looper: it
 * calls roopAction, clears to bgColor, maps the fixed scene size onto the surface and draws each
 * top-level content shifted by its share of the pan. Touches are mapped back into scene units with
 * the same centring and scale, and the trial helpers keep the first-start time in a preferences
 * file of their own.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/** A live wallpaper whose engine draws a scene of MyContents, a frame every 40 ms while visible. */
public abstract class MyWallpaperService extends WallpaperService
{
	/**
	 * This is the delay from the end of one frame to the next post, so a frame really takes 40 ms
	 * plus the drawing time.
	 */
	private static final long FRAME_MS = 40;
	/**
	 * 2*24*60*60 = 172,800 still fits an int, and the final 1000L makes the product a long:
	 * 172,800,000 ms.
	 */
	private static final long TRIAL_MS = 2 * 24 * 60 * 60 * 1000L;

	public static class MyCommon
	{
		/** The battery level in percent, while the engine uses sensors. */
		public int batteryValue;
	}

	/**
	 * root's children, held in insertion order, are the top-level layers; frame draws them in that
	 * order, so a layer set later is drawn over the earlier ones.
	 */
	public abstract class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		public Context myContext;
		public MyCommon myCommon = new MyCommon();
		private final MyContent root;
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * The Runnable is kept in one field so that removeCallbacks cancels the very instance that
		 * was posted; a new lambda on each post would never match.
		 */
		private final Runnable frame = this::frame;
		/**
		 * One matrix is reused for every layer on every frame; this works because MyContent.draw
		 * copies the parent into its own matrix.
		 */
		private final Matrix layer = new Matrix();
		private SharedPreferences prefs;
		private SurfaceHolder holder;
		private boolean visible;
		private long startTime;
		private int width, height, bgColor;
		/**
		 * These start at 1 so that scale() never divides by zero before setViewSize is called.
		 */
		private int viewW = 1, viewH = 1;
		/**
		 * An xOffset of 0.5 gives a pan of zero, which centres the scene until the home screen
		 * reports offsets.
		 */
		private float viewY = 0.5f, previewX = 0.5f, xOffset = 0.5f, yOffset;

		private final BroadcastReceiver battery = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent i)
			{
				// Level times 100 over scale gives a percent: level 48 with scale 50 gives 96. A
				// missing level gives 0, a missing scale counts as 100, and a scale of 0 is raised
				// to 1.
				myCommon.batteryValue = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
						/ Math.max(1, i.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
			}
		};

		public MyEngine(Context context)
		{
			myContext = context;
			root = new MyContent(context.getResources());
		}

		public abstract void startAction();

		public abstract void reStartAction(int width, int height);

		/**
		 * Called at the start of every frame, before drawing, so any change it makes to the
		 * contents shows in that same frame.
		 */
		public abstract void roopAction(long startTime, long uptime, float xOffset, float yOffset);

		/**
		 * x and y arrive in scene units, converted by onTouchEvent.
		 */
		public abstract void touchAction(int action, int x, int y);

		public abstract String prefName();

		/**
		 * A key of null marks the initial pass from onCreate, which must apply every setting.
		 */
		public abstract void prefChangeAction(String key);

		public abstract void trialFunc();

		/**
		 * Both onCreate and onDestroy read this, so an override must answer the same both times;
		 * otherwise unregisterReceiver throws or the receiver stays registered.
		 */
		public boolean isSensorUsing()
		{
			return false;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// The preferences are opened before any hook runs, so startAction can already read and
			// save data.
			prefs = myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
			if (isSensorUsing()) registerReceiver(battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			startTime = SystemClock.uptimeMillis();
			startAction();
			// This runs after startAction so the contents exist when the settings are applied to
			// them.
			prefChangeAction(null);
			// The listener is registered only after the initial pass, so change callbacks reach an
			// engine that is fully set up.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			prefChangeAction(key);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
		{
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			// frame returns early until this holder has been set.
			holder = surfaceHolder;
			this.width = width;
			this.height = height;
			reStartAction(width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// Removing before posting keeps only one chain of frames, however often visibility is
			// set to true.
			this.visible = visible;
			handler.removeCallbacks(frame);
			if (visible) handler.post(frame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
		{
			// In a preview the home-screen offset is replaced by previewX, so the preview shows
			// the part of the scene that setPreviewX chose.
			this.xOffset = isPreview() ? previewX : xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			float scale = scale();
			// This undoes the frame's centring and scale, but not the layers' pan. With a 540x960
			// surface and viewW 1024 the scale is 0.9375, so a touch at x 270 maps to 0 / 0.9375 +
			// 512 = 512.
			touchAction(event.getAction(), (int) ((event.getX() - width * 0.5f) / scale + viewW * 0.5f),
					(int) ((event.getY() - height * viewY) / scale + viewH * viewY));
		}

		@Override
		public void onDestroy()
		{
			visible = false;
			handler.removeCallbacks(frame);
			// This mirrors onCreate's registrations, in reverse.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			if (isSensorUsing()) unregisterReceiver(battery);
			super.onDestroy();
		}

		private float scale()
		{
			// The scene's width is fitted to the surface's longer side. For a 540x960 surface and
			// viewW 1024 the scale is 0.9375, so 540 / 0.9375 = 576 scene units are visible
			// across.
			return Math.max(width, height) / (float) viewW;
		}

		private void frame()
		{
			// Returning without reposting ends the chain, so a frame that comes before the first
			// onSurfaceChanged stops drawing until visibility is set again.
			if (!visible || holder == null) return;
			long now = SystemClock.uptimeMillis();
			roopAction(startTime, now, xOffset, yOffset);
			Canvas canvas = holder.lockCanvas();
			if (canvas != null)
			{
				try
				{
					// The colour fills the whole surface before the transform, so any margin
					// outside the scene shows bgColor.
					canvas.drawColor(bgColor);
					float scale = scale();
					// These three steps place the scene point (viewW/2, viewH*viewY) at the
					// surface point (width/2, height*viewY).
					canvas.translate(width * 0.5f, height * viewY);
					canvas.scale(scale, scale);
					canvas.translate(-viewW * 0.5f, -viewH * viewY);
					// The nearest layer pans the scene's whole width past the screen: its left edge at offset 0, its right at 1.
					float pan = (0.5f - xOffset) * (viewW - width / scale);
					for (MyContent content : root.children.values())
					{
						// pan is scaled by moveTypeX: 1 follows fully, 0.5 moves half as far, 0
						// stays still. With a 540x960 surface, xOffset 0 and viewW 1024 the pan is
						// 0.5 * (1024 - 576) = 224, so a layer with moveTypeX 0.5 moves by 112.
						layer.setTranslate(pan * content.moveTypeX, 0);
						// Top-level layers start at full alpha and with no filter; each child
						// multiplies its alpha into this.
						content.draw(canvas, layer, now, 255, null);
					}
				}
				finally
				{
					// The canvas is posted even if drawing throws; the exception still skips the
					// postDelayed below, which ends the chain.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// The next frame is posted only after this one has finished drawing.
			handler.postDelayed(frame, FRAME_MS);
		}

		public void unsetAll()
		{
			root.children.clear();
		}

		public void set(String name)
		{
			root.set(name);
		}

		public MyContent get(String name)
		{
			return root.get(name);
		}

		/** The x offset that the scene shows in a preview, where the home screen gives none. */
		public void setPreviewX(float x)
		{
			previewX = x;
			// xOffset is also set at once, so the next frame uses the new value without waiting
			// for onOffsetsChanged.
			xOffset = x;
		}

		/**
		 * The scene is width x height, drawn scaled by max(surface width, height) / width;
		 * y is the share of its height that stands at the surface's middle (0.5: about its centre).
		 */
		public void setViewSize(int width, int height, float y)
		{
			// viewW must not be zero, because scale() divides by it.
			viewW = width;
			viewH = height;
			viewY = y;
		}

		public void setBgColor(int color)
		{
			bgColor = color;
		}

		public boolean isTouch(String name, int x, int y)
		{
			MyContent content = get(name);
			// Only top-level names are looked up here; contains tests the point against the matrix
			// the content used in its last draw, pan included.
			return content != null && content.contains(x, y);
		}

		public int getOrientation()
		{
			return myContext.getResources().getConfiguration().orientation;
		}

		public boolean readBooleanData(String key)
		{
			// A missing key gives false, 0 or "" in these readers.
			return prefs.getBoolean(key, false);
		}

		public int readIntData(String key)
		{
			return prefs.getInt(key, 0);
		}

		public String readStringData(String key)
		{
			return prefs.getString(key, "");
		}

		public void saveBooleanData(String key, boolean value)
		{
			// apply changes the values in memory at once and notifies listeners, this engine among
			// them, so a save made from a hook comes back through prefChangeAction with that key.
			prefs.edit().putBoolean(key, value).apply();
		}

		public void saveIntData(String key, int value)
		{
			prefs.edit().putInt(key, value).apply();
		}

		public void saveStringData(String key, String value)
		{
			prefs.edit().putString(key, value).apply();
		}

		public void allDeletePrefData()
		{
			prefs.edit().clear().apply();
		}

		private SharedPreferences trialPrefs()
		{
			// The trial record sits in a separate file, so allDeletePrefData leaves the
			// first-start time in place.
			return myContext.getSharedPreferences(prefName() + ".trial", Context.MODE_PRIVATE);
		}

		/** Records the first start, once. */
		public void setTrial()
		{
			// contains makes this a write-once; the wall clock is used rather than uptime, so the
			// time still counts after a reboot.
			if (!trialPrefs().contains("start")) trialPrefs().edit().putLong("start", System.currentTimeMillis()).apply();
		}

		/** Calls trialFunc once the two days' trial from the first start have run out. */
		public void trial()
		{
			// A missing record defaults to now, which gives a difference of 0, so trialFunc is not
			// called before setTrial has run. A start 3 days back gives 259,200,000 ms, which is
			// at least 172,800,000, so trialFunc is called.
			long start = trialPrefs().getLong("start", System.currentTimeMillis());
			if (System.currentTimeMillis() - start >= TRIAL_MS) trialFunc();
		}

		public void setTaskBarMessage(int icon, String appName, String title, String text, String url)
		{
			NotificationManager manager = myContext.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel("trial", appName, NotificationManager.IMPORTANCE_DEFAULT));
			// FLAG_ACTIVITY_NEW_TASK is set because myContext is not an activity.
			PendingIntent open = PendingIntent.getActivity(myContext, 0,
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
			// The fixed id 1 makes each call replace the previous notification, and setAutoCancel
			// removes it once tapped.
			manager.notify(1, new Notification.Builder(myContext, "trial").setSmallIcon(icon).setContentTitle(title)
					.setContentText(text).setContentIntent(open).setAutoCancel(true).build());
		}
	}
}
