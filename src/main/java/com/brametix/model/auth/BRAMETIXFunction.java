package com.brametix.model.auth;

/**
 * Functions whose access is checked.
 */
public enum BRAMETIXFunction {
	AISubTitle, Timeline
}
