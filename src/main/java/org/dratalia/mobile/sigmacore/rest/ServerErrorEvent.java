/*
 * Carries the details of a failed server call; EventCallback fills only the fields that apply to
 * each kind of failure before posting it.
 */
package org.dratalia.mobile.sigmacore.rest;

public class ServerErrorEvent {

	private Throwable error;
	/**
	 * Stays 0 unless the reply body carried a non-zero server error code.
	 */
	private int errorCode = 0;
	private String errorMessage;
	/**
	 * A value of -1 means no HTTP reply was received; EventCallback also sets -1 explicitly on
	 * network failure.
	 */
	private int httpCode = -1;

	public Throwable getError() {
		return error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ServerErrorEvent{");
		sb.append("error=").append(error);
		sb.append(", httpCode=").append(httpCode);
		sb.append(", errorCode=").append(errorCode);
		sb.append(", errorMessage='").append(errorMessage).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
