/*
 * Checks that the timeline tab empties its gallery, rather than failing, when it loads a play item
 * that has no movie. E4Harness supplies the Display and the injection context. The tab first gets
 * one mark so that the emptying can be seen.
 */
package com.brametix.player.video.composite.tabitems;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.testsupport.E4Harness;
import com.brametix.util.ImageUtil;

class TimelineCompTest {

	@TempDir
	Path dir;

	/** An item without a movie entity empties the tab instead of failing on the movie's id. */
	@Test
	void itemWithoutMovieEmptiesTheGallery() throws Exception {
		// Points the brametix.home property into the JUnit temporary folder before the tab is
		// built.
		System.setProperty("brametix.home", dir.resolve("home").toString());
		try (E4Harness e4 = new E4Harness()) {
			TimelineComp tab = new TimelineComp(null, new Shell(e4.display));
			// Fills the tab's injected members from the harness context: its broker, UISynchronize
			// and model service.
			ContextInjectionFactory.inject(tab, e4.context);
			TimelineEntity mark = new TimelineEntity();
			mark.setImageData(ImageUtil.toByteArray(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)));
			tab.timelineAdd(mark);
			// One added mark shows up as the single child of the gallery's first top-level item.
			assertEquals(1, tab.gallery.getItems()[0].getItems().length);

			// The PlayItem's movie is null and its mark is the one already shown.
			tab.dataLoading(new PlayItem(null, mark));
			assertEquals(0, tab.gallery.getItems().length);
		}
	}
}
