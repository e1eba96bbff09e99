package com.jalsabex.generic.core.configuration;

/**
 * User context of the current thread. Each thread gets its own, empty until a user is set.
 */
public class GenericUserSecurity {

	private static final ThreadLocal<GenericUserSecurity> CONTEXT = ThreadLocal.withInitial(GenericUserSecurity::new);

	private final UserPrincipalConfiguration userPrincipalConfiguration = new UserPrincipalConfiguration();

	public static GenericUserSecurity getContext() {
		return CONTEXT.get();
	}

	public static void clearContext() {
		CONTEXT.remove();
	}

	public UserPrincipalConfiguration getUserPrincipalConfiguration() {
		return userPrincipalConfiguration;
	}
}
