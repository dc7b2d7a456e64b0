package com.galnera.bean;

/**
 * A goods; xpos/ypos are its shop's position.
 */
public class Goods extends BaseGoods {

	private String commentNum;
	private float score;
	private double xpos;
	private double ypos;
	private ShopInfo shopInfo;
	private String addTime;
	private boolean collected;

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public double getXpos() {
		return xpos;
	}

	public double getYpos() {
		return ypos;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
