/*
 * Read-only holder for one comment: its text, gname, comment time and service score, all kept as
 * strings with getters only.
 */
package com.galnera.bean;

/**
 * A comment of the user.
 */
public class MyComment {

	private String content;
	private String gname;
	private String commentTime;
	private String serviceScore;

	public String getContent() {
		return content;
	}

	public String getGname() {
		return gname;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getServiceScore() {
		return serviceScore;
	}
}
