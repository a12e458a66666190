package jp.co.fieldsystem.analytics;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

/** Stand-in for the analytics of a wallpaper engine: see MyAnalytics. */
public class MyAnalyticsWallpaper extends MyAnalytics
{
	public MyAnalyticsWallpaper(Context context, WallpaperService.Engine engine)
	{
	}
}
