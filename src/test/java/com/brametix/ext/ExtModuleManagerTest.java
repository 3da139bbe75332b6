/*
 * Serves a one-entry zip from a local JDK HttpServer and points the VLC module URL at it. It then
 * checks that downloadVLC unpacks the entry under the VLC folder, keeping its inner path. An
 * unreachable port and an empty URL must both pass without an exception. The finally block
 * restores the URL and the home property, since both are shared by the whole process.
 */
package com.brametix.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.zip.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtModuleManagerTest {

	@Test
	void downloadsAndUnpacksIntoModuleFolder(@TempDir Path home) throws Exception {
		String oldHome = System.getProperty("brametix.home");
		System.setProperty("brametix.home", home.toString());
		// The zip is built in memory with the single entry plugins/x.txt holding "vlc".
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zout = new ZipOutputStream(zip)) {
			zout.putNextEntry(new ZipEntry("plugins/x.txt"));
			zout.write("vlc".getBytes());
		}
		// Port 0 lets the system pick a free port, read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/vlc.zip", ex -> {
			// The declared length equals the zip size, so the body is sent with a fixed length.
			ex.sendResponseHeaders(200, zip.size());
			ex.getResponseBody().write(zip.toByteArray());
			ex.close();
		});
		server.start();
		try {
			ConfigManager.instance().videoConfig().vlcModuleUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/vlc.zip";
			ExtModuleManager.downloadVLC();
			Path file = Paths.get(AppDirConfig.getInstance().getVLCDirPath(), "plugins", "x.txt");
			assertEquals("vlc", Files.readString(file));

			// Nothing is expected to listen on port 1, so the download fails; that failure must
			// not escape.
			ConfigManager.instance().videoConfig().vlcModuleUrl = "http://127.0.0.1:1/vlc.zip";
			assertDoesNotThrow(ExtModuleManager::downloadVLC);
			ConfigManager.instance().videoConfig().vlcModuleUrl = "";
			assertDoesNotThrow(ExtModuleManager::downloadVLC);
		} finally {
			server.stop(0);
			ConfigManager.instance().videoConfig().vlcModuleUrl = "";
			if (oldHome == null) System.clearProperty("brametix.home");
			else System.setProperty("brametix.home", oldHome);
		}
	}
}
