/*
 * Builds a volume slider for the preview player. The slider starts at the volume stored in the
 * preview configuration and posts a VolumeEvent with the new value on the preview-player topic
 * whenever the user moves it.
 */
package com.brametix.player.parts.toolcontrol;

import com.brametix.conf.ConfigManager;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.player.video.events.VolumeEvent;
import com.brametix.ui.AMColor;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * 설명 이벤트 전송: 해당 플레이어가 수신
 */
public class VolumeToolControl
{
	@PostConstruct
	public void createGui(Composite parent, IEventBroker eventBroker)
	{
		// The stored volume is only read here; slider changes are sent as events and are not
		// written back to the configuration.
		int volume = ConfigManager.instance().playerPreviewConfig().volume;

		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

		Color barColor2 = AMColor.getColor(200, 200, 200);
		Color barSelectionColor2 = AMColor.getColor(174, 237, 130);
		Color selectorColor2 = AMColor.getColor(93, 153, 51);

		NebulaSliderCustom slider = new NebulaSliderCustom(parent, SWT.NONE, barColor2, barSelectionColor2, selectorColor2);

		slider.setMinimum(0);
		// The range is 0 to 200, and the configured volume is passed to setValue as is, without
		// clamping here.
		slider.setMaximum(200);
		slider.setValue(volume);
		slider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int newVol = slider.getValue();
				// Each selection event posts a new VolumeEvent, so a single drag can send many of
				// them.
				eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", new VolumeEvent(newVol));
			}
		});

		slider.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).hint(60, SWT.DEFAULT).create());
	}

}
