/*
 * Sends a tracking GET in the background and acts on the reply. A 307 opens its Location,
 * optionally wrapped in the reward URL, unless the redirect keeps repeating, in which case a
 * collect URL is pinged instead. Other replies may open the reward URL with the suffix, and their
 * outcome is recorded in default shared preferences under the retry or flag key.
 */
package ads.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.util.Date;

public final class SendActionTask extends AsyncTask {
	private Context context;
	private String retryKey;
	private String flagKey;
	private String suffix;

    public SendActionTask(Context context, String retryKey, String flagKey, String suffix) {
		this.context = context;
		this.retryKey = retryKey;
		this.flagKey = flagKey;
		this.suffix = suffix;
    }

	private Void sendAction(String... args) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

		HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
		org.apache.http.params.HttpParams params = client.getParams();
		// Redirects are not followed, so a 307 reply reaches the branch below instead of being
		// fetched by the client.
		org.apache.http.client.params.HttpClientParams.setRedirecting(params, false);
		org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, 10000);
		org.apache.http.params.HttpConnectionParams.setSoTimeout(params, 10000);

		String trackingUrl = args[0];
		String rewardUrl = args[1];

		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(trackingUrl);

		try {
			final HttpResponse response = client.execute(get);
			final int status = response.getStatusLine().getStatusCode();

			AdsUtils.logInfo("action status: ", String.valueOf(status));

			if (status == 307) {
				String location = response.getFirstHeader("Location").getValue();

				// With a non-empty reward URL, the percent-encoded redirect target is appended to
				// it; with an empty one, the target is opened as is.
				if (!rewardUrl.equals("")) {
					location = rewardUrl + Uri.encode(location);
				}

				AdsUtils.logInfo("GreeRewardSendActionInBackGround", "307 redirect location " + location);

				final Intent launchReward = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
				launchReward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				//Date Object
				final Date date= new Date();

				// Each adv query value keeps its own count of 307 replies, while the loop start
				// time is stored under one shared key.
				String tmpKey = "ResponseLoopCounter";
				String advKey = "ResponseLoopCounter" + Uri.parse(location).getQueryParameter("adv");
				if (advKey != null){
					tmpKey = advKey;
				}
				final String key = tmpKey;
				final int loopCount = preferences.getInt(key, 0);
				final long startDate = preferences.getLong("307LoopStartTime", date.getTime());

				final int newCount = loopCount + 1;
				final SharedPreferences.Editor ed_0 = preferences.edit();
				ed_0.putInt(key, newCount); //increment counter.
				ed_0.putLong("307LoopStartTime", startDate); // store the start time when loop count == 0
				ed_0.commit();

				long toDate = date.getTime();
				final long diff = (toDate - startDate)/1000; //time diff in seconds

				boolean loopDetected = false;
				if (newCount >= 3) {

					// Example: 307 replies at 0 s, 10 s and 20 s reach count 3 with a diff of 20,
					// so a loop is detected; had the third come at 40 s, the diff would exceed 30
					// and both the counter and the start time would reset. From count 4 on, a loop
					// is detected until more than an hour has passed.
					if ((newCount == 3 && diff > 30) || diff > 3600) {

						// reset loop handling preferences
						ed_0.putInt(key, 0);
						ed_0.putLong("307LoopStartTime", toDate);
						ed_0.commit();

					} else {
						loopDetected = true;
					}
				}

				if (loopDetected) {

					// On a loop the redirect is not opened; /w/ becomes /e/ in the URL, which is
					// requested with its response ignored.
					String collectUrl = location.replace("/w/", "/e/");

					client.execute(new org.apache.http.client.methods.HttpGet(collectUrl));

				} else {
				    // wait 2 seconds before launching
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					this.context.startActivity(launchReward);
				}

			} else {

				// open the reward URL with the suffix appended
				if (rewardUrl.length() > 0) {
	                // For non-307 replies, the reward URL is opened only when it is non-empty and
	                // a suffix was given.
	                if (suffix != null) {
						rewardUrl += suffix;

                        final Intent launchReward = new Intent(Intent.ACTION_VIEW, Uri.parse(rewardUrl));
                        launchReward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // wait 2 seconds before launching
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        this.context.startActivity(launchReward);
                    }
				}

				final SharedPreferences.Editor ed_1;
				// Status 400 or above stores false under the flag key. A Retry-After header stores
				// the retry time and returns early, leaving the flag untouched; otherwise true is
				// stored.
				if (status >= 400) {
					ed_1 = preferences.edit();
					ed_1.putBoolean(flagKey, false);//save status in preferences
				} else {
					// read the Retry-After header
					org.apache.http.Header header = response.getFirstHeader("Retry-After");
					if (header != null) {
						int value = Integer.valueOf(header.getValue());

						Date date = new Date();
						long timeMills = date.getTime();
						// Retry-After is read as whole seconds, e.g. 120 gives now plus 120000 ms;
						// a non-numeric value throws and is logged by the catch below.
						long newTime = timeMills + (value * 1000);

						final String dateString = AdsUtils.formatDate(new Date(newTime));

						ed_1 = preferences.edit();
						ed_1.putString(this.retryKey, dateString); //とりあえずつっこんでみる
						ed_1.commit();

						AdsUtils.logInfo("retry-after: ", String.valueOf(value));

						return null;

					} else {
						ed_1 = preferences.edit();
						ed_1.putBoolean(flagKey, true);
					}
				}
				ed_1.commit();
			}

		} catch (Exception e) {
			AdsUtils.logError("GreeRewardSendActionInBackGround", "sendAction", e);
		}
		return null;
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		// SendRunnable passes a String[] as the varargs array, so this cast holds for its calls.
		final Void ret = this.sendAction((String[])args);
		return ret;
	}
}
