/*
 * Defines a two-valued validation outcome: valid or invalid.
 */
package com.jalsabex.messaging.enums;

public enum ValidationStatusEnum {
	VALID, INVALID
}
