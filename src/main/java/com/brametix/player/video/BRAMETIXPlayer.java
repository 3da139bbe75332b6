/*
 * Runs a single video player window in SWT, with a top bar of controls and a sash that splits an
 * info tab from the player view. Play requests and player events update the shared
 * PlayListService's current item and post PLAY_ITEM_CHANGED on the event broker. The window
 * subscribes to that topic to refresh its title. getInstance must inject the instance before
 * open() builds the window, because the broker and context come from injection. Window size, full
 * screen, sidebar and on-top state are read from ConfigManager when the window is built and
 * written back in close().
 */
package com.brametix.player.video;

import com.brametix.conf.ConfigManager;
import com.brametix.core.media.util.DeleteHelper;
import com.brametix.core.web.IPlayListService;
import com.brametix.core.web.PlayListService;
import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.MediaType;
import com.brametix.player.PlayerImages;
import com.brametix.player.preference.PlayerPreference;
import com.brametix.player.util.PlayerUtils;
import com.brametix.player.video.composite.IPlayerView;
import com.brametix.player.video.composite.PlayerInfoTabComp;
import com.brametix.player.video.composite.PlayerViewComp;
import com.brametix.player.video.events.PlayEvent;
import com.brametix.player.video.events.PlayerCloseEvent;
import com.brametix.player.video.events.PlayerToggleEvent;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.player.video.listener.ShellMoveListener;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.CSSDefine;
import com.brametix.ui.theme.CSSUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.List;

import net.miginfocom.swt.MigLayout;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.preferencewindow.PreferenceWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * INSTANCE holds the single live player. shellClose clears it, so the next getInstance builds and
 * injects a fresh object.
 */
public final class BRAMETIXPlayer implements IAMRCPPlayer {
	private static final Logger logger = LoggerFactory.getLogger(BRAMETIXPlayer.class);
	@Inject private IEclipseContext context;
	@Inject	private IEventBroker eventBroker;
	private Shell shell;
	private Display display;
	private Composite topComp;
	private CLabel ext;
	private CLabel title;
	/**
	 * Package-visible. Both images are disposed with ontopBtn, and shellOnTop swaps between them.
	 */
	Chips ontopBtn;
	Image notopImage;
	Image topImage;
	private IPlayerView playerComp;
	private PlayerInfoTabComp playerInfoTabComp;
	private Chips sidebarExpandOrCollapseBtn;
	private Chips fullBtn; 
	/**
	 * This is the shared playlist whose current item every play path, button and event handler
	 * reads or replaces.
	 */
	private IPlayListService playListService = PlayListService.getInstance();
	private CustomSashForm sashForm;
	public static IAMRCPPlayer INSTANCE;
	/**
	 * Loaded from config in createGui and updated only by the All toggle. The WindowFull toggle
	 * and the full-screen button leave it unchanged.
	 */
	private boolean isFullScreen = false;
	/**
	 * Holds the sidebar choice that the All toggle restores when leaving full screen.
	 */
	private boolean isShowSidebar = true;
	
	
	public static IAMRCPPlayer getInstance(IEclipseContext context) {
		if (INSTANCE == null) {
			INSTANCE = new BRAMETIXPlayer();
			ContextInjectionFactory.inject(INSTANCE, context);
		}
		return INSTANCE;
	}
	
	private BRAMETIXPlayer() { }
	
	/**
	 * Returns true from the first getInstance until shellClose, whether or not the window has been
	 * opened.
	 */
	public static boolean isRunning() {
		if (INSTANCE == null) {
			return false;
		} else {
			return true;
		}
	}
    
	/**
	 * The old playlist is replaced before the item is resolved. When the item cannot be made, the
	 * new list stays in place and the current item is left unchanged.
	 */
	@Override
	public void play(List<? extends AMEntity> _playList, AMEntity _playEntity) {		
		// 플레이 아이템들을  재조정
		playListService.clear();
		playListService.addAll(_playList);

		PlayItem playItem = playListService.makePlayItem(_playEntity);
		if (playItem == null) {
			AMDialog.notify("파일 확인 불가", "재생을 위한 파일을 찾을수 없습니다. 파일이 삭제되었거나 이동된 상태일수 있습니다. 폴더를 동기화 시켜주세요.");
			return;
		}
		
		playListService.setPlayItem(playItem);

		// send message to player.
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", playItem);
	}
	
