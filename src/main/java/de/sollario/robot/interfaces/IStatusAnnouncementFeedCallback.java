/*
 * Callback that delivers a StatusAnnouncementFeed through its single callback method.
 */
package de.sollario.robot.interfaces;

import de.sollario.robot.client.objects.StatusAnnouncementFeed;

public interface IStatusAnnouncementFeedCallback {

	void callback(StatusAnnouncementFeed feed);
}
