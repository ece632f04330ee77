package com.melletix.k9.activity.setup;

import java.io.Serializable;

/**
 * Serializable calendar event record. Two events are equal when their ids match.
 */
public class Events implements Serializable {
	public String id;
	public String subject = "";
	public String location;
	public String allDay;
	public String start;
	public String end;
	public String freeBusy;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Events && id != null && id.equals(((Events) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
