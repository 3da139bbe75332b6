package com.brametix.resource;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * The program's icons, under icons/ in the bundle (on a plain class path: /icons/... resources).
 * The size in a file name is the image's size in pixels.
 */
public enum AMImages {

	Config("amimages/Config_16.png"),
	Delete("amimages/Delete_16.png"),
	Movie("amimages/Movie_16.png"),
	Music_Next("amimages/Music_Next_16.png"),
	Music_Next_1_B("amimages/Music_Next_1_B_24.png"),
	Music_Next_1_G("amimages/Music_Next_1_G_24.png"),
	Music_Pause_1_B("amimages/Music_Pause_1_B_24.png"),
	Music_Pause_1_G("amimages/Music_Pause_1_G_24.png"),
	Music_Play_1_B("amimages/Music_Play_1_B_24.png"),
	Music_Play_1_G("amimages/Music_Play_1_G_24.png"),
	Music_Prev("amimages/Music_Prev_16.png"),
	Music_Prev_1_B("amimages/Music_Prev_1_B_24.png"),
	Music_Prev_1_G("amimages/Music_Prev_1_G_24.png"),
	Music_Vol_Large("amimages/Music_Vol_Large_24.png"),
	Music_Vol_Mute("amimages/Music_Vol_Mute_24.png"),
	Play_List2("amimages/Play_List2_16.png"),
	Player32("amimages/Player_32.png"),
	Resize_Full("amimages/Resize_Full_16.png"),
	Save("amimages/Save_16.png"),
	SideBar_Show("amimages/SideBar_Show_16.png"),
	Speak_Choice1("amimages/Speak_Choice1_24.png"),
	Speak_Choice2("amimages/Speak_Choice2_24.png"),
	StarYellow_High("amimages/StarYellow_High_16.png"),
	Subtitle_16("amimages/Subtitle_16.png"),
	Subtitle_Choice1("amimages/Subtitle_Choice1_24.png"),
	Subtitle_Choice2("amimages/Subtitle_Choice2_24.png"),
	Timeline("amimages/Timeline_16.png"),
	Timeline_EndPin("amimages/Timeline_EndPin_16.png"),
	Timeline_Eraser_24("amimages/Timeline_Eraser_24.png"),
	Timeline_Make_24("amimages/Timeline_Make_24.png"),
	Timeline_StartPin("amimages/Timeline_StartPin_16.png");

	private static final String PLUGIN_ID = "com.brametix.player";
	private static final String ICONS_DIR = "icons/";
	private static final String REGISTRY_PREFIX = AMImages.class.getName() + ".";

	private final String path;

	private AMImages(String path) {
		this.path = path;
	}

	/** The shared image; the JFace image registry owns it, so callers must not dispose it. */
	public Image getImage() {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = REGISTRY_PREFIX + name();
		if (registry.getDescriptor(key) == null) {
			registry.put(key, descriptor(path));
		}
		return registry.get(key);
	}

	/**
	 * A new image of the icon at path (relative to icons/), which the caller disposes. A missing
	 * file gives JFace's missing-image picture.
	 */
	public static Image createImage(String path) {
		return descriptor(path).createImage();
	}

	private static ImageDescriptor descriptor(String path) {
		URL url = find(ICONS_DIR + path);
		return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
	}

	private static URL find(String bundlePath) {
		if (Platform.isRunning()) {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			if (bundle != null) {
				URL url = FileLocator.find(bundle, new Path(bundlePath), null);
				if (url != null) {
					return url;
				}
			}
		}
		return AMImages.class.getResource("/" + bundlePath);
	}
}
