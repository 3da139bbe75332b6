/*
 * Runs a single borderless video player window that shows one item of a shared play list, with a
 * draggable title bar, a sidebar info panel and a video view side by side in a split pane.
 * getInstance creates and injects one instance. play fills the play list service and posts
 * PLAY_ITEM_CHANGED, and open builds the shell once. Injected topic handlers change the item,
 * toggle the sidebar and full screen, delete the current file and close the window. close saves
 * window size, full-screen and sidebar state to the player config, releases injection, disposes
 * the shell and clears INSTANCE so the next getInstance builds a new player.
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
import com.brametix.player.preference.PlayerPreference;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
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

public final class BRAMETIXPlayer_back implements IAMRCPPlayer {

	private static final Logger logger = LoggerFactory.getLogger(BRAMETIXPlayer_back.class);

	@Inject
	private IEclipseContext context;

	@Inject
	private IEventBroker eventBroker;
	/**
	 * Null until open builds the window and again after shellClose; open and close test it to tell
	 * whether a window exists.
	 */
	private Shell shell;
	private Display display;
	private Composite topComp;
	private Label title;
	private IPlayerView playerComp;
	private PlayerInfoTabComp playerInfoTabComp;
	private Chips sidebarExpandOrCollapseBtn;
	private Chips fullBtn;
	private IPlayListService playListService = PlayListService.getInstance();
	private CustomSashForm sashForm;

	/**
	 * The single player, set by getInstance and reset to null by shellClose, so a closed player is
	 * replaced by a fresh one on the next getInstance call.
	 */
	public static IAMRCPPlayer INSTANCE;
	/**
	 * Taken from the config when the shell is built and updated only by the All toggle; WindowFull
	 * toggles the shell without touching it.
	 */
	private boolean isFullScreen = false;
	/**
	 * The sidebar choice to restore when the All toggle leaves full screen; it is not changed when
	 * All hides the sidebar on entering full screen.
	 */
	private boolean isShowSidebar = true;

	/**
	 * Injection happens only when the instance is created, so a context passed while INSTANCE is
	 * set is ignored.
	 */
	public static IAMRCPPlayer getInstance(IEclipseContext context) {
		if (INSTANCE == null) {
			INSTANCE = new BRAMETIXPlayer_back();
			ContextInjectionFactory.inject(INSTANCE, context);
		}
		return INSTANCE;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private BRAMETIXPlayer_back() {

	}

	/**
	 * Replaces the whole play list, then resolves the entity to play against it; a null item means
	 * its file cannot be found, and the user is told to sync the folder instead. The posted event
	 * also reaches currentPlayerItemChanged, which updates the title.
	 */
	@Override
	public void play(List<? extends AMEntity> _playList, AMEntity _playEntity) {

		// Clearing first leaves the list holding only the new entries.
		playListService.clear();
		playListService.addAll(_playList);
		PlayItem playItem = playListService.makePlayItem(_playEntity);
		if (playItem == null) {
			AMDialog.notify("파일 확인 불가", "재생을 위한 파일을 찾을수 없습니다. 파일이 삭제되었거나 이동된 상태일수 있습니다. 폴더를 동기화 시켜주세요.");
			return;
		}

		playListService.setPlayItem(playItem);

		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", playItem);
	}

	/**
	 * Appends the timeline to the current list rather than replacing it; a null item means the
	 * timeline's file was not found.
	 */
	@Override
	public void play(TimelineEntity _playEntity) {

		PlayItem playItem = playListService.add(_playEntity);
		if (playItem == null) {
			AMDialog.notify("파일 확인 불가", "타임라인 재생을 위한 파일을 찾을수 없습니다. 파일을 확인 및 타임라인 관리에서 최적화를 실행해주세요.");
			return;
		}

		playListService.setPlayItem(playItem);

		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", playItem);
	}

	/**
	 * Replaces the context later used to inject the child composites and to uninject everything in
	 * resourceRelease.
	 */
	public void setIEclipseContext(IEclipseContext context) {
		this.context = context;
	}

	/**
	 * Builds the window only the first time; while a shell exists, further calls do nothing.
	 */
	@Override
	public void open() {
		if (shell == null) {
			shell = createShell();
			shell.open();
		}
	}

	private Shell createShell() {

		// The service gets the broker before any child composite exists.
		playListService.setEventBroker(eventBroker);

		Shell shell = new Shell(SWT.NO_TRIM | SWT.RESIZE);
		CSSUtils.setCSSId(shell, CSSDefine.CssId.BrametixPlayer);
		shell.setImage(AMImages.Player32.getImage());
		shell.setText("BRAMETIX Player");
		shell.setLayout(new FillLayout());

		this.isFullScreen = ConfigManager.instance().playerConfig().fullScreen;
		shell.setFullScreen(isFullScreen);

		display = shell.getDisplay();

		// Saved sizes of 100 or less on either side count as unset and the shell keeps its default
		// size. Centering example: a 1920x1080 monitor at 0,0 and a saved 1280x720 window give x =
		// (1920 - 1280) / 2 = 320 and y = (1080 - 720) / 2 = 180.
		if (!isFullScreen) {
			int width = ConfigManager.instance().playerConfig().playerWidth;
			int height = ConfigManager.instance().playerConfig().playerHeight;
			if (width > 100 && height > 100) {
				Monitor monitor = display.getPrimaryMonitor();
				Rectangle monitorRect = monitor.getBounds();
				int x = monitorRect.x + (monitorRect.width - width) / 2;
				int y = monitorRect.y + (monitorRect.height - height) / 2;
				shell.setBounds(x, y, width, height);
			}
		}

		// Runs whenever the window closes, including through the system close, so the play list is
		// cleared and handlers are uninjected on that path too.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				BRAMETIXPlayer_back.this.resourceRelease();
			}
		});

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

		// The info panel is created first so it is sash child 0 and the video view child 1;
		// toggleSidebar and the hide step below rely on index 1 being the video view.
		playerInfoTabComp = new PlayerInfoTabComp(this, sashForm, SWT.NONE);
		ContextInjectionFactory.inject(playerInfoTabComp, context);

		// A failure here shows an error dialog and rethrows, so open never gets a shell and the
		// field stays null.
		try {
			playerComp = new PlayerViewComp(this, sashForm, SWT.NONE);
			ContextInjectionFactory.inject(playerComp, context);
		} catch (Exception e) {
			AMDialog.error("플레이어 모듈을 로드하는 중에 문제가 발생하였습니다.\n개발자에게 문의하세요.");
			throw new RuntimeException(e);
		}

		// Gives the sidebar 3 of 13 parts of the width, about 23 percent, and the video 10.
		sashForm.setWeights(new int[] { 3, 10 });

		// The field keeps the saved choice, which leaving full screen restores.
		isShowSidebar = ConfigManager.instance().playerConfig().sideBar;

		if (!isShowSidebar) {
			// Maximizing the video view hides the sidebar; setMaximizedControl(null) later shows
			// it again.
			sashForm.setMaximizedControl(sashForm.getChildren()[1]);
		}

		if (!isFullScreen) {
			GUIHelper.centerShell(shell);
		}

		return shell;
	}

	private Composite createTopComp(Composite mainComp) {
		Composite topComp = new Composite(mainComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);
		// Six columns: the title area, which grabs the spare width, and five buttons packed to the
		// right.
		GridLayoutFactory.fillDefaults().spacing(0, 2).margins(0, 0).numColumns(6).applyTo(topComp);

		Composite topLeftComp = new Composite(topComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(topLeftComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(topLeftComp);
		topLeftComp.setBackground(DesignHelper.getBackColor());

		title = new Label(topLeftComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(title);
		title.setBackground(DesignHelper.getBackColor());
		title.setForeground(AMColor.getColor(200, 200, 200));
		// Read once when the top bar is built. Later item changes update the title through events,
		// and the external-player button reads the current item when it is clicked.
		final PlayItem playItem = playListService.getPlayItem();
		if (playItem != null) {
			title.setText(playItem.getTitle());
		} else {
			title.setText("플레이 대상 식별 오류.");
		}

		// The shell field is set only after createShell returns, so the composite's shell is used.
		ShellMoveListener l = new ShellMoveListener(mainComp.getShell());
		title.addListener(SWT.MouseDown, l);
		title.addListener(SWT.MouseUp, l);
		title.addListener(SWT.MouseMove, l);

		Chips configBtn = new Chips(topComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(configBtn);
		configBtn.setImage(AMImages.Config.getImage());
		configBtn.setToolTipText("설정 변경하기");
		// The config is saved and PlayerConfChange posted with an empty payload only when the
		// preference window returns true.
		configBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The shell field is read at click time, when it is already set.
				PreferenceWindow prefWin = PlayerPreference.createPlayerPrefWindow(shell);
				if (prefWin.open()) {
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
		externalPlayerBtn.setImage(AMImages.Player_Pot.getImage());
		externalPlayerBtn.setToolTipText("기본 Player로 전환하기");
		// Opens the current file in the system's default program for its type, then closes this
		// player whether or not anything was launched.
		externalPlayerBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				PlayItem playItem = playListService.getPlayItem();
				if (playItem != null) {
					if (!Utils.isEmpty(playItem.movieFile.getFilePath())) {
						Program.launch(playItem.movieFile.getFilePath());
					} else {
						AMDialog.warning("파일 경로 오류", "미디어의 파일경로가 존재하지 않습니다.");
					}
				}
				close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Kept in a field, unlike the other buttons, and nulled in resourceRelease.
		this.sidebarExpandOrCollapseBtn = new Chips(topComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(sidebarExpandOrCollapseBtn);

		DesignHelper.setChipButtonColor(sidebarExpandOrCollapseBtn);
		sidebarExpandOrCollapseBtn.setImage(AMImages.SideBar_Show.getImage());
		sidebarExpandOrCollapseBtn.setToolTipText("Sidebar 보이기/감추기");
		sidebarExpandOrCollapseBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleSidebar();
			}
		});

		fullBtn = new Chips(topComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(fullBtn);
		DesignHelper.setChipButtonColor(fullBtn);
		fullBtn.setImage(AMImages.Resize_Full.getImage());
		fullBtn.setToolTipText("창 원래크기/최대화");
		fullBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleFull();
			}
		});

		Chips closeBtn = new Chips(topComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(closeBtn);
		DesignHelper.setChipButtonColor(closeBtn);
		closeBtn.setImage(AMImages.Exit.getImage());
		closeBtn.setText("Close");
		closeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		return topComp;
	}

	@Inject
	@Optional
	public void currentPlayerItemChangedFromPlayList(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST") PlayItem _playItem) {
		titleChange(_playItem);
	}

	@Inject
	@Optional
	public void currentPlayerItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED") PlayItem _playItem) {
		titleChange(_playItem);
	}

	private void titleChange(PlayItem _playItem) {

		// The title is null before the top bar is built and disposed after the window closes, so
		// events at those times are ignored.
		if (title != null && !title.isDisposed() && _playItem != null) {
			title.setText(_playItem.getTitle());
		}
	}

	/**
	 * Only the first selected entity counts. A movie file switches playback only if it is already
	 * in the list, while a timeline switches whenever it resolves to an item, without a membership
	 * check. Other types are ignored.
	 */
	@Inject
	@Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		if (entityList == null || entityList.isEmpty()) {
			return;
		}

		Object o;
		if ((o = entityList.get(0)) instanceof MovieFileEntity) {

			MovieFileEntity entity = (MovieFileEntity) o;

			PlayItem _playItem = playListService.makePlayItem(entity);

			if (playListService.contains(_playItem)) {
				playListService.setPlayItem(_playItem);
				eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", _playItem);
			} else {
				AMDialog.notify("알림", "해당 미디어는 현재의 플레이 리스트에 존재하지 않습니다.");
			}

		} else if ((o = entityList.get(0)) instanceof TimelineEntity) {

			TimelineEntity entity = (TimelineEntity) o;
			PlayItem _playItem = playListService.makePlayItem(entity);
			if (_playItem != null) {
				playListService.setPlayItem(_playItem);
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
	 * The sidebar is visible when nothing is maximized. Returns the state before the toggle, so
	 * true means the sidebar was just hidden.
	 */
	private boolean toggleSidebar() {
		boolean _isShowSidebar = sashForm.getMaximizedControl() == null;

		if (!_isShowSidebar) {
			sashForm.setMaximizedControl(null);
		} else {
			sashForm.setMaximizedControl(sashForm.getChildren()[1]);
		}
		return _isShowSidebar;
	}

	/**
	 * All couples both toggles: entering full screen hides a visible sidebar, and leaving it shows
	 * the sidebar again only when isShowSidebar holds and it is hidden.
	 */
	@Inject
	@Optional
	public void playerToggleEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerToggleEvent event) {
		if (event == PlayerToggleEvent.Sidebar) {
			// toggleSidebar returns the state before the toggle, so the state now is its opposite.
			isShowSidebar = !toggleSidebar();

		} else if (event == PlayerToggleEvent.WindowFull) {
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
	 * Posts the playing entry's source item before clearing the list, while it is still known.
	 * Uninjecting the composites and this player unsubscribes their topic handlers, so a closed
	 * player no longer reacts to events.
	 */
	private void resourceRelease() {
		if (playListService.getPlayItem() != null) {
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_GALLERY_ITEM", playListService.getPlayItem().srcItem);
		}

		playListService.clear();

		ContextInjectionFactory.uninject(playerInfoTabComp, context);
		ContextInjectionFactory.uninject(playerComp, context);
		ContextInjectionFactory.uninject(BRAMETIXPlayer_back.this, context);

		sidebarExpandOrCollapseBtn = null;
		fullBtn = null;
	}

	/**
	 * INSTANCE is cleared even when the shell is already gone.
	 */
	private void shellClose() {
		INSTANCE = null;
		if (shell != null && !shell.isDisposed()) {
			shell.close();
			shell.dispose();
			shell = null;
		}
	}

	/**
	 * Order matters: state is saved while the shell and sash still exist, then resources are
	 * released and the shell disposed.
	 */
	@Override
	public void close() {
		// A player injected but never opened has no window or sidebar state to save.
		if (shell == null) {
			return;
		}
		// A disposed shell takes the else branch and records full screen as true; otherwise the
		// window size is saved only when not in full screen, keeping the last windowed size.
		if (!shell.isDisposed() && !shell.getFullScreen()) {
			int windowWidth = shell.getSize().x;
			int windowHeight = shell.getSize().y;
			ConfigManager.instance().playerConfig().playerWidth = windowWidth;
			ConfigManager.instance().playerConfig().playerHeight = windowHeight;
			ConfigManager.instance().playerConfig().fullScreen = false;
		} else {
			ConfigManager.instance().playerConfig().fullScreen = true;
		}

		// sashForm exists whenever shell is non-null, since both come from createShell.
		boolean isShowSidebar = sashForm.getMaximizedControl() == null;
		ConfigManager.instance().playerConfig().sideBar = isShowSidebar;
		ConfigManager.instance().saveBrametixConfig();

		resourceRelease();
		shellClose();

	}
	
	/**
	 * Runs close when the container destroys this object; close returns at once if no window was
	 * opened.
	 */
	@PreDestroy
	public void preDestroy() {
		close();
		System.gc();
		logger.debug("BRAMETIX Player destroy");
	}

	/**
	 * Shares the MainviewPlayer topic with playerToggleEvent and playEvent; each handler is
	 * declared for a different payload type.
	 */
	@Inject
	@Optional
	public void closeEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayerCloseEvent event) {
		close();
	}

	@Inject
	@Optional
	public void deleteCurrentItemEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/DeleteCurrentItem") Object eventSrc) {
		// send delivers synchronously, so PRE_MODIFY_FILEITEM subscribers run before the
		// confirmation dialog.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");

		PlayItem playItem = playListService.getPlayItem();
		if (playItem == null) {
			AMDialog.error("플레이되는 파일을 식별할 수 없습니다.");
			return;
		}

		boolean isOk = MessageDialog.openConfirm(this.shell, "삭제 확인", "현재 파일을 삭제하시겠습니까?");
		boolean isDeleted = false;
		if (isOk) {
			isDeleted = DeleteHelper.deleteFile(playItem.movieFile);
		}

		// 삭제된 경우 다음 파일(마지막 파일이면 이전 파일)을 플레이
		if (isDeleted && playListService.size() > 0) {
			// Indices are computed before removal. In a list of 3, deleting index 2 picks index 1
			// and deleting index 0 picks index 1; in a list of 1, index 0 is last, so nextIndex is
			// -1 and nothing plays.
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

			// Deletion is announced and the item removed before the next one starts.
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
	 * PREV and NEXT stop at the ends of the list; there is no wraparound.
	 */
	@Inject
	@Optional
	public void playEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/MainviewPlayer") PlayEvent event) {

		PlayItem currentItem = playListService.getPlayItem();
		if (currentItem == null)
			return;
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
	 * Shared by navigation and deletion: sets the current item and broadcasts the change.
	 */
	private void playInner(PlayItem _playItem) {
		playListService.setPlayItem(_playItem);
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", _playItem);
	}

	@Override
	public IPlayerView getPlayer() {
		return playerComp;
	}

	@Override
	public Shell getShell() {
		return this.shell;
	}

	/**
	 * Searches the parent's tree depth first. Only controls are compared, so a widget that is not
	 * a control is never found unless it is the parent itself.
	 */
	public static boolean isChildOrSelf(Widget child, Composite parent) {

		if (child.isDisposed() || parent.isDisposed()) {
			return false;
		}

		// If the widget itself is the parent, return true
		if (child == parent) {
			return true;
		}

		// Recursively check all child widgets of the parent
		for (Control c : parent.getChildren()) {
			if (c instanceof Composite) {
				if (isChildOrSelf(child, (Composite) c)) {
					return true;
				}
			} else {
				if (c == child) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Composite getTopComp() {
		return this.topComp;
	}

}
