package com.melletix.k9.activity.setup;

import java.io.Serializable;

/**
 * Serializable task record of one task list. Two tasks are equal when their ids match.
 */
public class TaskDetail implements Serializable {
	public String id;
	public String tasklist_id;
	public String completed;
	public String subject = "";
	public String notes;
	public String due_date;
	public String due_time;
	public String due_ts;
	public String etag;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TaskDetail && id != null && id.equals(((TaskDetail) obj).id);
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

	public void setTasklist_id(String tasklist_id) {
		this.tasklist_id = tasklist_id;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDue_date() {
		return due_date;
	}

	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}

	public String getDue_time() {
		return due_time;
	}

	public void setDue_time(String due_time) {
		this.due_time = due_time;
	}

	public void setDue_ts(String due_ts) {
		this.due_ts = due_ts;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}
}
