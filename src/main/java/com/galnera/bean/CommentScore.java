/*
 * Holds five comment rating values, averages and a total, as plain strings with getters and
 * setters. Nothing here parses or checks them, so any numeric use has to parse the strings, and
 * fields that were never set stay null.
 */
package com.galnera.bean;

public class CommentScore {
	
	private String avg_transportScore;// 运输速度
	private String tot_score;// 总分
	private String avg_weightScore;// 描述相符
	private String avg_qualityScore;// 货品
	private String avg_serviceScore;//卖家服务
	public String getAvg_transportScore() {
		return avg_transportScore;
	}
	public void setAvg_transportScore(String avg_transportScore) {
		this.avg_transportScore = avg_transportScore;
	}
	public String getTot_score() {
		return tot_score;
	}
	public void setTot_score(String tot_score) {
		this.tot_score = tot_score;
	}
	public String getAvg_weightScore() {
		return avg_weightScore;
	}
	public void setAvg_weightScore(String avg_weightScore) {
		this.avg_weightScore = avg_weightScore;
	}
	public String getAvg_qualityScore() {
		return avg_qualityScore;
	}
	public void setAvg_qualityScore(String avg_qualityScore) {
		this.avg_qualityScore = avg_qualityScore;
	}
	public String getAvg_serviceScore() {
		return avg_serviceScore;
	}
	public void setAvg_serviceScore(String avg_serviceScore) {
		this.avg_serviceScore = avg_serviceScore;
	}
	
	
	
}
