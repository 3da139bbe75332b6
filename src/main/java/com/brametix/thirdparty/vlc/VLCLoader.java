/*
 * Loads the native VLC library once per process through vlcj's native discovery. The program's own
 * VLC folder, and the folders directly under it, are searched before the standard Linux, macOS and
 * Windows locations. When that folder holds the library, the plugin folder is exported to the
 * native environment as VLC_PLUGIN_PATH. A failed search throws and leaves the loader unloaded, so
 * a later call searches again.
 */
package com.brametix.thirdparty.vlc;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.binding.lib.LibC;
import uk.co.caprica.vlcj.binding.support.runtime.RuntimeUtil;
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.factory.discovery.strategy.BaseNativeDiscoveryStrategy;
import uk.co.caprica.vlcj.factory.discovery.strategy.LinuxNativeDiscoveryStrategy;
import uk.co.caprica.vlcj.factory.discovery.strategy.NativeDiscoveryStrategy;
import uk.co.caprica.vlcj.factory.discovery.strategy.OsxNativeDiscoveryStrategy;
import uk.co.caprica.vlcj.factory.discovery.strategy.WindowsNativeDiscoveryStrategy;

/**
 * Finds and loads libVLC: the program's own VLC module folder first, then the system's
 * (vlcj native discovery).
 */
public class VLCLoader {
	private static final Logger logger = LoggerFactory.getLogger(VLCLoader.class);
	
	/**
	 * Set only by load, which is synchronized; a successful load is never undone.
	 */
	private static boolean loaded = false;
	
	public static boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * @return whether libVLC is loaded
	 * @throws FileNotFoundException when no libVLC is found, neither in the module folder nor in the system
	 */
	public static synchronized boolean load() throws FileNotFoundException {
		if (loaded) {
			return true;
		}
		
		final String vlcDir = AppDirConfig.getInstance().getVLCDirPath();
		// A one-element array, because the anonymous subclass below may only capture effectively
		// final locals but must report the failure.
		final boolean[] notFound = { false };
		
		// ModuleDirStrategy is listed first and is supported on every OS, so the program's folder
		// is searched before the system locations.
		final NativeDiscovery discovery = new NativeDiscovery(new ModuleDirStrategy(vlcDir),
				new LinuxNativeDiscoveryStrategy(), new OsxNativeDiscoveryStrategy(), new WindowsNativeDiscoveryStrategy()) {
			@Override
			protected void onNotFound() {
				notFound[0] = true;
			}
		};
		
		// When nothing is found, loaded stays false before the throw, so the next call repeats the
		// whole search.
		loaded = discovery.discover();
		if (notFound[0]) {
			throw new FileNotFoundException("libVLC not found (module folder: " + vlcDir + ")");
		}
		
		logger.info("libVLC loaded : " + loaded + " (" + discovery.discoveredPath() + ")");
		return loaded;
	}
	
	/**
	 * The program's own VLC module folder (or a folder right under it, when the archive holds one).
	 */
	private static class ModuleDirStrategy extends BaseNativeDiscoveryStrategy {
		private final String dir;
		
		ModuleDirStrategy(String dir) {
			// Both arrays are chosen for the current OS when the strategy is built.
			super(filenamePatterns(), pluginPathFormats());
			this.dir = dir;
		}
		
		private static String[] filenamePatterns() {
			if (RuntimeUtil.isWindows()) {
				return new String[] { "libvlc\\.dll", "libvlccore\\.dll" };
			} else if (RuntimeUtil.isMac()) {
				return new String[] { "libvlc\\.dylib", "libvlccore\\.dylib" };
			}
			// Optional single-digit version parts match, so "libvlc.so", "libvlc.so.5" and
			// "libvlc.so.5.6.0" all match, but "libvlc.so.12" does not.
			return new String[] { "libvlc\\.so(?:\\.\\d)*", "libvlccore\\.so(?:\\.\\d)*" };
		}
		
		private static String[] pluginPathFormats() {
			if (RuntimeUtil.isWindows()) {
				// Each %s is filled with the folder where the libraries were found; for example,
				// the Windows formats try dir\plugins and then dir\vlc\plugins.
				return new String[] { "%s\\plugins", "%s\\vlc\\plugins" };
			} else if (RuntimeUtil.isMac()) {
				return new String[] { "%s/../plugins" };
			}
			return new String[] { "%s/plugins", "%s/vlc/plugins" };
		}
		
		@Override
		public boolean supported() {
			return true;
		}
		
		@Override
		protected List<String> discoveryDirectories() {
			final List<String> dirs = new ArrayList<>();
			dirs.add(dir);
			// Only one level of subfolders is added. listFiles returns null when the folder is
			// missing or not a directory, and then only the folder itself is searched.
			final File[] subDirs = new File(dir).listFiles(File::isDirectory);
			if (subDirs != null) {
				for (File subDir : subDirs) {
					dirs.add(subDir.getAbsolutePath());
				}
			}
			return dirs;
		}
		
		@Override
		protected boolean setPluginPath(String pluginPath) {
			if (RuntimeUtil.isWindows()) {
				// The variable is set in the native process environment, where libVLC reads it,
				// because Java cannot change its own environment. Both _putenv and setenv (with
				// overwrite 1) return 0 on success.
				return LibC.INSTANCE._putenv(String.format("%s=%s", "VLC_PLUGIN_PATH", pluginPath)) == 0;
			}
			return LibC.INSTANCE.setenv("VLC_PLUGIN_PATH", pluginPath, 1) == 0;
		}
	}
}
