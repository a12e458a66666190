package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A named piece of the scene: images, animation steps and child contents drawn inside it. */
public class MyContent
{
	public float nowX;
	public float nowY;
	public float nowScaleX = 1;
	public float nowScaleY = 1;
	public float nowDegrees;
	public int nowAlpha = 255;
	public int nowImage;
	public boolean visible = true;

	final LinkedHashMap<String, MyContent> children = new LinkedHashMap<>();
	float moveTypeX = 1;
	private final Resources res;
	private final ArrayList<Bitmap> images = new ArrayList<>();
	private final ArrayList<Long> imageTimes = new ArrayList<>();
	private final ArrayList<MyAnim> anims = new ArrayList<>();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ColorFilter colorFilter;
	private float baseX = Float.NaN;
	private float baseY;
	private boolean imagePlaying, imageLoop, animPlaying, animLoop;
	private long imageStart, animStart;
	private float startAlpha, startDegrees, startX, startY;

	/** One animation step: over its time it moves to the targets it was given, and holds the others. */
	public static class MyAnim
	{
		final long time;
		float alpha = Float.NaN, degrees = Float.NaN, x = Float.NaN, y = Float.NaN;

		MyAnim(long time) { this.time = time; }

		public void toAlpha(int alpha) { this.alpha = alpha; }

		public void toRotate(float degrees) { this.degrees = degrees; }

		public void toMove(float x, float y) { this.x = x; this.y = y; }
	}

	public MyContent(Resources res)
	{
		this.res = res;
	}

	public void set(String name)
	{
		children.put(name, new MyContent(res));
	}

	public MyContent get(String name)
	{
		return children.get(name);
	}

	/** f: the share of the nearest layer's pan with the home-screen offset that this content moves by. */
	public void setMoveTypeX(float f)
	{
		moveTypeX = f;
	}

	public void setBasePoint(float x, float y)
	{
		baseX = x;
		baseY = y;
	}

	public void addImage(int resId)
	{
		addImage(resId, 0);
	}

	public void addImage(int resId, long time)
	{
		images.add(BitmapFactory.decodeResource(res, resId));
		imageTimes.add(time);
	}

	/** Keeps a copy of the bitmap, so the caller may recycle it; id names it for the caller. */
	public void addImage(Bitmap bitmap, int id)
	{
		images.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		imageTimes.add(0L);
	}

	public void removeImage(int i)
	{
		if (i < images.size())
		{
			images.remove(i);
			imageTimes.remove(i);
		}
	}

	public void removeAllImage()
	{
		images.clear();
		imageTimes.clear();
		nowImage = 0;
	}

	public int getWidth()
	{
		return images.isEmpty() ? 0 : image().getWidth();
	}

	public void setColorFilter(int color)
	{
		colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	public void removeColorFilter()
	{
		colorFilter = null;
	}

	/** Plays the frames from the one shown, each for its time. */
	public void startImage(boolean loop)
	{
		imagePlaying = true;
		imageLoop = loop;
		imageStart = SystemClock.uptimeMillis();
	}

	public void stopImage()
	{
		imagePlaying = false;
	}

	public MyAnim addAnim(long time)
	{
		MyAnim anim = new MyAnim(time);
		anims.add(anim);
		return anim;
	}

	public MyAnim getAnim(int i)
	{
		return anims.get(i);
	}

	public void removeAnim()
	{
		anims.clear();
	}

	/** Plays the steps one after another from the present values, and from them again while looping. */
	public void startAnim(boolean loop)
	{
		animPlaying = true;
		animLoop = loop;
		animStart = SystemClock.uptimeMillis();
		startAlpha = nowAlpha;
		startDegrees = nowDegrees;
		startX = nowX;
		startY = nowY;
	}

	public void stopAnim()
	{
		animPlaying = false;
	}

	/** Whether the scene point (x, y) falls on the image as it was last drawn. */
	boolean contains(float x, float y)
	{
		Matrix inverse = new Matrix();
		float[] p = {x, y};
		if (!visible || images.isEmpty() || !matrix.invert(inverse)) return false;
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] < getWidth() && p[1] < image().getHeight();
	}

	/** Draws this content and its children inside parent, a matrix from the scene. */
	void draw(Canvas canvas, Matrix parent, long now, int parentAlpha, ColorFilter parentFilter)
	{
		update(now);
		float bx = baseX, by = baseY;
		if (Float.isNaN(bx))
		{
			bx = getWidth() * 0.5f;
			by = images.isEmpty() ? 0 : image().getHeight() * 0.5f;
		}
		matrix.set(parent);
		matrix.preTranslate(nowX + bx, nowY + by);
		matrix.preRotate(nowDegrees);
		matrix.preScale(nowScaleX, nowScaleY);
		matrix.preTranslate(-bx, -by);
		if (!visible) return;
		int alpha = parentAlpha * Math.max(0, Math.min(255, nowAlpha)) / 255;
		ColorFilter filter = colorFilter != null ? colorFilter : parentFilter;
		if (!images.isEmpty())
		{
			canvas.save();
			canvas.concat(matrix);
			paint.setAlpha(alpha);
			paint.setColorFilter(filter);
			canvas.drawBitmap(image(), 0, 0, paint);
			canvas.restore();
		}
		for (MyContent child : children.values())
		{
			child.draw(canvas, matrix, now, alpha, filter);
		}
	}

	private Bitmap image()
	{
		return images.get(Math.min(nowImage, images.size() - 1));
	}

	private void update(long now)
	{
		while (imagePlaying && nowImage < images.size() && imageTimes.get(nowImage) > 0
				&& now - imageStart >= imageTimes.get(nowImage))
		{
			imageStart += imageTimes.get(nowImage);
			if (++nowImage < images.size()) continue;
			if (imageLoop) nowImage = 0;
			else
			{
				nowImage--;
				imagePlaying = false;
			}
		}
		if (!animPlaying) return;
		long t = now - animStart, total = 0;
		for (MyAnim anim : anims) total += anim.time;
		if (animLoop && total > 0) t %= total;
		else if (t >= total) animPlaying = false;
		float a = startAlpha, d = startDegrees, x = startX, y = startY;
		for (MyAnim anim : anims)
		{
			float f = t >= anim.time ? 1 : (float) t / anim.time;
			if (!Float.isNaN(anim.alpha)) a += (anim.alpha - a) * f;
			if (!Float.isNaN(anim.degrees)) d += (anim.degrees - d) * f;
			if (!Float.isNaN(anim.x)) x += (anim.x - x) * f;
			if (!Float.isNaN(anim.y)) y += (anim.y - y) * f;
			if ((t -= anim.time) < 0) break;
		}
		nowAlpha = Math.round(a);
		nowDegrees = d;
		nowX = x;
		nowY = y;
	}
}