	@Override
	public void play(TimelineEntity _playEntity) {
		/// 타임라인 엔터티의 경우, 재생 리스트에 추가
		PlayItem playItem = playListService.add(_playEntity);
		if (playItem == null) {
			AMDialog.notify("파일 확인 불가", "타임라인 재생을 위한 파일을 찾을수 없습니다. 파일을 확인 및 타임라인 관리에서 최적화를 실행해주세요.");
			return;
		}
		
		playListService.setPlayItem(playItem);
		// send message to player.
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", playItem);
	}
	
	/**
	 * Replaces the context that createGui and resourceRelease later use to inject and uninject the
	 * child views.
	 */
	public void setIEclipseContext(IEclipseContext context) {
		this.context = context;
	}

	@Override
	public void open() {
		// Builds the window only once per instance. A second call while the shell exists does
		// nothing.
		if (shell == null) {
			createGui();
			shell.open();
			// Under GTK a shell made full screen before it is opened comes up 1x1.
			shell.setFullScreen(isFullScreen);
		}
	}

	private void createGui() {
		// Gives the playlist service the broker before any view is built and injected.
		playListService.setEventBroker(eventBroker);
		
		shell = new Shell(SWT.RESIZE);
		CSSUtils.setCSSId(shell, CSSDefine.CssId.BrametixPlayer);
		shell.setImage(AMImages.Player32.getImage());
		shell.setText("BRAMETIX Player");
		shell.setLayout(new FillLayout());
		
		// Read before the shell opens so that open() can apply it once the shell is showing.
		isFullScreen = ConfigManager.instance().playerConfig().fullScreen;
		
		display = shell.getDisplay();
		
		// The saved size is set in full screen too: leaving full screen returns to it.
		int width = ConfigManager.instance().playerConfig().playerWidth;
		int height = ConfigManager.instance().playerConfig().playerHeight;
		
		// Sizes of 100 or less count as unset. Example: a 1280x720 size on a 1920x1080 monitor at
		// 0,0 gives x = (1920-1280)/2 = 320 and y = (1080-720)/2 = 180.
		if (width > 100 && height > 100) {
			// 스크린에 센터에 놓기 위해 가로/세로 길이 셋팅된 이후 처리해야함.
			Monitor monitor = display.getPrimaryMonitor();
			Rectangle monitorRect = monitor.getBounds();
			
			int x = monitorRect.x + (monitorRect.width - width) / 2;
			int y = monitorRect.y + (monitorRect.height - height) / 2;
			shell.setBounds(x, y, width, height);
		} else {
			// The default size is set outright: a shell opened full screen keeps it to go back to.
			shell.setSize(shell.getSize());
		}
		
		// A close from the window system comes through here instead of close(). Uninjecting this
		// player runs preDestroy, which calls close(), so the window size and sidebar state are saved.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				resourceRelease();
			}
		});

		// A single-column grid with no spacing stacks the top bar above the sash area.
		Composite mainComp = new Composite(shell, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainComp);
		mainComp.setBackground(AMColor.getColor(0, 0, 0));
		
		topComp = createTopComp(mainComp);
		
		Composite sashComp = new Composite(mainComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(sashComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashComp);
		
		sashForm = new CustomSashForm(sashComp, SWT.HORIZONTAL);
		
		sashForm.setNoHideLeft(true);
		sashForm.setNoHideRight(true);
		
		sashForm.setSashWidth(3);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);
		sashForm.setBackground(AMColor.getColor(0, 0, 0));
		
		
		// The info tab is created first, so it is sashForm child 0 and the player view is child 1.
		// Hiding the sidebar maximizes child 1, so this creation order must not change.
		playerInfoTabComp = new PlayerInfoTabComp(this, sashForm, SWT.NONE);
		ContextInjectionFactory.inject(playerInfoTabComp, context);
		
		try {
			playerComp = new PlayerViewComp(this, sashForm, SWT.NONE);
			ContextInjectionFactory.inject(playerComp, context);
			
		} catch (Exception e) {
			// The dialog is shown, the half-built window is closed so that a later open() builds it
			// anew, and the error is rethrown, so open() does not reach shell.open().
			AMDialog.error(shell, "오류", "플레이어 모듈을 로드하는 중에 문제가 발생하였습니다.\n개발자에게 문의하세요.");
			close();
			throw new RuntimeException(e);
		}

		// Weights of 3 to 10 give the info tab about 3/13, roughly 23%, of the width.
		sashForm.setWeights(new int[] { 3, 10 });
		
		// The field keeps the saved choice, which leaving full screen restores.
		isShowSidebar = ConfigManager.instance().playerConfig().sideBar;
		if (!isShowSidebar) {
			sashForm.setMaximizedControl(sashForm.getChildren()[1]);		
		}
		
		if (!isFullScreen) {
			GUIHelper.centerShell(shell);
		}
		
		shellOnTop(ConfigManager.instance().playerConfig().onTop);
	}

	/**
	 * The MigLayout columns are the logo, the 30-pixel extension label, the title that grows and
	 * shrinks, and six button columns in creation order.
	 */
	private Composite createTopComp(Composite mainComp) {
		
		Color backColor = AMColor.getColor(30, 30, 30);
		
		Composite topComp = new Composite(mainComp, SWT.NONE);
		
		topComp.setBackground(backColor);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);
		
		topComp.setLayout(new MigLayout("fill, insets 0", "[][30][grow,shrink,fill][][][][][][]", "[]"));
		
		
		
		Label logo = new Label(topComp, SWT.NONE);
		logo.setLayoutData("gapleft 10");
		
		logo.setBackground(backColor);
		logo.setForeground(AMColor.getDark_FontColor_192_192_255());
		// Each image is created for this window and disposed together with the widget it is
		// registered on.
		Image logoImage = PlayerImages.createImage("logo/player22.png");
		GUIHelper.addDisposer(logo, logoImage);
		logo.setImage(logoImage);
		
		ext = new CLabel(topComp, SWT.NONE);
		ext.setBackground(backColor);
		ext.setForeground(AMColor.getDark_FontColor_98_114_164());
		
		title = new CLabel(topComp, SWT.NONE);
		title.setBackground(backColor);
		title.setForeground(AMColor.getDark_FontColor_192_192_255());
		
		// 제목 영역을 끌어서 창 이동
		ShellMoveListener moveListener = new ShellMoveListener(shell);
		title.addListener(SWT.MouseDown, moveListener);
		title.addListener(SWT.MouseUp, moveListener);
		title.addListener(SWT.MouseMove, moveListener);
		
		ontopBtn = new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(ontopBtn);

		notopImage = PlayerImages.createImage("pin_notop_22.png");
		topImage = PlayerImages.createImage("pin_top_22.png");
		GUIHelper.addDisposer(ontopBtn, notopImage);
		GUIHelper.addDisposer(ontopBtn, topImage);
		ontopBtn.setImage(notopImage);
		ontopBtn.setToolTipText("항상 위에");
		// Passes the chip's selection state to shellOnTop, which then sets the image, tooltip and
		// selection to match.
		ontopBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shellOnTop(ontopBtn.getSelection());
			}
		});
		
		
		Chips configBtn = new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(configBtn);
		
		Image configImage = PlayerImages.createImage("config_22.png");
		GUIHelper.addDisposer(configBtn, configImage);
		configBtn.setImage(configImage);
		configBtn.setToolTipText("설정 변경하기");
		configBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				PreferenceWindow prefWin = PlayerPreference.createPlayerPrefWindow(shell);

				// Settings are saved and announced only when the preference window returns true.
				// The empty payload just tells subscribers to reload.
				if(prefWin.open()) {
					PlayerPreference.savePlayerConf(prefWin.getValues());
					eventBroker.post("TOPIC_BRAMETIX/Player/PlayerConfChange", "");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		Chips externalPlayerBtn = new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(externalPlayerBtn);
		
		Image externalPlayerImage = PlayerImages.createImage("potplayer_22.png");
		GUIHelper.addDisposer(externalPlayerBtn, externalPlayerImage);
		externalPlayerBtn.setImage(externalPlayerImage);
		externalPlayerBtn.setToolTipText("기본 Player로 전환하기");
		externalPlayerBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the current file with the system's default program. The player window
				// closes in every case, even when there is no current item.
				PlayItem playItem = PlayListService.getInstance().getPlayItem();
				if (playItem != null) {
					if(!Utils.isEmpty(playItem.movieFile.getFilePath()))
						Program.launch(playItem.movieFile.getFilePath());
					else 
						AMDialog.warning(shell, "파일 경로 오류", "미디어의 파일경로가 존재하지 않습니다.");
				}
				BRAMETIXPlayer.this.close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		this.sidebarExpandOrCollapseBtn= new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(sidebarExpandOrCollapseBtn);
		
		Image sidebarImage = PlayerImages.createImage("sidebar_22.png");
		GUIHelper.addDisposer(sidebarExpandOrCollapseBtn, sidebarImage);
		sidebarExpandOrCollapseBtn.setImage(sidebarImage);
		sidebarExpandOrCollapseBtn.setToolTipText("Sidebar 보이기/감추기");
		// This path toggles the sash directly and does not update isShowSidebar, unlike the
		// Sidebar event.
		sidebarExpandOrCollapseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleSidebar();	
			}
		});
		
		fullBtn= new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(fullBtn);
		Image fullScreenImage = PlayerImages.createImage("fullscreen_22.png");
		GUIHelper.addDisposer(fullBtn, fullScreenImage);
		fullBtn.setImage(fullScreenImage);
		fullBtn.setToolTipText("창 원래크기/최대화");
		fullBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleFull();
			}
		});

		
		
		Chips closeBtn = new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(closeBtn);
		
		Image closeImage = PlayerImages.createImage("close_22.png");
		GUIHelper.addDisposer(closeBtn, closeImage);
		closeBtn.setImage(closeImage);
		closeBtn.setToolTipText("창 닫기");
		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BRAMETIXPlayer.this.close();
			}
		});
		
		// Fills the labels from the item that is already current, since event-driven updates only
		// reach labels that already exist.
		PlayItem playItem = playListService.getPlayItem();
		playItemChange(playItem);
		
		return topComp;
	}

	/**
	 * Updates only the in-memory config. The value is written to disk when close() calls
	 * saveBrametixConfig.
	 */
	private void shellOnTop(boolean onTop) {
		// Does nothing before the window is built or after it is closed, so the config flag
		// changes only while a shell is live.
		if (shell == null || shell.isDisposed()) return;

		if (onTop) {
			ontopBtn.setImage(topImage);
			ontopBtn.setToolTipText("항상 위에 해제 (현재 항상 위에)");
			ontopBtn.setSelection(true);
			PlayerUtils.setAlwaysOnTop(shell, true);
			ConfigManager.instance().playerConfig().onTop = true;
		} else {
			ontopBtn.setImage(notopImage);
			ontopBtn.setToolTipText("항상 위에 전환");
			ontopBtn.setSelection(false);
			PlayerUtils.setAlwaysOnTop(shell, false);
			ConfigManager.instance().playerConfig().onTop = false;
		}
	}
	
	@Inject @Optional public void currentPlayerItemChangedFromPlayList(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST") PlayItem _playItem) {
		playItemChange(_playItem);
	}
	
	@Inject @Optional public void currentPlayerItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED") PlayItem _playItem) {
		playItemChange(_playItem);
	}
	
	// PlayItem 변경 시 창 제목과 상단 표시 갱신.
	private void playItemChange(PlayItem _playItem) {
		
		if (shell == null || shell.isDisposed()) return;
		// If the labels are gone but the shell is alive, only the default window title is
		// restored.
		if (ext == null || ext.isDisposed() || title == null || title.isDisposed()) {
			shell.setText("BRAMETIX Player");
			return;
		}
		
		if (_playItem == null) {
			shell.setText("BRAMETIX Player");
			ext.setText("");
			title.setText("플레이 아이템을 식별할수 없습니다.");
			
		} else {
			MovieFileEntity mFile = _playItem.getMovieFileEntity();
			// The window title shows the full name, while the top bar shows the extension
			// uppercased (for example "mp4" becomes "MP4") and the name separately.
			shell.setText(mFile.getFileFullName());
			
			ext.setText(mFile.getFileExt().toUpperCase());
			title.setText(mFile.getFileName());
		}
	}
	
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		if (entityList == null || entityList.isEmpty()) return;

		if (entityList.get(0) instanceof MovieFileEntity) {
			MovieFileEntity entity = (MovieFileEntity) entityList.get(0);

			PlayItem _playItem = playListService.makePlayItem(entity);

			if (playListService.contains(_playItem)) {
				playListService.setPlayItem(_playItem);
				// send message to player.
				eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", _playItem);
			} else {
				AMDialog.notify("알림", "해당 미디어는 현재의 플레이 리스트에 존재하지 않습니다.");
			}

		} else if (entityList.get(0) instanceof TimelineEntity) {
			TimelineEntity entity = (TimelineEntity) entityList.get(0);

			PlayItem _playItem = playListService.makePlayItem(entity);
			if (_playItem != null) {
				playListService.setPlayItem(_playItem);
				// send message to player.
				eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", _playItem);
			}
		}
	}

	/**
	 * Returns the new full-screen state.
	 */
	private boolean toggleFull() {
		boolean isMax = shell.getFullScreen();
		shell.setFullScreen(!isMax);
		return !isMax;
	}

	/**
	 * A null maximized control means both panes are showing. The return value is the visibility
	 * before the toggle, so callers negate it to get the new state.
	 */
	private boolean toggleSidebar() {
		boolean isShowSidebar = sashForm.getMaximizedControl() == null;
		if (!isShowSidebar) {
			sashForm.setMaximizedControl(null);
		} else { // hide
			sashForm.setMaximizedControl( sashForm.getChildren()[1]);
		}
		return isShowSidebar;
	}
	
	@Inject @Optional
	public void playerToggleEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerToggleEvent event) {
		if (event == PlayerToggleEvent.Sidebar) {
			// The field stores the visibility after the toggle. The All case below uses it when
			// leaving full screen.
			isShowSidebar = !toggleSidebar();
		} else if (event == PlayerToggleEvent.WindowFull){
			toggleFull();	
		} else if (event == PlayerToggleEvent.All) {
			isFullScreen = toggleFull();
			if (isFullScreen) {
				boolean _isShowSidebar = sashForm.getMaximizedControl() == null;
				if (_isShowSidebar) {
					toggleSidebar();	
				}
			} else {
				if (isShowSidebar) {
					boolean _isShowSidebar = sashForm.getMaximizedControl() == null;
					if (!_isShowSidebar) {
						toggleSidebar();
					}
				}
			}
		}
	}
	
	/**
	 * The current item's source is posted before clear() drops it, so other views can select that
	 * item. Uninjecting this player also unsubscribes its event methods.
	 */
	private void resourceRelease() {
		if (playListService.getPlayItem() != null) {
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_GALLERY_ITEM", playListService.getPlayItem().srcItem);
		}
		playListService.clear();
		
		ContextInjectionFactory.uninject(playerInfoTabComp, context);
		ContextInjectionFactory.uninject(playerComp, context);
		ContextInjectionFactory.uninject(this, context);
		
		sidebarExpandOrCollapseBtn = null;
		fullBtn = null;
	}
	
	
	/**
	 * INSTANCE is cleared first so isRunning reports false. Setting shell to null lets a later
	 * open() on a new instance build a fresh window.
	 */
	private void shellClose() {
		INSTANCE = null;
		if (shell != null && !shell.isDisposed()) {
			shell.close();
			shell.dispose();
			shell = null;
		}
	}

	@Override
	public void close() {
		
		// 창 크기 및 상태 저장.
		if (!shell.isDisposed() && !shell.getFullScreen()) {
			int windowWidth = shell.getSize().x;
			int windowHeight = shell.getSize().y;

			ConfigManager.instance().playerConfig().playerWidth = windowWidth;
			ConfigManager.instance().playerConfig().playerHeight = windowHeight;
			ConfigManager.instance().playerConfig().fullScreen = false;

		} else {
			ConfigManager.instance().playerConfig().fullScreen = true;
		}

		// Sidebar visibility is taken from the sash itself, not from the isShowSidebar field. The
		// save below also writes the on-top flag that shellOnTop set.
		boolean isShowSidebar = sashForm.getMaximizedControl() == null;
		ConfigManager.instance().playerConfig().sideBar = isShowSidebar;
		ConfigManager.instance().saveBrametixConfig();
		
		resourceRelease();
		// 마지막으로 shell 자체의 리소스에 대해서 정리 처리.
		shellClose();
		
	}
	
	/**
	 * Runs when the player is uninjected or its context is disposed. It closes the window before
	 * logging.
	 */
	@PreDestroy
	public void preDestroy() {
		close();
		System.gc();
		logger.debug("BRAMETIX Player destroy");
	}

	@Inject @Optional
	public void closeEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerCloseEvent event) {
		close();
	}
	 
	/**
	 * send is synchronous, so PRE_MODIFY_FILEITEM subscribers finish before the confirm dialog
	 * opens. The message is sent even when there is no current item.
	 */
	@Inject @Optional	
	public void deleteCurrentItemEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/DeleteCurrentItem") Object eventSrc) {
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");

		PlayItem playItem = playListService.getPlayItem();
		if (playItem == null) {
			AMDialog.error("플레이되는 파일을 식별할 수 없습니다.");
			return;
		}
		
		boolean isOk = MessageDialog.openConfirm(shell, "삭제 확인", "현재 파일을 삭제하시겠습니까?");
		boolean isDeleted = false;
		if (isOk) {
			isDeleted = DeleteHelper.deleteFile(playItem.movieFile);
		}
		if (isDeleted && playListService.size() > 0) {
			// 삭제 후 재생할 다음 항목 결정.
			int currentIndex = playListService.indexOf(playItem);
			int nextIndex = currentIndex;
			
			if (currentIndex == playListService.size() - 1) {
				nextIndex = currentIndex - 1;
			} else {
				nextIndex = currentIndex + 1; 
			}
			
			PlayItem nextPlayItem = null;
			
			if (nextIndex < playListService.size() && nextIndex >= 0) {
				nextPlayItem = playListService.get(nextIndex);
			}
			
			// Subscribers are told which file was deleted before the item leaves the playlist.
			eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", playItem.movieFile);

			playListService.remove(playItem);
			
			if (nextPlayItem != null) {
				playInner(nextPlayItem);
			}
		}
	}
	
	@Override
	public MediaType getMediaType() {
		return ConfigManager.instance().getMediaType();
	}

	/**
	 * Steps one place through the playlist and stops at either end without wrapping. Nothing
	 * happens when there is no current item.
	 */
	@Inject @Optional
	public void playEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayEvent event) {
		PlayItem currentItem = playListService.getPlayItem();
		if (currentItem == null) return;
		
		if (event == PlayEvent.PREV) {
			int prevIndex = playListService.indexOf(currentItem) - 1;
			if (prevIndex >= 0) {
				PlayItem prevFile = playListService.get(prevIndex);
				playInner(prevFile);
			}
		} else if (event == PlayEvent.NEXT) {
			int nextIndex = playListService.indexOf(currentItem) + 1;
			if (nextIndex < playListService.size()) {
				PlayItem nextFile = playListService.get(nextIndex);
				playInner(nextFile);
			}
		}
	}
	

	/**
	 * Does the same set-and-post pair as the public play methods, so all subscribers, including
	 * this window's title refresh, see the change.
	 */
	private void playInner(PlayItem _playItem) {
		playListService.setPlayItem(_playItem);
		// send message to player.
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", _playItem);
	}

	@Override
	public IPlayerView getPlayer() {
		return playerComp;
	}

	@Override
	public Shell getShell() {
		return shell;
	}
	
	/**
	 * Searches the parent's subtree depth first. Composite children are checked through the
	 * recursive self test, and other controls are compared directly. Returns false if either
	 * widget is disposed.
	 */
	public static boolean isChildOrSelf(Widget child, Composite parent) {
	    if (child.isDisposed() || parent.isDisposed()) {
	    	return false;
	    }
	    
	    if (child == parent) {
	    	return true;
	    }
	    	
	    
	    for (Control c : parent.getChildren()) {
	       if(c instanceof Composite) {
	    	   if (isChildOrSelf(child, (Composite)c)) return true;
	       } else {
	    	   if (c == child) return true;
	       }
	    }
	    
	    return false;
	}

	/**
	 * Returns null until createGui has built the top bar.
	 */
	@Override
	public Composite getTopComp() {
		return topComp;
	}
}
