package com.brametix.player.video.composite;

import com.brametix.core.web.PlayListService;

import org.eclipse.swt.widgets.Composite;

public interface IPlayerTabComposite {
	/**
	 * Returns the widget that the owning tab item shows as its control.
	 */
	public Composite getControl();
	
	
	/**
	 * PlayerInfoTabComp내 모든 Tab아이템이 이 메서드를 override하고 해당정보를 가져오게함
	 */
	public void dataLoading(final PlayListService.PlayItem changeItem);
}
