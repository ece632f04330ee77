package com.melletix.k9.activity.setup;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable mail header record, as the mail cache in DatabaseHelper stores it.
 */
public class CustomMessage implements Serializable {
	public String uid;
	public String subject;
	public String to;
	public String cc;
	public String bcc;
	public String from;
	public int attachment_count;
	public String html_path;
	public String folder;
	public boolean flag;
	public boolean seen;
	public Date date;
}
