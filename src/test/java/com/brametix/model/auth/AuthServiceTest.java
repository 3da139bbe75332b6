/*
 * Checks that every pair of media type and function gets a non-empty access message from
 * checkAccessMsg, which the test's name reads as a refusal.
 */
package com.brametix.model.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.brametix.model.type.MediaType;

class AuthServiceTest {

	@Test
	void refusesEveryFunctionForEveryMediaType() {
		for (MediaType m : MediaType.values()) {
			for (BRAMETIXFunction f : BRAMETIXFunction.values()) {
				assertFalse(AuthService.getInstance().checkAccessMsg(m, f).isEmpty(), m + "/" + f);
			}
		}
	}
}
