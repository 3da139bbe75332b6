/*
 * Hosts a tab folder of player information pages: media info, play list, timeline and subtitles.
 * Each page is an IPlayerTabComposite that is built inside the folder, injected into the Eclipse
 * context and stored as its tab item's data. Every handler finds the active page by casting the
 * selected tab's data, so each tab must carry its page object. Tab selection and play-item events
 * call dataLoading only on the selected page, while entity refreshes always go to the media info
 * page. Destruction uninjects the four pages from the context.
 */
package com.brametix.player.video.composite;

import com.brametix.core.web.PlayListService;
import com.brametix.entity.AMEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.tabitems.MediaInfoComp;
import com.brametix.player.video.composite.tabitems.PlayListGalleryComp;
import com.brametix.player.video.composite.tabitems.SubtitleComp;
import com.brametix.player.video.composite.tabitems.TimelineComp;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.theme.CSSDefine;
import com.brametix.ui.theme.CSSUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerInfoTabComp extends Composite {
	private static final Logger logger = LoggerFactory.getLogger(PlayerInfoTabComp.class);
	
	/**
	 * Filled by field injection after the constructor returns, so it can only be used from
	 * createGui onward.
	 */
	@Inject private IEclipseContext context;
	@Inject private IEventBroker eventBroker;
	private IAMRCPPlayer mainPlayer;
	private CTabFolder tabFolder;
	
	IPlayerTabComposite mediaInfoComp;
	IPlayerTabComposite playListComp;
	IPlayerTabComposite timelineComp;
	IPlayerTabComposite subtitleComp;
	IPlayerTabComposite videoCutComp;
	
	public PlayerInfoTabComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
	}
	
	/**
	 * Runs after injection, because every page factory needs the injected context, and the media
	 * info page also needs the event broker.
	 */
	@PostConstruct
	public void createGui() {
		CSSUtils.setCSSId(this, CSSDefine.CssId.BrametixPlayer);
		Color backColor = AMColor.getDark_BackgroundColor40_42_58();
		this.setBackground(backColor);
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(this);
		tabFolder = new CTabFolder(this, SWT.TOP);
		GridLayoutFactory.fillDefaults().spacing(0,0).margins(0,0).numColumns(1).applyTo(tabFolder);
		
		// Fills and grabs in both directions so the tab folder takes the whole composite.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(data);
		tabFolder.setSelectionForeground(AMColor.PART_TITLE_FOREGROUND);
		// Creation order sets the tab order; only the first tab is kept so it can be selected
		// below.
		CTabItem basicInfoTab = createTabBasic();
		createTabPlayList();
		createTimeline();
		createSubtitle();
		
		// A programmatic SWT selection sends no selection event, so no page loads data here.
		tabFolder.setSelection(basicInfoTab);
		tabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loads lazily: the newly selected page reads the current play item from the
				// PlayListService singleton on each tab switch.
				CTabItem item = tabFolder.getSelection();
				IPlayerTabComposite comp = (IPlayerTabComposite)item.getData();
				comp.dataLoading(PlayListService.getInstance().getPlayItem());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}
	
	
	
	/**
	 * 미디어 기본 정보 탭
	 */
	public CTabItem createTabBasic() {
		// Every create method follows the same steps: tab, image, text, page, inject, control,
		// data. Handlers depend on setData, and injection registers the page's own event methods.
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Movie.getImage());
		tabItem.setText("미디어 정보");
		// The event broker is passed in directly because MediaInfoComp has no injected field for
		// it.
		mediaInfoComp = new MediaInfoComp(mainPlayer, tabFolder, SWT.NONE, eventBroker);
		ContextInjectionFactory.inject(mediaInfoComp, context);
		tabItem.setControl(mediaInfoComp.getControl());
		tabItem.setData(mediaInfoComp);
		return tabItem;
	}
	
	/**
	 * 재생 목록
	 */
	public CTabItem createTabPlayList() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Play_List2.getImage());
		tabItem.setText("재생목록");
		playListComp = new PlayListGalleryComp(mainPlayer, tabFolder, SWT.NONE);
		ContextInjectionFactory.inject(playListComp, context);
		tabItem.setControl(playListComp.getControl());
		tabItem.setData(playListComp);
		return tabItem;
	}
	
	public CTabItem createTimeline() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Timeline.getImage());
		tabItem.setText("타임라인");
		timelineComp = new TimelineComp(this.mainPlayer, tabFolder);
		ContextInjectionFactory.inject(timelineComp, context);
		tabItem.setControl(timelineComp.getControl());
		tabItem.setData(timelineComp);
		return tabItem;
	}
	
	public CTabItem createSubtitle() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(AMImages.Subtitle_16.getImage());
		tabItem.setText("자막");
		subtitleComp = new SubtitleComp(this.mainPlayer, tabFolder);
		ContextInjectionFactory.inject(subtitleComp, context);
		tabItem.setControl(subtitleComp.getControl());
		tabItem.setData(subtitleComp);
		return tabItem;
	}
	
	/*
	 * 재생 리스트중에 한 항목을 선택하였을때 
	 */
	@Inject @Optional
	public void currentPlayerItemChangedFromPlayList(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST") PlayListService.PlayItem playItem) {
		// Only the selected page reloads. Pages in hidden tabs pick up the current item later
		// through the tab selection listener.
		CTabItem tab = tabFolder.getSelection();
		IPlayerTabComposite playerTabItemComposite = (IPlayerTabComposite)tab.getData();
		
		//playListComp와 중복없이 처리
		if(!(playerTabItemComposite instanceof PlayListGalleryComp)) {
			playerTabItemComposite.dataLoading(playItem);
		}	
	}
	
	/*
	 * 현재 플레이아이템이 변경될때 반응하는 이벤트 
	 */
	@Inject @Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED") PlayListService.PlayItem playItem) {
		selectTabRefresh(playItem);
	}
	
	/**
	 * Unlike the play-list handler, this also calls the play-list page, whose dataLoading is
	 * empty. That page reloads itself through its own subscription to the same topic.
	 */
	private void selectTabRefresh(PlayListService.PlayItem playItem) {
		CTabItem tab = tabFolder.getSelection();
		IPlayerTabComposite playerTabItemComposite = (IPlayerTabComposite)tab.getData();
		playerTabItemComposite.dataLoading(playItem);
	}
	
	@Inject @Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") AMEntity entity) {
		// Wraps the refreshed entity in a play item and always feeds the media info page,
		// whichever tab is showing.
		PlayListService.PlayItem playItem =  PlayListService.getInstance().makePlayItem(entity);
		mediaInfoComp.dataLoading(playItem);
	}
	
	@Inject @Optional
	public void timelineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity) {
		CTabItem tabItem = tabFolder.getSelection();
		// Tests the selected tab's data but casts the field. Both are the same object, because the
		// timeline tab's data is timelineComp.
		if(tabItem.getData() instanceof TimelineComp) {
			((TimelineComp)timelineComp).timelineAdd(entity);
		}
	}
	

	@PreDestroy
	public void preDestroy() {
		// Uninjecting stops each page's event subscriptions and runs its @PreDestroy method, which
		// disposes the page composite.
		ContextInjectionFactory.uninject(mediaInfoComp, context);	
		ContextInjectionFactory.uninject(playListComp, context);	
		ContextInjectionFactory.uninject(timelineComp, context);	
		ContextInjectionFactory.uninject(subtitleComp, context);
		logger.debug("playerInfoTabComp destroy");
	}
}
