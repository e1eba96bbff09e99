package com.jalsabex.messaging.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.stereotype.Component;

/**
 * Marks a JMS component.
 */
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface ComponentJms {
	/** 
	 * Optional value of the component. 
	 * @return value of the component*/
	String value() default "";
}
