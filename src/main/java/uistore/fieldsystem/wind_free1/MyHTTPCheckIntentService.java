package uistore.fieldsystem.wind_free1;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asks the banner server; on an HTTP 200 broadcasts STATUS_CODE, which Wind turns into the banner. */
public class MyHTTPCheckIntentService extends IntentService
{
	/** The system property banner.url points the check at another server. */
	static final String URL_DEFAULT = "https://banner.example/index.php";

	public MyHTTPCheckIntentService()
	{
		super("MyHTTPCheckIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("banner.url", URL_DEFAULT)).openConnection();
			int code = connection.getResponseCode();
			connection.disconnect();
			if (code == HttpURLConnection.HTTP_OK) sendBroadcast(new Intent(getPackageName() + ".STATUS_CODE"));
		}
		catch (IOException e)
		{
			// no server: no banner
		}
	}
}
