/*
 * Builds a seek slider for the preview player that owns the toolbar part and keeps the slider and
 * the player in step in both directions. Dragging the slider converts its 0–10000 value to a 0–1
 * fraction and passes that to the player's setPosition. A TickService calls onTick, which reads
 * the player's position while it is playing and posts the slider update to the UI thread. The tick
 * service is started in createGui and stopped in preDestroy.
 */
package com.brametix.player.parts.toolcontrol;

import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.player.parts.IPreviewPlayer;
import com.brametix.player.video.helper.TickListener;
import com.brametix.player.video.helper.TickService;
import com.brametix.ui.AMColor;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 설명 : Video preview player 컨트롤
 */
public class PlayToolControl implements TickListener
{
	private final static Logger logger = LoggerFactory.getLogger(PlayToolControl.class);
	
	@Inject
	private UISynchronize sync;
	
	IPreviewPlayer player;
	
	NebulaSliderCustom slider;
	
	TickService tickService = new TickService();
	
	@PostConstruct
	public void createGui(MPart mPart, Composite parent)
	{
		// Nothing is built and no ticks start unless the part's object is an IPreviewPlayer, so
		// player and slider stay null otherwise.
		Object obj = mPart.getObject();
		if (obj instanceof IPreviewPlayer)
		{
			this.player = (IPreviewPlayer) obj;
			
			tickService.start(this);
			
			GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);
			Composite c = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(c);
			c.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).create());
	
			Color barColor = AMColor.getColor(200, 200, 200);
			Color barSelectionColor = AMColor.getColor(41, 128, 185);
			Color selectorColor = AMColor.getColor(22, 99, 166);

			slider = new NebulaSliderCustom(c, SWT.NONE, barColor, barSelectionColor, selectorColor);
			slider.setMinimum(0);
			slider.setMaximum(10000);
			slider.setValue(0);
			slider.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = slider.getValue();
					// For example, a slider value of 2500 becomes 0.25, a quarter of the way into
					// the media.
					float movePos = value/10000f;
					player.setPosition(movePos);
				}
			});
	
			slider.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).hint(110, SWT.DEFAULT).create());
		}
	}
	
	@PreDestroy
	public void preDestroy()
	{
		tickService.stop();
	}

	@Override
	public void onTick()
	{
		// The position is sampled only while the media player reports that it is playing, so a
		// paused or stopped player leaves the slider where the user put it.
		if (player != null && player.getMediaPlayer() != null &&  player.getMediaPlayer().status().isPlaying())
		{
			// 재생 위치(0~1)를 슬라이더 범위(0~10000)로 변환, 범위 밖의 값은 무시
			double pPos = this.player.getPosition();
			sync.asyncExec(()->{
				
				int sliderVal = (int) (pPos*10000);
				
				if (sliderVal >= 0 && sliderVal <= 10000)
				{
					// The disposed check covers a queued runnable that runs after the part's
					// widgets are gone.
					if (!slider.isDisposed()) slider.setValue(sliderVal);
				}
				else
				{
					logger.debug("play slider value error : "+sliderVal );  
				}	
				
			});			
		}
	}
	

}
