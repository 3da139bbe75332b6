/*
 * Downloads a zip from the VLC module address in the settings into a temporary file, then extracts
 * every entry into the VLC folder, overwriting files already there. downloadVLC runs the steps and
 * unzip does the extraction. The temporary zip is deleted whether or not the steps succeed, and
 * errors go to the log.
 */
package com.brametix.ext;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the program's external modules.
 */
public class ExtModuleManager {
	private static final Logger logger = LoggerFactory.getLogger(ExtModuleManager.class);
	
	/**
	 * Used for both the connect timeout and the read timeout, so a stalled download fails after 30
	 * seconds with no data instead of hanging.
	 */
	private static final int TIMEOUT_MS = 30_000;
	
	/**
	 * VLC 모듈 다운로드
	 * Downloads the VLC module zip from the address in the settings (videoConfig().vlcModuleUrl)
	 * and unpacks it into the program's VLC module folder. Failures are logged, not thrown.
	 */
	public static void downloadVLC() {
		final String url = ConfigManager.instance().videoConfig().vlcModuleUrl;
		if (Utils.isEmpty(url)) {
			logger.warn("VLC module address is not set (vlcModuleUrl)");
			return;
		}
		
		final File vlcDir = new File(AppDirConfig.getInstance().getVLCDirPath());
		File zipFile = null;
		try {
			// Created in the program's temp folder. If this throws, zipFile stays null, which the
			// finally block checks.
			zipFile = File.createTempFile("vlc-module", ".zip", new File(AppDirConfig.getInstance().getTempDirPath()));
			
			logger.info("VLC module download : " + url);
			final URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			
			unzip(zipFile, vlcDir);
			logger.info("VLC module installed : " + vlcDir.getAbsolutePath());
			
		} catch (Exception e) {
			logger.error("VLC module download error : " + url, e);
		} finally {
			if (zipFile != null) {
				zipFile.delete();
			}
		}
	}
	
	private static void unzip(File zipFile, File targetDir) throws IOException {
		try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are resolved against targetDir, so the zip's folder structure is
				// rebuilt there.
				final File file = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made first, because a zip may list a file before its
					// folder entry or have no folder entry at all.
					file.getParentFile().mkdirs();
					// Copies only the current entry's bytes, because the zip stream stops at the
					// end of the entry.
					Files.copy(zin, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				zin.closeEntry();
			}
		}
	}
}
