package com.galnera.bean;

/**
 * A collected goods; type 1 marks it selected in the collection list.
 */
public class Collection extends BaseGoods {

	private String collectTime;
	private boolean collected;
	private int type;

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
