/*
 * Play list tab page: a Browser that shows the play-list page. The page is reloaded by its own
 * event subscriptions, because its dataLoading is empty. A play-item change loads the list for
 * that item's movie file, and a deleted entity reloads the list with an empty file id. The
 * subscriptions only work once the page has been injected into an Eclipse context.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.core.web.PlayListService;
import com.brametix.core.web.WebURL;
import com.brametix.entity.AMEntity;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

public class PlayListGalleryComp implements IPlayerTabComposite {
	
	@Inject private IEventBroker eventBroker;
	
	Composite mainComposite;

	IAMRCPPlayer mainPlayer;
	IFileEntity entity;
	Browser browser;
	
	public PlayListGalleryComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		mainComposite = new Composite(parent, style);
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(mainComposite);
		this.mainPlayer = mainPlayer;
		
		createUI();
	}
	
	public void createUI() {
		Composite browserComp = new Composite(mainComposite, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(browserComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserComp);
		
		browser = new Browser(browserComp, SWT.NONE);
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

		browser.setText(html);
	}
	
	/*
	 * 현재 플레이아이템이 변경될때 반응하는 이벤트 
	 */
	@Inject @Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED") PlayListService.PlayItem playItem) {
		// Reloads whether or not this tab is selected, unlike the other pages, which refresh only
		// while shown.
		reloadPage(playItem);
	}
	
	/*
	 * item이 삭제될때 반응하는 이벤트 
	 */
	@Inject @Optional
	public void deleteItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") AMEntity deletedFile) {
		// The deleted entity itself is ignored; the list is reloaded with no current file.
		reloadPage(null);
	}
	

	/**
	 * Left empty, so tab selection and the host's play-item refreshes have no effect on this page.
	 */
	@Override
	public void dataLoading(final PlayListService.PlayItem changeItem) {
	}
	
	private void reloadPage(PlayListService.PlayItem playItem) {
		
		// A null item and an item with no movie file both end in getPlayList(""); only an item
		// with a movie file passes its UUID.
		String url = "";
		if(playItem != null) {
			MovieFileEntity mFile = playItem.getMovieFileEntity();
			String fileId = "";
			if(mFile != null) {
				fileId = mFile.getFileUUID();
			}
			url = WebURL.getPlayList(fileId);
		}else {
			url = WebURL.getPlayList("");
		}
		browser.setUrl(url);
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
