package com.melletix.k9.activity.setup;

import java.io.Serializable;

/**
 * Serializable note record. Two notes are equal when their ids match, so the sync keeps a stored
 * note that the server still lists.
 */
public class Note implements Serializable {
	public String id;
	public String title = "";
	public String content = "";
	public String created;
	public String modified;
	public String etag;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Note && id != null && id.equals(((Note) obj).id);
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}
}
