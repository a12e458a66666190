package jp.co.fieldsystem.analytics;

import android.util.Log;

/** Stand-in for the analytics service, which can't be had here: logs each event and sends nothing. */
public class MyAnalytics
{
	static final String TAG = "MyAnalytics";

	public void startAnalytics()
	{
		Log.i(TAG, "start");
	}

	public void checkEvent()
	{
		Log.i(TAG, "event");
	}

	public void stopAnalytics()
	{
		Log.i(TAG, "stop");
	}
}
