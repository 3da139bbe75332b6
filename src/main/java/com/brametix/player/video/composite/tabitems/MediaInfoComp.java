/*
 * Media information tab page: a Browser inside a wrapper composite that dataLoading points at the
 * media-info page for the play item's movie file. getControl hands the wrapper to the tab folder,
 * and preDestroy disposes it.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.core.web.PlayListService;
import com.brametix.core.web.WebURL;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;

import jakarta.annotation.PreDestroy;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

/**
 * 미디어 기본정보
 *
 */
public class MediaInfoComp implements IPlayerTabComposite{
	Composite mainComposite;
	private IEventBroker eventBroker;
	IAMRCPPlayer mainPlayer;
	
	IFileEntity entity;
	Browser browser;
	
	public MediaInfoComp(IAMRCPPlayer mainPlayer, Composite parent, int style, IEventBroker eventBroker) {
		// The wrapper is created directly in the given parent so it can become the tab's control.
		mainComposite = new Composite(parent, style);
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(mainComposite);
		this.mainPlayer = mainPlayer;
		this.eventBroker = eventBroker;
		
		createUI();
	}
	
	public void createUI() {
		Composite mediaInfoComp = new Composite(mainComposite, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(mediaInfoComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mediaInfoComp);
		
		browser = new Browser(mediaInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		
		String html =
		        "<html><body style='margin:0; padding:0; background-color:black;'>\n"
		        + "<script>\n"
		        + "\tfunction setBlackBackground() {\n"
		        + "\t\tdocument.body.style.backgroundColor = 'black';\n"
		        + "\t}\n"
		        + "\twindow.onload = setBlackBackground;\n"
		        + "</script>\n"
		        + "</body></html>\n";

		// Shows a black page until the first play item with a movie file arrives.
		browser.setText(html);
	}
	
	@Override
	public void dataLoading(final PlayListService.PlayItem playItem) {
		// A null item leaves the current page showing.
		if(playItem == null) {  
			return;
		}
		MovieFileEntity mFile = playItem.getMovieFileEntity();
		
		// Items with no movie file entity also leave the browser unchanged.
		if(mFile != null) {
			String url = WebURL.getMediaInfo(mFile.getFileUUID());
			browser.setUrl(url);
		}
	}
	
	
	@PreDestroy
	public void preDestroy() {
		// The tab folder may already have disposed this composite, so it is checked first.
		if(!mainComposite.isDisposed()) mainComposite.dispose();
	}



	@Override
	public Composite getControl() {
		return mainComposite;
	}
}
