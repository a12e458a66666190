package uistore.fieldsystem.wind_free1;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The system's side that Robolectric lacks: whether the engine runs as a preview (false: on the home screen). */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine
{
	public static boolean preview;

	@Implementation
	protected boolean isPreview()
	{
		return preview;
	}
}
