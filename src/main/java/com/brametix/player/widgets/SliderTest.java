/*
 * Stand-alone harness that shows a PlaySlider in its own window with the timeline entries stored
 * for one movie file. main looks the file up in the database, converts its length to milliseconds
 * and loads its entries from TimelineIndexer. It then builds the slider and runs the SWT event
 * loop until the shell closes. No event broker is set, so marker clicks post nothing, though a
 * confirmed double-click still changes the index.
 */
package com.brametix.player.widgets;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.ui.AMColor;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SliderTest {

	public static PlaySlider createContents(Shell shell) {
		shell.setLayout(new FillLayout());
		
		Color barColor = AMColor.getColor(200, 200, 200);
		Color barSelectionColor = AMColor.getColor(41,  128, 185);
		Color selectorColor = AMColor.getColor(22, 99, 166);
		PlaySlider playSlider = new PlaySlider(shell, SWT.NONE, barColor, barSelectionColor, selectorColor);
		
		playSlider.setBackground(DesignHelper.getBackColor());
		playSlider.setMinimum(0);
		// A range of 0 to 10000 gives the slider value a fine step regardless of the movie's
		// length.
		playSlider.setMaximum(10000);
		playSlider.setValue(0);
		
		return playSlider;
	}
	
	public static void main(String[] args) throws IOException {
		MovieFileEntity mFile = AMDB.getMovieFileDB().getMovieFile("E:\\[Movie]\\[중국영화]\\007 북경특급 2.Forbidden.City.Cop.1996.BluRay.1080p.x265.10bit.2Audio.MNHD-PAGEHD.mkv");
		
		// The stored length is multiplied by 1000, so it is taken as seconds.
		long totalMs = mFile.getVideoLengthFile() * 1000L;
		System.out.println(totalMs);
		
		List<TimelineEntity> timelineList = TimelineIndexer.getInstance().getTimelineListByMediaId(mFile.getDocId());
		System.out.println("timelineList size : "+timelineList.size());
		
		for(TimelineEntity entity : timelineList) {
		}
		Display display = new Display();
        Shell shell = new Shell(display);
		shell.setText("Slider Test");
		
		PlaySlider slider = createContents(shell);
		slider.setTimelineList(timelineList, totalMs);
		
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
