package uistore.fieldsystem.wind_free1;

import android.app.Application;
import android.webkit.WebView;

/** The application: holds the free version's banner WebView while it lives. */
public class MyFreeVerWebView extends Application
{
	public WebView wv;
}
