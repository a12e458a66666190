package uistore.fieldsystem.wind_free1;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** A list of hours that stores the chosen hour as an int, as Wind reads it. */
public class HourPreference extends ListPreference
{
	public HourPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value)
	{
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultValue)
	{
		return String.valueOf(getPersistedInt(0));
	}
}
