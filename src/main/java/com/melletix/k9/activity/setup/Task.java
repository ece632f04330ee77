package com.melletix.k9.activity.setup;

import java.io.Serializable;

/**
 * Serializable task list record. Two lists are equal when their ids match.
 */
public class Task implements Serializable {
	public String id;
	public String subject = "";

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Task && id != null && id.equals(((Task) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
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
}
