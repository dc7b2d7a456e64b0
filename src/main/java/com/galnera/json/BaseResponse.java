package com.galnera.json;

/**
 * The server's envelope; its fields carry SerializedField so that GsonParser fills them.
 */
public class BaseResponse {

	@SerializedField(serializedName = "isValid")
	protected boolean isValid;

	@SerializedField(serializedName = "errorMsg")
	protected String errorMsg;
}
