package de.sollario.robot.client.objects;

import android.content.Context;
import android.os.AsyncTask;

import de.sollario.robot.interfaces.IStatusAnnouncementFeedCallback;

/**
 * Builds the feed in the background and passes it to the callback on the main thread. Only the
 * first Context argument is used.
 */
public class StatusAnnouncementFeedTask extends AsyncTask<Context, Void, StatusAnnouncementFeed> {

	IStatusAnnouncementFeedCallback _iStatusAnnouncementFeedCallback;

	public StatusAnnouncementFeedTask(IStatusAnnouncementFeedCallback callback) {
		_iStatusAnnouncementFeedCallback = callback;
	}

	@Override
	protected StatusAnnouncementFeed doInBackground(Context... params) {
		return new StatusAnnouncementFeed(params[0]);
	}

	@Override
	protected void onPostExecute(StatusAnnouncementFeed statusAnnouncementFeed) {
		// The feed is never null here, because its constructor falls back to an empty list on
		// failure.
		_iStatusAnnouncementFeedCallback.callback(statusAnnouncementFeed);
	}
}
