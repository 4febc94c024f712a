package de.sollario.robot.client.objects;

import android.content.Context;

import de.sollario.robot.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses the status feed inside the constructor and blocks until done, so it must run off the main
 * thread.
 */
public class StatusAnnouncementFeed {

	private List<StatusAnnouncement> _statusAnnouncements;
	private Date _updated;

	public StatusAnnouncementFeed(Context context) {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		StatusAnnouncementFeedHandler feedHandler = new StatusAnnouncementFeedHandler();
		// The handler reads localName, which only a namespace-aware parser fills in.
		parserFactory.setNamespaceAware(true);

		try {
			// the feed is fetched remotely, so external entities are not resolved
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserFactory.newSAXParser();
			// The feed location comes from a string resource and is fetched and parsed here.
			parser.parse(context.getString(R.string.status_feed), feedHandler);
			_statusAnnouncements = feedHandler.getStatusAnnouncements();
			_updated = feedHandler.getUpdated();
		} catch (Exception ex) {
			_statusAnnouncements = new ArrayList<StatusAnnouncement>();
			_updated = new Date();
		}
	}

	public List<StatusAnnouncement> getStatusAnnouncements() {
		return _statusAnnouncements;
	}

	public Date getUpdated() {
		return _updated;
	}
}
