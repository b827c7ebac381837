package ads.reward;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SendPixelTask extends AsyncTask {
	/**
	 * Fire-and-forget: the response code is read so that the request is sent, and the body is
	 * never read.
	 */
	private static Void sendPixel(String... args) {

		HttpURLConnection conn = null;
		URL url;
		final String collectUrl = args[0];

		try {
			url = new URL(collectUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			conn.getResponseCode();
		} catch (IOException e) {
			// Failures are logged and ignored; the connection is always closed in finally.
			AdsUtils.logError("SendSectionPixelInBackGround", "sendSection", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;

	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		final Void ret = sendPixel((String[])args);
		return ret;
	}
}
