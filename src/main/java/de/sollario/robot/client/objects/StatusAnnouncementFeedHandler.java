package de.sollario.robot.client.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an Atom-style feed. It collects entries and rewrites summary markup into a small
 * HTML string.
 */
public class StatusAnnouncementFeedHandler extends DefaultHandler {

	private static final String _BR = "br";
	private static final String _ENTRY = "entry";
	private static final String _DIV = "div";
	private static final String _STRONG = "strong";
	private static final String _ID = "id";
	private static final String _TITLE = "title";
	private static final String _LINK = "link";
	private static final String _SUMMARY = "summary";
	private static final String _UPDATED = "updated";
	private static final String _DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String _HREF = "href";

	private List<StatusAnnouncement> _statusAnnouncements;
	private StatusAnnouncement _statusAnnouncement;
	private StringBuilder _stringBuilder;
	private Date _updated;

	private StringBuilder _currentSummary;
	private boolean _summaryStarted = false;
	private boolean _isStrong = false;
	private boolean _isBr = false;
	private boolean _isDivEnd = false;

	public List<StatusAnnouncement> getStatusAnnouncements() {
		return _statusAnnouncements;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text from every element is buffered. endElement reads it and clears it.
		_stringBuilder.append(ch, start, length);
		_stringBuilder.trimToSize();

		// Inside a summary each non-blank chunk is trimmed and appended with no separator. Text
		// inside strong is wrapped and followed by a break. Pending br or div markers become
		// breaks after this call's text.
		if (_summaryStarted) {
			String value = String.valueOf(ch, start, length).trim();

			if (value.length() > 0) {
				if (_isStrong) {
					_currentSummary.append("<strong>");
				}

				_currentSummary.append(value);

				if (_isStrong) {
					_currentSummary.append("</strong><br/>");
					_isStrong = false;
				}
			}

			if (_isBr) {
				_currentSummary.append("<br/>");
				_isBr = false;
			}

			if (_isDivEnd) {
				_currentSummary.append("<br/><br/>");
				_isDivEnd = false;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Before the first entry only the feed-level updated value is kept; other text is
		// discarded.
		if (_statusAnnouncement == null) {
			if (localName.equalsIgnoreCase(_UPDATED)) {
				try {
					// Expects a literal trailing Z. On a parse error the trace is printed and the
					// previous value is kept, which is null at first.
					_updated = new SimpleDateFormat(_DATEFORMAT).parse(_stringBuilder.toString().trim());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			_stringBuilder.setLength(0);
			return;
		}

		// Names are lowercased to match the lowercase constants.
		switch (localName.toLowerCase()) {
			case _ID:
				_statusAnnouncement.setId(_stringBuilder.toString().trim());
				break;
			case _TITLE:
				_statusAnnouncement.setTitle(_stringBuilder.toString().trim());
				break;

			case _UPDATED:
				try {
					_statusAnnouncement.setUpdated(new SimpleDateFormat(_DATEFORMAT).parse(_stringBuilder.toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;

			case _SUMMARY:
				// drop trailing line breaks from the collected summary
				String summary = _currentSummary.toString().replaceAll("(\\s*<[Bb][Rr]\\s*/?>)+\\s*$", "");
				_statusAnnouncement.setSummary(summary);
				_currentSummary.setLength(0);
				_summaryStarted = false;
				break;

			case _ENTRY:
				_statusAnnouncements.add(_statusAnnouncement);
				_currentSummary.setLength(0);
				_summaryStarted = false;
				break;
			
			case _DIV:
				_isDivEnd = true;
				break;
		}

		_stringBuilder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// State is rebuilt for each document, so one instance can parse again.
		_statusAnnouncements = new ArrayList<StatusAnnouncement>();
		_stringBuilder = new StringBuilder();
		_currentSummary = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Any start tag clears the strong flag. Only text directly inside strong, before a nested
		// tag, gets wrapped.
		_isStrong = false;

		if (localName.equalsIgnoreCase(_ENTRY)) {
			_statusAnnouncement = new StatusAnnouncement();
		} else if (localName.equalsIgnoreCase(_SUMMARY)) {
			_summaryStarted = true;
		} else if (localName.equalsIgnoreCase(_LINK) && _statusAnnouncement != null) {
			_statusAnnouncement.setLink(attributes.getValue(_HREF));
		} else if (localName.equalsIgnoreCase(_STRONG)) {
			_isStrong = true;
		} else if (localName.equalsIgnoreCase(_BR)) {
			_isBr = true;
		}
	}

	public Date getUpdated() {
		return _updated;
	}
}
