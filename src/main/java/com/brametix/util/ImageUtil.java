package com.brametix.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Conversions between AWT images, SWT image data and PNG bytes. */
public class ImageUtil {

	private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

	/** Thumbnail sizes in pixels. */
	public enum ImageThumbType {
		MovieFile(320, 180);

		private final int width;
		private final int height;

		private ImageThumbType(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** A 24-bit SWT copy of the image, with its alpha when it has one. */
	public static ImageData toImageData(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean hasAlpha = image.getColorModel().hasAlpha();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		int[] row = new int[width];
		byte[] alphas = new byte[width];
		for (int y = 0; y < height; y++) {
			image.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++) {
				alphas[x] = (byte) (row[x] >>> 24);
				row[x] &= 0xFFFFFF;
			}
			data.setPixels(0, y, width, row, 0);
			if (hasAlpha) {
				data.setAlphas(0, y, width, alphas, 0);
			}
		}
		return data;
	}

	/** The image data as PNG bytes. */
	public static byte[] toBytes(ImageData data) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/** The image as PNG bytes; null for null (no snapshot) or when it cannot be encoded. */
	public static byte[] toByteArray(BufferedImage image) {
		if (image == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(image, "png", out)) {
				return null;
			}
			return out.toByteArray();
		} catch (IOException e) {
			logger.warn("image encode failed", e);
			return null;
		}
	}

	/**
	 * Scales the encoded image to fit the thumbnail size, keeping its aspect ratio (a 16:9 image
	 * fills a 320x180 thumbnail), and returns it as PNG bytes; null when the bytes are no image.
	 */
	public static byte[] toImageByte(byte[] imageBytes, ImageThumbType type) {
		try {
			BufferedImage source = ImageIO.read(new ByteArrayInputStream(imageBytes));
			if (source == null) {
				return null;
			}
			double scale = Math.min((double) type.getWidth() / source.getWidth(),
					(double) type.getHeight() / source.getHeight());
			int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
			int height = Math.max(1, (int) Math.round(source.getHeight() * scale));

			BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, 0, 0, width, height, null);
			g.dispose();
			return toByteArray(thumb);
		} catch (IOException e) {
			logger.warn("thumbnail failed", e);
			return null;
		}
	}
}
