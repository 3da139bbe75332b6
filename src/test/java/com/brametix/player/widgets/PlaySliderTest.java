/*
 * Drives the sliders with mouse events sent straight to their listeners and checks the resulting
 * value and the selection events. Each slider is 410 px wide and spans 0 to 10000, so selector
 * position x maps to 10000 * x / 400. The tests cover PlaySlider's grab and drag behaviour and the
 * plain slider's jump to a click.
 */
package com.brametix.player.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.brametix.nebula.nebulaslider.NebulaSliderCustom;

class PlaySliderTest {

	private Display display;
	private Shell shell;
	/**
	 * Counts selection events for the current test; JUnit makes a fresh test instance, and so a
	 * fresh counter, for each test method.
	 */
	private final AtomicInteger fired = new AtomicInteger();

	@BeforeEach
	void setUp() {
		display = new Display();
		shell = new Shell(display);
		shell.setSize(600, 200);
	}

	@AfterEach
	void tearDown() {
		// Disposing the Display also disposes the shell and the sliders on it.
		display.dispose();
	}

	/** 410 px wide: 400 px usable, so value 10000 * x / 400 for selector x. */
	private <T extends NebulaSliderCustom> T prepare(T slider) {
		slider.setBounds(0, 0, 410, 50);
		slider.setMinimum(0);
		slider.setMaximum(10000);
		slider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fired.incrementAndGet();
			}
		});
		return slider;
	}

	private static void mouse(NebulaSliderCustom s, int type, int x) {
		Event e = new Event();
		// Button 1 at y 25 is a left click halfway down the 50 px tall slider.
		e.button = 1;
		e.x = x;
		e.y = 25;
		s.notifyListeners(type, e);
	}

	@Test
	void setValueClampsToRange() {
		PlaySlider slider = prepare(new PlaySlider(shell, SWT.NONE));
		slider.setValue(2500);
		assertEquals(2500, slider.getValue());
		slider.setValue(20000);
		assertEquals(10000, slider.getValue());
		slider.setValue(-3);
		assertEquals(0, slider.getValue());
	}

	@Test
	void dragMovesValueAndFiresSelection() {
		PlaySlider slider = prepare(new PlaySlider(shell, SWT.NONE));
		slider.setValue(2500); // selector at x 100..110
		mouse(slider, SWT.MouseMove, 300); // not pressed: ignored
		assertEquals(2500, slider.getValue());
		assertEquals(0, fired.get());

		mouse(slider, SWT.MouseDown, 105);
		mouse(slider, SWT.MouseMove, 305); // keeps the 5 px grab offset: x 300
		// The selector's left edge is 305 - 5 = 300, so the value is 10000 * 300 / 400 = 7500.
		assertEquals(7500, slider.getValue());
		assertEquals(1, fired.get());

		mouse(slider, SWT.MouseUp, 250); // release x itself becomes the position
		// 10000 * 250 / 400 = 6250.
		assertEquals(6250, slider.getValue());
		assertEquals(2, fired.get());
	}

	@Test
	void plainSliderClickOffSelectorJumpsThere() {
		NebulaSliderCustom slider = prepare(new NebulaSliderCustom(shell, SWT.NONE));
		slider.setValue(0);
		mouse(slider, SWT.MouseDown, 205); // selector centred on 205: x 200
		// A selector centred on 205 starts at 200, and 10000 * 200 / 400 = 5000.
		assertEquals(5000, slider.getValue());
		assertEquals(1, fired.get());
		mouse(slider, SWT.MouseMove, 1000); // clamped to the end
		assertEquals(10000, slider.getValue());
		mouse(slider, SWT.MouseUp, 1000);
		// After the release a move is ignored, so the value stays at 10000 and no third event
		// fires.
		mouse(slider, SWT.MouseMove, 5);
		assertEquals(10000, slider.getValue());
		assertEquals(2, fired.get());
	}
}
