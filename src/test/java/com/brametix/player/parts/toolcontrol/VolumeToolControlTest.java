/*
 * Checks the preview volume path from end to end: the slider built by VolumeToolControl posts a
 * VolumeEvent through a proxy event broker, and PreviewPlayerPart stores that volume in the config
 * when it is destroyed. The proxy records only posts on the preview player topic, so the test
 * reads the last recorded event. A real SWT Display is made and disposed in finally.
 */
package com.brametix.player.parts.toolcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.brametix.conf.ConfigManager;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.player.parts.PreviewPlayerPart;
import com.brametix.player.video.events.VolumeEvent;

class VolumeToolControlTest {

	/** The toolbar's volume slider posts a VolumeEvent; the preview part takes it and saves it on close. */
	@Test
	void volumeSliderSetsThePreviewVolume() {
		List<Object> posted = new ArrayList<>();
		IEventBroker broker = (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, args) -> {
					// For post, args[0] is the topic and args[1] the event data.
					if (method.getName().equals("post") && "TOPIC_BRAMETIX/Player/PreviewPlayer".equals(args[0])) {
						posted.add(args[1]);
					}
					return true;
				});
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			new VolumeToolControl().createGui(shell, broker);
			// The slider is expected to be the shell's first child, so createGui must add it
			// before any other control.
			NebulaSliderCustom slider = (NebulaSliderCustom) shell.getChildren()[0];
			assertEquals(ConfigManager.instance().playerPreviewConfig().volume, slider.getValue());

			// The test expects a press at x 155 on this 210-pixel slider to give the value 150.
			// The slider does that mapping, not this test.
			slider.setBounds(0, 0, 210, 20);
			Event e = new Event();
			e.button = 1;
			e.x = 155;
			e.y = 10;
			slider.notifyListeners(SWT.MouseDown, e);
			slider.notifyListeners(SWT.MouseUp, e);

			// Only the last post is checked, so any post made on the press as well as on the
			// release does no harm.
			assertTrue(posted.get(posted.size() - 1) instanceof VolumeEvent);
			VolumeEvent last = (VolumeEvent) posted.get(posted.size() - 1);
			assertEquals(slider.getValue(), last.getVolume());
			assertEquals(150, last.getVolume());

			PreviewPlayerPart part = new PreviewPlayerPart();
			part.receivePlayerEvent(last);
			part.preDestroy();
			// preDestroy is expected to write the volume. The reload replaces the in-memory
			// config, so the assertion checks what reached the file.
			ConfigManager.instance().reload(); // as the next start reads the settings file
			assertEquals(150, ConfigManager.instance().playerPreviewConfig().volume);
		} finally {
			display.dispose();
		}
	}
}
