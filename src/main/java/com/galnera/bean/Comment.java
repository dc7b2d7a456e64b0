package com.galnera.bean;

/**
 * A comment on one goods, as sent to the server.
 */
public class Comment {

	private String userId;
	private String content;
	private String weightScore;
	private String serviceScore;
	private String transportScore;
	private String qualityScore;
	private String gid;
	private String score;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setWeightScore(String weightScore) {
		this.weightScore = weightScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

	public void setTransportScore(String transportScore) {
		this.transportScore = transportScore;
	}

	public void setQualityScore(String qualityScore) {
		this.qualityScore = qualityScore;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
