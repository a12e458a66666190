package jp.co.fieldsystem.billing;

import android.content.Context;
import android.util.Log;

/** Stand-in for the store's subscription check: no store is here, so it answers unpaid and stores nothing. */
public class CheckSubscriptionsStatus
{
	public CheckSubscriptionsStatus(Context context)
	{
	}

	public boolean checkHAStatus()
	{
		Log.i("CheckSubscriptionsStatus", "no store: unpaid");
		return false;
	}
}
