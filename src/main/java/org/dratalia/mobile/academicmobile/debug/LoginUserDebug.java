package org.dratalia.mobile.academicmobile.debug;

/**
 * A test user the debug build offers on the login screen, as listed in the
 * {@code debug_users.json} asset.
 */
public class LoginUserDebug {
	/**
	 * The picked user's id is copied into the login user field; the description is not used there.
	 */
	private String userId;
	private String description;

	public String getUserId() {
		return userId;
	}

	public String getDescription() {
		return description;
	}
}
