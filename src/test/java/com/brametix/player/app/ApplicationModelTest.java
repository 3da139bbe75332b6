package com.brametix.player.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brametix.player.PlayerImages;

class ApplicationModelTest {

	/**
	 * Every class the model names in this bundle exists, the preview toolbar holds the items that
	 * PreviewPlayerPart looks up by id, and the icons it names ship with the bundle.
	 */
	@Test
	void modelNamesTheRealClassesIdsAndIcons() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/Application.e4xmi")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		Set<String> ids = new HashSet<>();
		int ownClasses = 0;
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element el = (Element) all.item(i);
			ids.add(el.getAttribute("elementId"));
			String uri = el.getAttribute("contributionURI");
			if (uri.startsWith("bundleclass://com.brametix.player/")) {
				Class.forName(uri.substring(uri.lastIndexOf('/') + 1));
				ownClasses++;
			}
			String icon = el.getAttribute("iconURI");
			if (!icon.isEmpty()) {
				String prefix = "platform:/plugin/com.brametix.player/";
				assertTrue(icon.startsWith(prefix), icon);
				assertNotNull(getClass().getResource("/" + icon.substring(prefix.length())), icon);
			}
		}
		// library, preview part, 5 tool items, 2 tool controls, the play-control addon
		assertEquals(10, ownClasses);
		assertTrue(ids.contains("com.brametix.player.directtoolitem.preview"));
		assertTrue(ids.contains("com.brametix.player.directtoolitem.previewStop"));
		assertTrue(ids.contains("com.brametix.player.directtoolitem.volumeIcon"));
		assertNotNull(getClass().getResource("/icons/" + PlayerImages.VOLUME_MUTE.getImageURI().split("/icons/")[1]));
	}
}
