/*
 * Shows the WebView that the application object holds, full screen, and acts on three
 * package-prefixed broadcasts while the screen is open. onCreate registers the receiver first and
 * finishes at once if no WebView is held. A close clears the held WebView and finishes, a settings
 * action opens WindSettings, and any other action runs the subscription check.
 */
package uistore.fieldsystem.wind_free1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;

/** Shows the banner page that Wind loaded, and acts on its buttons' broadcasts. */
public class FreeVerBanner extends Activity
{
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent i)
		{
			String action = i.getAction();
			// The filter lets through only the three actions, so the final else handles
			// BILLING_OPEN.
			if (action.endsWith(".BANNER_CLOSE"))
			{
				((MyFreeVerWebView) getApplication()).wv = null;
				finish();
			}
			else if (action.endsWith(".SETTING_OPEN")) startActivity(new Intent(c, WindSettings.class));
			else new CheckSubscriptionsStatus(c).checkHAStatus(); // BILLING_OPEN: the item stays unpaid here
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// The actions are prefixed with the package name, so the names belong to this package
		// alone.
		for (String action : new String[] {".BANNER_CLOSE", ".SETTING_OPEN", ".BILLING_OPEN"}) filter.addAction(getPackageName() + action);
		registerReceiver(receiver, filter);
		WebView wv = ((MyFreeVerWebView) getApplication()).wv;
		if (wv == null)
		{
			finish();
			return;
		}
		// A view can have only one parent, so the WebView is detached from any earlier screen
		// before setContentView adds it.
		if (wv.getParent() != null) ((ViewGroup) wv.getParent()).removeView(wv);
		setContentView(wv);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is registered before the early finish in onCreate, so it must be
		// unregistered on every path.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
