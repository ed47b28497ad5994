package org.dratalia.mobile.academicmobile.debug;

/**
 * A server the debug build can talk to, as listed in the {@code debug_urls.json} asset.
 */
public class TargetDebugInfo {
	private String name;
	private String url;
	/**
	 * Saved in the preferences together with the URL when this server is picked on the login
	 * screen.
	 */
	private String secret;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
