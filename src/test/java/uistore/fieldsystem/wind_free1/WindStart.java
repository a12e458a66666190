/*
 * Builds the wallpaper through Robolectric the way the system does, and its test runs it for a
 * while and saves the picture. BitmapHolder hands the engine a SurfaceHolder whose canvas draws
 * into a Bitmap, so tests can read pixels back. start calls onCreateEngine, onCreate,
 * onSurfaceChanged and onVisibilityChanged(true) in the order a device uses, and run advances the
 * paused main looper, which runs the engine's posted frames.
 */
package uistore.fieldsystem.wind_free1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the wallpaper as Android does, on a surface of -Dwidth x -Dheight (1080 x 1920), lets it run
 * -Dseconds (3) and saves the screen as target/wind.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class WindStart
{
	/** A surface over a Bitmap. */
	public static class BitmapHolder implements SurfaceHolder
	{
		/**
		 * The bitmap is public so that tests can read the drawn pixels.
		 */
		public final Bitmap bitmap;

		public BitmapHolder(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		/**
		 * Each lock returns a new canvas over the same bitmap, so every frame draws onto the same
		 * pixels; unlocking does nothing because there is nothing to post.
		 */
		public Canvas lockCanvas() { return new Canvas(bitmap); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * No Surface is returned; the engine draws only through lockCanvas and
		 * unlockCanvasAndPost.
		 */
		public Surface getSurface() { return null; }
		public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	}

	/** Creates the service and its engine, gives it the surface and makes it visible. */
	public static WallpaperService.Engine start(BitmapHolder holder)
	{
		WallpaperService.Engine engine = Robolectric.buildService(Wind.class).create().get().onCreateEngine();
		engine.onCreate(holder);
		// The surface size is taken from the bitmap, so the engine's width and height match its
		// pixels.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.bitmap.getWidth(), holder.bitmap.getHeight());
		// This posts the first frame, but nothing is drawn until run advances the looper.
		engine.onVisibilityChanged(true);
		return engine;
	}

	public static void run(long ms)
	{
		// idleFor advances the shadow clock and runs every task that falls due;
		// SystemClock.uptimeMillis follows that clock, so 100 ms lets two or three 40 ms frames
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void start() throws Exception
	{
		// Integer.getInteger reads the -Dwidth and -Dheight system properties, with the defaults
		// given.
		BitmapHolder holder = new BitmapHolder(Integer.getInteger("width", 1080), Integer.getInteger("height", 1920));
		start(holder);
		run(Integer.getInteger("seconds", 3) * 1000L);
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/wind.png"))
		{
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
