package com.galnera.bean;

/**
 * A comment shown on a goods.
 */
public class CommentList {

	private String content;
	private String userName;
	private String commentTime;
	private String serviceScore;

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getServiceScore() {
		return serviceScore;
	}
}
