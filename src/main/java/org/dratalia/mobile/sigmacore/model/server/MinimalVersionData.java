/*
 * Version-check data made of a type code, a message and an application id, with two named type
 * constants: 1 for alert and 10 for block.
 */
package org.dratalia.mobile.sigmacore.model.server;

public class MinimalVersionData {

	public static final int TYPE_ALERT = 1;
	public static final int TYPE_BLOCK = 10;
	private String applicationId;
	private String message;
	/**
	 * Defaults to 0 when never set, which matches neither constant.
	 */
	private int type;

	/**
	 * Returns the shared constant itself, not this instance's type.
	 */
	public static int getTypeAlert() {
		return TYPE_ALERT;
	}

	public static int getTypeBlock() {
		return TYPE_BLOCK;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "MinimalVersionData{" +
		  "type=" + type +
		  ", message='" + message + '\'' +
		  ", applicationId='" + applicationId + '\'' +
		  '}';
	}

}
