/*
 * Immutable pair of a username and its token, which callers put into the current thread's user
 * context.
 */
package com.jalsabex.generic.core.configuration;

public class UserAuthentication {

	private final String username;
	private final String token;

	public UserAuthentication(String username, String token) {
		this.username = username;
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}
}
