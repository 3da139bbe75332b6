/*
 * Checks the size of ImageUtil's movie-file thumbnails and its null results for input that is not
 * an image.
 */
package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.brametix.util.ImageUtil.ImageThumbType;

class ImageUtilTest {

	private static BufferedImage thumbOf(int width, int height) throws Exception {
		// Encodes a blank RGB image of the given size, so the thumbnail size depends only on the
		// source dimensions.
		byte[] source = ImageUtil.toByteArray(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
		byte[] thumb = ImageUtil.toImageByte(source, ImageThumbType.MovieFile);
		return ImageIO.read(new ByteArrayInputStream(thumb));
	}

	@Test
	void toImageByteFitsTheThumbSizeKeepingAspect() throws Exception {
		BufferedImage wide = thumbOf(640, 360);
		// 640 x 360 scales by one half to 320 x 180, which is limited by the width.
		assertEquals(320, wide.getWidth());
		assertEquals(180, wide.getHeight());
		BufferedImage square = thumbOf(400, 400);
		// 400 x 400 scales to 180 x 180, which is limited by the height, so the fit box is 320 x
		// 180.
		assertEquals(180, square.getWidth());
		assertEquals(180, square.getHeight());
		// Three arbitrary bytes that are no image give null instead of an exception.
		assertNull(ImageUtil.toImageByte(new byte[] { 1, 2, 3 }, ImageThumbType.MovieFile));
		assertNull(ImageUtil.toByteArray(null));
	}
}
