package com.jalsabex.messaging.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation can be used for recapture Jalsabex Backend version.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JalsabexBEVerison {
	/** 
	 * Name of application. 
	 * @return name of application*/
	String applicationName();
	
	/**
	 * Version of Jalsabex
	 * @return version of Jalsabex
	 */
	String version();
}
