package com.jalsabex.generic.core.configuration;

/**
 * Holds the authenticated user of a {@link GenericUserSecurity} context.
 */
public class UserPrincipalConfiguration {

	private UserAuthentication userAuthentication;

	public UserAuthentication getUserAuthentication() {
		return userAuthentication;
	}

	public void setUserAuthentication(UserAuthentication userAuthentication) {
		this.userAuthentication = userAuthentication;
	}
}
