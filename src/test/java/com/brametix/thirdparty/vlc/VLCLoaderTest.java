/*
 * Checks that the installed libVLC loads and is then reported as loaded.
 */
package com.brametix.thirdparty.vlc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VLCLoaderTest {

	@Test
	void loadsInstalledLibVlc() throws Exception {
		assertTrue(VLCLoader.load());
		assertTrue(VLCLoader.isLoaded());
	}
}
