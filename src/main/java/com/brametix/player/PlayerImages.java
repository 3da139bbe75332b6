package com.brametix.player;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public enum PlayerImages{

	PLAY("player/play_22.png"),
	PAUSE("player/pause_22.png"),
	VOLUME_ON("player/volume_high_22.png"),
	VOLUME_MUTE("player/volume_mute_22.png");

	private static final String PLUGIN_ID = "com.brametix.player";
	private static final String ICONS_DIR = "icons/";
	private final String name;
	private PlayerImages(String name) {
		this.name = name;
	}

	/** Returns URI of the image. */
	public String getImageURI() {
		// The URI points into this plugin's icons folder. For example, PLAY gives
		// "platform:/plugin/com.brametix.player/icons/player/play_22.png", which is the form given to
		// the model tool items' icon URIs.
		return "platform:/plugin/" + PLUGIN_ID + "/" + ICONS_DIR + name;
	}

	public ImageDescriptor getDescriptor() {
		URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID),
				new Path(ICONS_DIR + name), null);

		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * Any exception while locating the file falls back to the missing-image descriptor. Each call
	 * builds a new SWT Image that the caller has to dispose.
	 */
	public static Image createImage(String inName) {
		ImageDescriptor lDescriptor = null;
		try {
			URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(ICONS_DIR + inName),
					null);

			lDescriptor = ImageDescriptor.createFromURL(url);
		} catch (Exception e) {
			lDescriptor = ImageDescriptor.getMissingImageDescriptor();
		}

		return lDescriptor.createImage();
	}
	
	/** Returns image as SWT image. */
	public Image getImage() {
		try{
			ImageRegistry lRegistry = JFaceResources.getImageRegistry();
			
			// Images are cached in the shared JFace registry, keyed by the relative path. Repeated
			// calls return the same Image, and the registry owns its disposal.
			Image outImage = lRegistry.get(name);
			if (outImage == null) {
				outImage = createImage(name);
				lRegistry.put(name, outImage);
			}

			return outImage;		
		}catch(NullPointerException e){
			// fall back to a blank 1x1 image
			return new Image(null, 1, 1);
		}

	}

}
