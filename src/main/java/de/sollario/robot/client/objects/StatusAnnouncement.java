package de.sollario.robot.client.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One feed entry. Natural order is newest first.
 */
public class StatusAnnouncement implements Comparable<StatusAnnouncement>, Parcelable {

	private String _title;
	private String _id;
	private String _link;
	private Date _updated;
	private String _summary;

	/**
	 * All fields stay null until the feed handler sets them during parsing.
	 */
	public StatusAnnouncement() {
		_title = null;
		_id = null;
		_link = null;
		_updated = null;
		_summary = null;
	}

	public StatusAnnouncement(String title, String id, String link, Date updated, String summary) {
		_title = title;
		_id = id;
		_link = link;
		_updated = updated;
		_summary = summary;
	}

	private StatusAnnouncement(Parcel in) {
		_title = in.readString();
		_id = in.readString();
		_link = in.readString();
		_updated = new Date(in.readLong());
		_summary = in.readString();
	}

	/**
	 * The operands are swapped so a later _updated sorts first. A null argument compares as
	 * smaller. Both instances need _updated set.
	 */
	@Override
	public int compareTo(StatusAnnouncement another) {
		return (another == null) ? 1 : another._updated.compareTo(_updated);
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		_link = link;
	}

	public Date getUpdated() {
		return _updated;
	}

	public void setUpdated(Date updated) {
		_updated = updated;
	}

	public String getSummary() {
		return _summary;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * _updated must be set before parcelling. It is stored as epoch milliseconds and rebuilt as a
	 * Date on read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_title);
		dest.writeString(_id);
		dest.writeString(_link);
		dest.writeLong(_updated.getTime());
		dest.writeString(_summary);
	}

	public static final Creator<StatusAnnouncement> CREATOR = new Creator<StatusAnnouncement>() {
		@Override
		public StatusAnnouncement createFromParcel(Parcel source) {
			return new StatusAnnouncement(source);
		}

		@Override
		public StatusAnnouncement[] newArray(int size) {
			return new StatusAnnouncement[size];
		}
	};
}
