package uistore.fieldsystem.wind_free1;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings screen, on the preferences that Wind reads. */
public class WindSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Wind.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
