/*
 * Embeds a vlcj media player in an SWT composite, with a control bar under the video, and turns
 * mouse, wheel and key input into seek, volume, playlist and timeline actions. createGui must run
 * first: it reads the player config, builds the VLC factory and player, the video surface, the
 * control bar and the auto-hide thread, then posts the current play item so the broker handlers
 * below start playback through play and playPost. Media events from VLC arrive off the UI thread
 * and are marshalled back with asyncExec before any widget is touched; parsing results feed
 * generateStreamMenu, which rebuilds the audio and subtitle menus. The static mute and volume
 * values are loaded by loadConf, changed by the volume controls and written back to the config in
 * preDestroy. A background thread, the surface mouse listener and the playing event share the
 * hideThreadWait monitor and lastMoveTime to hide the bars after two idle seconds.
 */
package com.brametix.player.video.composite;

import com.brametix.conf.ConfigManager;
import com.brametix.core.web.PlayListService;
import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.dbs.AMDB;
import com.brametix.encode.dialog.VideoCutMergeDialog;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.nls.AMMessages;
import com.brametix.player.preference.PlayerPreference;
import com.brametix.player.service.PlayerService;
import com.brametix.player.util.VLCUtils;
import com.brametix.player.video.BRAMETIXPlayer;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.events.PlayEvent;
import com.brametix.player.video.events.PlayerCloseEvent;
import com.brametix.player.video.events.PlayerToggleEvent;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.player.video.helper.MarqueeType;
import com.brametix.player.video.helper.TickListener;
import com.brametix.player.video.helper.TickService;
import com.brametix.player.widgets.PlaySlider;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.coolbutton.CoolButton;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionEvent;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionListener;
import com.brametix.util.ImageUtil;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.util.file.SubTitleUtil;
import com.brametix.whisper.dialog.AISubtitleCreateInPlayerDialog;
import com.brametix.whisper.subtitle.WhisperManualService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.dialog.ChoiceItem;
import org.eclipse.nebula.widgets.opal.dialog.Dialog;
import org.eclipse.nebula.widgets.opal.preferencewindow.PreferenceWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.media.AudioTrackInfo;
import uk.co.caprica.vlcj.media.InfoApi;
import uk.co.caprica.vlcj.media.Media;
import uk.co.caprica.vlcj.media.MediaEventAdapter;
import uk.co.caprica.vlcj.media.MediaParsedStatus;
import uk.co.caprica.vlcj.media.MediaSlaveType;
import uk.co.caprica.vlcj.media.TextTrackInfo;
import uk.co.caprica.vlcj.player.base.Marquee;
import uk.co.caprica.vlcj.player.base.MarqueePosition;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

/**
 * Other components query position, time and snapshots through IPlayerView; TickListener lets
 * tickService call onTick so the play slider follows playback.
 */
public class PlayerViewComp extends Composite implements IPlayerView, TickListener {
	private static final Logger logger = LoggerFactory.getLogger(PlayerViewComp.class);
	/**
	 * Colour of the skip and volume marquees; the title marquee drawn after parsing uses white
	 * instead.
	 */
	private static Color MARQUEE_COLOR = new Color(99, 99, 255);

	@Inject
	private IEventBroker eventBroker;
	@Inject
	private UISynchronize sync;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private ECommandService commandService;

	@Inject
	private ESelectionService selectionService;

	// vlc
	private SwtMediaPlayerFactory factory;
	/**
	 * Null until createGui gets past the VLC check, and null again after preDestroy; most methods
	 * test it before use for that reason.
	 */
	EmbeddedMediaPlayer mediaPlayer;

	private IAMRCPPlayer mainPlayer;

	// component
	private Composite videoSurfaceComposite;
	private Composite controlComp;
	private PlaySlider playSlider;
	private NebulaSliderCustom volumeSlider;
	private CLabel lengthLabel;
	private CLabel timeLabel;
	private CoolButton playOrPauseBtn;
	private CLabel playSeqLabel;
	CoolButton volumeBtn;

	// static var for saving
	public static long SKIP_TIME = 5000;
	/**
	 * Static, so every instance shares one mute flag and one volume; volume runs from 0 to 200,
	 * matching the volume slider's range.
	 */
	public static boolean mute = false;
	public static int volume = 100;

	// mouse, key events
	float position = 0.0f;
	/**
	 * Seconds skipped by the plain arrow keys and the mouse wheel; ctrlArrowLeftRight is used with
	 * Ctrl. Both defaults are replaced by loadConf.
	 */
	int arrowLeftRight = 5;
	int ctrlArrowLeftRight = 30;

	// tick
	TickService tickService = new TickService();

	// auto hide controls
	private Object hideThreadWait = new Object();
	/**
	 * Daemon thread started at the end of createGui that hides the control bar and the main
	 * player's top bar after two idle seconds.
	 */
	private Thread hideThread;
	/**
	 * Set by the display-wide MouseEnter filter while the pointer is inside controlComp and
	 * cleared by any mouse event on the video; while true the hide thread waits instead of
	 * counting down.
	 */
	private boolean overControls;
	private Listener mouseEnterFilter;
	/**
	 * Set by the paused event and cleared by the playing event, so the bars are never auto-hidden
	 * while playback is paused.
	 */
	private boolean isPaused;
	/**
	 * Time of the last mouse activity on the video, or of the last play start; the hide thread
	 * hides the bars once 2000 ms have passed since it.
	 */
	private long lastMoveTime;
	private Display display;
	private Shell shell;
	/**
	 * True while the bars are hidden. It is set only by the hide runnable and cleared only by the
	 * surface mouse listener, so the bars are shown again at most once per hide.
	 */
	private AtomicBoolean isHideControlComp = new AtomicBoolean(false);
	/**
	 * When false, the hide thread still counts down but never hides anything.
	 */
	boolean isAutoHidePlayBar = true;

	// audio
	CoolButton speakChip;
	CoolButton subtitleChip;
	private Menu subtitleMenu;
	private Menu speakMenu;

	// marquee
	String titleMarqueeTxt = "";
	/**
	 * Width of the current video in pixels, taken from the parsed media; until the first parse,
	 * 1920 makes setMarquee pick its largest font.
	 */
	int width = 1920;

	/**
	 * Only captures the display, shell and main player; every widget and the VLC player are
	 * created later in createGui, after injection.
	 */
	public PlayerViewComp(IAMRCPPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		this.mainPlayer = mainPlayer;

	}

	/**
	 * Called at start-up and again on each PlayerConfChange event, so new settings apply without
	 * rebuilding the view; mute and volume are static, so their new values reach every instance.
	 */
	public void loadConf() {
		this.mute = ConfigManager.instance().playerConfig().mute;
		this.volume = ConfigManager.instance().playerConfig().volume;
		this.isAutoHidePlayBar = ConfigManager.instance().playerConfig().autoHidePlayerBar;

		this.arrowLeftRight = ConfigManager.instance().playerConfig().leftRightSec;
		this.ctrlArrowLeftRight = ConfigManager.instance().playerConfig().ctrlLeftRightSec;

	}

	/**
	 * The order matters: the video surface must exist before createMediaPlayer attaches to it, and
	 * controlComp must exist before the mouse listener and the hide thread use it.
	 */
	@PostConstruct
	public void createGui() {
		loadConf();

		// Without the native VLC module the method returns before the factory, player and control
		// bar exist, leaving mediaPlayer and controlComp null.
		if (!PlayerService.getInstance().isVLCLoaded()) {
			AMDialog.notify("내장 플레이어 오류", "내장 플레이어 모듈을 로드할수 없습니다. 인터넷 상태를 확인해주세요.");
			return;
		}

		// The --sub-description value becomes the description of subtitle files VLC finds on its
		// own; generateStreamMenu looks for that same text to recognise and number them.
		final String[] VLC_ARGS = { //
				"--quiet", //
				"--text-renderer=freetype", //
				"--sub-type=auto", //
				"--no-snapshot-preview", // 스냅샷저장시 preview 안보이게
				"--no-osd", // 볼륨 OSD 안보이게
				"--sub-description=" + SubTitleUtil.DEFAULT_SUBTITLE_DESC, //
				"--sub-text-scale=90" //
		};
		factory = new SwtMediaPlayerFactory(VLC_ARGS);
		// One embedded player per component; preDestroy releases it before the factory that
		// created it.
		mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();

		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(this);

		// video connector
		videoSurfaceComposite = new Composite(this, SWT.EMBEDDED);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0, 0, 0));
		// Attaches the VLC video surface to the composite just created and registers the player
		// and media event listeners.
		createMediaPlayer();

		// tick service start!
		tickService.start(this);

		// control comp;
		createControlComp();

		// Every mouse event on the video counts as activity: it clears overControls, restamps
		// lastMoveTime, shows hidden bars and wakes the hide thread.
		final Listener mouse_listener = new Listener() {
			// Drag start within the window, set on MouseDown and cleared on MouseUp; null means no
			// drag is in progress.
			Point origin; // when not fullscreen

			@Override
			public void handleEvent(Event evt) {
				overControls = false;
				lastMoveTime = System.currentTimeMillis();
				// UI관련 Controler들 Show (마우스 무브코드)
				if (isHideControlComp.get()) {
					// Locks the component, the same lock the hide thread holds while it schedules
					// a hide.
					synchronized (PlayerViewComp.this) {
						controlComp.setVisible(true);
						isHideControlComp.set(false);
						((GridData) controlComp.getLayoutData()).exclude = false;
						// exclude is set back to false before layout so the grid gives the bar its
						// row again; the top bar of the main player is restored the same way if it
						// still exists.
						PlayerViewComp.this.layout();
						// main player TopComp
						Composite topComp = mainPlayer.getTopComp();
						if (!topComp.isDisposed()) {
							topComp.setVisible(true);
							((GridData) topComp.getLayoutData()).exclude = false;
							topComp.getParent().layout();
						}
					}
				}

				// Wakes the hide thread out of its wait so it recomputes its delay from the new
				// lastMoveTime.
				synchronized (hideThreadWait) {
					hideThreadWait.notify();
				}

				// A double-click toggles the sidebar in both windowed and fullscreen mode.
				switch (evt.type) {
				case SWT.MouseDoubleClick:
					eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.Sidebar);
					break;
				}

				// In a window the video doubles as a drag handle: the shell moves to the mapped
				// pointer minus the grab offset. Example: origin (100,50) and a mapped point
				// (900,400) put the shell at (800,350).
				if (!shell.getFullScreen()) {
					// 전체화면이 아닐때 드래그로 창 이동
					switch (evt.type) {
					case SWT.MouseDown:
						videoSurfaceComposite.setFocus();
						origin = new Point(evt.x, evt.y);
						break;
					case SWT.MouseUp:
						origin = null;
						break;
					case SWT.MouseMove:
						if (origin != null) {
							Point p = shell.getDisplay().map(shell, null, evt.x, evt.y);
							shell.setLocation(p.x - origin.x, p.y - origin.y);
						}
						break;
					}
				}

			}
		};
		videoSurfaceComposite.addListener(SWT.MouseDown, mouse_listener);
		videoSurfaceComposite.addListener(SWT.MouseUp, mouse_listener);
		videoSurfaceComposite.addListener(SWT.MouseMove, mouse_listener);
		videoSurfaceComposite.addListener(SWT.MouseDoubleClick, mouse_listener);
		/* MouseWheel */
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int wheelCount = event.count;
				// Only the sign of the rounded count is used. Example: count 3 gives 1 and rewinds
				// by arrowLeftRight seconds; count -1 rounds to 0 and skips forward, as any count
				// of zero or less does.
				wheelCount = (int) Math.ceil(wheelCount / 3.0f);

				int marqueeValue = -1;
				if (wheelCount > 0) {
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
					marqueeValue = -arrowLeftRight;
				} else {
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
					marqueeValue = arrowLeftRight;
				}
				setMarquee(MarqueeType.SkipTime, marqueeValue, MarqueePosition.TOP_LEFT);
			}
		});

		/* key Press */
		videoSurfaceComposite.addKeyListener(new KeyAdapter() {
			// listen for keypresses and update sliders
			@Override
			public void keyPressed(KeyEvent e) {
				// Key handling works only because createMediaPlayer turns off VLC's own key
				// handling, so presses reach this SWT listener.
				int k = e.keyCode;

				// -1 means no marquee; Ctrl+P, Ctrl+X, the page keys, space, Esc, Enter and Delete
				// leave it unchanged.
				int marqueeValue = -1;
				MarqueeType marqueeType = MarqueeType.SkipTime;

				// With Ctrl held, the arrows use the longer ctrlArrowLeftRight skip, P marks a
				// timeline point and X opens the cut dialog.
				if ((e.stateMask & SWT.CTRL) != 0) {
					if (k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(ctrlArrowLeftRight * 1000));
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = -ctrlArrowLeftRight;
					} else if (k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime(ctrlArrowLeftRight * 1000);
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = ctrlArrowLeftRight;
					} else if (k == 'p' || k == 'P') {
						// Current time
						addTimeline();
					} else if (k == 'x' || k == 'X') {
						// video Cut
						videoCut();
					}
				} else {
					// Volume moves in steps of 5 within 0 to 200. Example: at 198, up gives 203,
					// clamped to 200, and the marquee shows round(200 / 2) = 100.
					if (k == SWT.ARROW_UP) {
						int newVol = volume + 5;
						if (newVol > 200) {
							newVol = 200;
						}
						setVolume(newVol);
						marqueeType = MarqueeType.Volume;
						marqueeValue = newVol;
					} else if (k == SWT.ARROW_DOWN) {
						int newVol = volume - 5;
						if (newVol < 0) {
							newVol = 0;
						}
						setVolume(newVol);
						marqueeType = MarqueeType.Volume;
						marqueeValue = newVol;

					} else if (k == SWT.ARROW_LEFT) {
						mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = -arrowLeftRight;
					} else if (k == SWT.ARROW_RIGHT) {
						mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
						marqueeType = MarqueeType.SkipTime;
						marqueeValue = arrowLeftRight;
					} else if (k == SWT.PAGE_UP) {
						prevPlay();
					} else if (k == SWT.PAGE_DOWN) {
						nextPlay();
					} else if (k == ' ') {
						// stop start
						mediaPlayer.controls().pause();
					} else if (k == SWT.ESC) {
						// Esc and Enter are passed to the main view as close and full-toggle
						// events; this component does not act on them itself.
						eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerCloseEvent.INSTANCE);
					} else if (k == SWT.CR || k == SWT.KEYPAD_CR) {
						eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.All);
					} else if (k == SWT.DEL) {
						// send delivers synchronously, unlike post. The data is the key adapter
						// itself, because this inside the anonymous class is the adapter.
						eventBroker.send("TOPIC_BRAMETIX/Player/DeleteCurrentItem", this);
					}

				}
				if (marqueeValue != -1) {
					setMarquee(marqueeType, marqueeValue, MarqueePosition.TOP_LEFT);
				}
			}
		});
		// The context menu is attached to the video composite only, so it opens only on a
		// right-click over the video.
		videoSurfaceComposite.setMenu(getContextMenu());
		// The component listens to PLAY_ITEM_CHANGED itself through currentPlayerItemChanged, so
		// this post starts the current playlist item once the GUI exists.
		PlayItem playItem = PlayListService.getInstance().getPlayItem();
		eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED", playItem);
		videoSurfaceComposite.setFocus();
		// Starts the idle countdown now, so the bars hide two seconds after the view opens without
		// any mouse movement.
		lastMoveTime = System.currentTimeMillis();
		// auto hide
		hideThread = new Thread("auto hide controls") {
			// Set on the UI thread when controlComp is disposed and read by the loop under
			// hideThreadWait, so a thread blocked in wait sees it after notifyAll.
			private boolean destroyed;

			public void run() {
				try {
					// Widgets can only be queried on the UI thread, so the dispose hook is
					// registered through asyncExec; if the bar is already gone, destroyed is set
					// at once.
					display.asyncExec(new Runnable() {

						@Override
						public void run() {
							if (controlComp.isDisposed()) {
								synchronized (hideThreadWait) {
									destroyed = true;
									hideThreadWait.notifyAll();
								}
							} else {
								controlComp.addDisposeListener(new DisposeListener() {
									public void widgetDisposed(DisposeEvent event) {
										synchronized (hideThreadWait) {
											destroyed = true;
											hideThreadWait.notifyAll();
										}
									}
								});
							}
						}
					});
					while (!controlComp.isDisposed()) {

						// While the pointer is over the controls or playback is paused, the thread
						// blocks until a mouse event, the playing event or disposal notifies it,
						// then re-checks.
						if (overControls || isPaused) {
							synchronized (hideThreadWait) {
								if (destroyed) {
									break;
								}
								hideThreadWait.wait();
							}
							continue;
						}

						// Sleeps only for the rest of the idle window, then loops, because a mouse
						// move during the sleep may have pushed lastMoveTime forward. Example:
						// last move 500 ms ago gives waitFor 1500.
						long currentTime = System.currentTimeMillis();
						long delta = currentTime - lastMoveTime;
						long waitFor = 2000 - delta;
						try {
							if (waitFor > 0) {
								Thread.sleep(waitFor);
								continue;
							}

							// Hides only a visible bar and only when auto-hide is enabled; the
							// widget changes run on the UI thread.
							if (!isHideControlComp.get()) {
								if (isAutoHidePlayBar) {
									synchronized (PlayerViewComp.this) {
										display.asyncExec(new Runnable() {
											@Override
											public void run() {
												// UI관련 Controler들 Hide
												if (shell == null || shell.isDisposed()) {
													return;
												}
												controlComp.setVisible(false);
												isHideControlComp.set(true);
												((GridData) controlComp.getLayoutData()).exclude = true;
												// layout(true) after exclude = true lets the video
												// take the freed row.
												controlComp.getParent().layout(true);
												// main player TopComp
												Composite topComp = mainPlayer.getTopComp();
												if (!topComp.isDisposed()) {
													topComp.setVisible(false);
													((GridData) topComp.getLayoutData()).exclude = true;
													topComp.getParent().layout(true);
												}
											}
										});
									}
								}
							}

							// After the idle window ends, the thread waits for the next activity
							// instead of polling; the mouse listener's notify starts a new
							// countdown.
							synchronized (hideThreadWait) {
								if (destroyed) {
									break;
								}
								hideThreadWait.wait();
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// As a daemon the thread does not keep the JVM running if the window closes while it
		// waits.
		hideThread.setDaemon(true);
		hideThread.start();
	}

	/**
	 * Chooses a font from the video width: below 1000 gives 15, below 1300 gives 25, otherwise 35.
	 * Example: a 1280-wide video gives 25.
	 */
	private void setMarquee(MarqueeType type, int value, MarqueePosition pos) {
		int fontSize = 35;
		if (width < 1000) {
			fontSize = 15;
		} else if (width < 1300) {
			fontSize = 25;
		}

		String marqueeText = "";
		// Skip marquees show the signed step and the time after the skip, such as +5 (00:01:05);
		// volume marquees show half the 0 to 200 value, such as 105 giving round(52.5) = 53.
		if (type == MarqueeType.SkipTime) {
			if (value > 0) {
				marqueeText = "+" + value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			} else {
				marqueeText = value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			}
		} else {
			// [ Max 200 -> View 100%, min 0 -> View 0%]
			marqueeText = "Volume : " + Math.round(value / 2f);
		}
		Marquee marquee = Marquee.marquee().text(marqueeText).size(fontSize).colour(MARQUEE_COLOR).position(pos)
				.opacity(0.8f).enable();
		// The marquee disappears by itself after 2000 ms.
		mediaPlayer.marquee().setTimeout(2000);
		mediaPlayer.marquee().set(marquee);
	}

	/**
	 * Builds four actions, collection, fullscreen, sidebar and settings, with a separator before
	 * settings.
	 */
	private Menu getContextMenu() {
		Menu popupMenu = new Menu(videoSurfaceComposite);

		MenuItem addToGroupItem = new MenuItem(popupMenu, SWT.NONE);
		addToGroupItem.setText("컬렉션 폴더에 담기");
		addToGroupItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Puts the playing file's entity into the selection service before the collection
				// command runs.
				selectionService.setSelection(null);
				PlayItem playItem = PlayListService.getInstance().getPlayItem();
				selectionService.setSelection(playItem.getMovieFileEntity());
				Command command = commandService
						.getCommand("com.brametix.mycollections.command.addMediaToMyGroup");
				// An undefined command does nothing; a defined one whose handler cannot run shows
				// an information dialog instead.
				if (command.isDefined()) {
					ParameterizedCommand paramCommand = commandService
							.createCommand("com.brametix.mycollections.command.addMediaToMyGroup");
					if (handlerService.canExecute(paramCommand)) {
						handlerService.executeHandler(paramCommand);
					} else {
						AMDialog.inform(shell, "오류",
								"현재 플레이되어지는 영상을 컬렉션에 추가할수 없습니다. (명령을 실행할수 있는 조건이 아님)");
					}
				}
			}
		});

		MenuItem fullItem = new MenuItem(popupMenu, SWT.NONE);
		fullItem.setImage(AMImages.Resize_Full.getImage());
		fullItem.setText("전체 화면 전환");
		fullItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.All);
			}
		});

		MenuItem sideBarItem = new MenuItem(popupMenu, SWT.NONE);
		sideBarItem.setImage(AMImages.SideBar_Show.getImage());
		sideBarItem.setText("사이드바 보이기/숨기기");
		sideBarItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.Sidebar);
			}
		});

		// separator
		new MenuItem(popupMenu, SWT.SEPARATOR);

		MenuItem confItem = new MenuItem(popupMenu, SWT.NONE);
		confItem.setImage(AMImages.Config.getImage());
		confItem.setText("설정");
		confItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Settings are saved only when the window closes with OK; the PlayerConfChange
				// post reaches playerConfChangeEvent, which reloads the settings here.
				PreferenceWindow prefWin = PlayerPreference.createPlayerPrefWindow(shell);
				if (prefWin.open()) {
					PlayerPreference.savePlayerConf(prefWin.getValues());
					eventBroker.post("TOPIC_BRAMETIX/Player/PlayerConfChange", "");
				}
			}
		});
		return popupMenu;
	}

	public Composite getVideoSurfaceComposite() {
		return videoSurfaceComposite;
	}

	@Focus
	public void focus() {
		// Deferred with asyncExec, and it checks for disposal because the surface may not exist
		// yet or may be gone when the runnable runs.
		sync.asyncExec(() -> {
			if (videoSurfaceComposite != null && !videoSurfaceComposite.isDisposed()) {
				videoSurfaceComposite.setFocus();
			}
		});
	}

	/**
	 * Any earlier child of the surface composite is disposed so only the new VLC surface remains
	 * in it.
	 */
	private void createMediaPlayer() {
		for (Control control : videoSurfaceComposite.getChildren()) {
			control.dispose();
		}

		CompositeVideoSurface videoSurface = factory.swt().newCompositeVideoSurface(videoSurfaceComposite);
		mediaPlayer.videoSurface().set(videoSurface);

		// These callbacks run on VLC's event thread, so every widget update is queued onto the UI
		// thread.
		mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			@Override
			public void playing(MediaPlayer _mediaPlayer) {
				// Playing again: the auto-hide thread counts its idle time from now.
				synchronized (hideThreadWait) {
					isPaused = false;
					lastMoveTime = System.currentTimeMillis();
					hideThreadWait.notify();
				}
				// The play button is shown as selected while playing; the disposal check covers
				// events that arrive after the view closed.
				GUIHelper.asyncExec(() -> {
					if (!playOrPauseBtn.isDisposed()) {
						playOrPauseBtn.setSelection(true);
					}
				});
			}

			@Override
			public void paused(MediaPlayer mediaPlayer) {
				// A paused video keeps its bars: the auto-hide thread waits while isPaused is set.
				isPaused = true;
				GUIHelper.asyncExec(() -> {
				});
			}

			@Override
			public void muted(MediaPlayer mediaPlayer, boolean muted) {
				sync.asyncExec(() -> {
				});
			}

			// The length label is updated on the UI thread and skipped once disposed; timeChanged
			// updates the time label the same way.
			@Override
			public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
				sync.asyncExec(() -> {
					if (!lengthLabel.isDisposed()) {
						lengthLabel.setText(TimeUtils.formatTime(newLength));
					}
				});
			}

			@Override
			public void timeChanged(MediaPlayer mediaPlayer, long newTime) {
				sync.asyncExec(() -> {
					if (!timeLabel.isDisposed()) {
						timeLabel.setText(TimeUtils.formatTime(newTime));
					}
				});
			}

			// At the end of a file, playback moves on to the next playlist item through nextPlay,
			// on the UI thread.
			@Override
			public void finished(MediaPlayer mediaPlayer) {
				sync.asyncExec(() -> {
					nextPlay();
				});
			}

			// Restores the shared mute and volume once the player is ready. When muted it sets the
			// player and slider directly; otherwise setVolume also clears any mute.
			@Override
			public void mediaPlayerReady(MediaPlayer mediaPlayer) {
				mediaPlayer.submit(() -> {
					if (mute) {
						mediaPlayer.audio().setMute(mute);
						mediaPlayer.audio().setVolume(volume);
						sync.asyncExec(() -> volumeSlider.setValue(volume));
					} else {
						setVolume(volume);
					}
				});
			}

			@Override
			public void error(MediaPlayer mediaPlayer) {
				sync.asyncExec(() -> {
				});
			}
		});

		mediaPlayer.events().addMediaEventListener(new MediaEventAdapter() {

			@Override
			public void mediaParsedChanged(Media media, MediaParsedStatus newStatus) {
				// Track lists and video size are only read once parsing reports DONE.
				if (newStatus == MediaParsedStatus.DONE) {
					InfoApi info = mediaPlayer.media().info();
					List<AudioTrackInfo> audioList = info.audioTracks();
					List<TextTrackInfo> subTitleList = info.textTracks();
					generateStreamMenu(audioList, subTitleList);

					// The video size and the marquee call back into the player, which from this
					// native event thread deadlocks with a stop() on the UI thread: hand off through submit.
					mediaPlayer.submit(() -> {
					int fontSize = 40;

					// The title marquee uses its own font steps: below 1000 gives 16, below 1300
					// gives 20, otherwise 40. The width is also kept for setMarquee.
					Dimension videoSize = mediaPlayer.video().videoDimension();
					if (videoSize != null) {
						width = (int) videoSize.getWidth();

						if (width < 1000) {
							fontSize = 16;
						} else if (width < 1300) {
							fontSize = 20;
						}
					}
					// Only media started from a movie file entity has a title text; play clears it
					// for other sources, so timeline jumps show no title.
					if (Utils.isNotEmpty(titleMarqueeTxt)) {
						Marquee marquee = Marquee.marquee().text(titleMarqueeTxt).size(fontSize).colour(Color.WHITE)
								.position(MarqueePosition.TOP).opacity(0.6f).enable();

						mediaPlayer.marquee().setTimeout(3000);
						mediaPlayer.marquee().set(marquee);
					}
					});
				}
			}
		});

		// Turning off VLC's own mouse and key handling lets the SWT listeners on the surface
		// receive those events.
		mediaPlayer.input().enableMouseInputHandling(false);
		mediaPlayer.input().enableKeyInputHandling(false);
	}

	/**
	 * Lays out the time label, play slider and length label in one row, then a full-width row
	 * holding the playback buttons, the tool chips and the subtitle, audio and volume controls.
	 */
	private void createControlComp() {
		controlComp = new Composite(this, SWT.NONE);
		controlComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(controlComp);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(controlComp);

		timeLabel = new CLabel(controlComp, SWT.NONE);
		timeLabel.setBackground(DesignHelper.getBackColor());
		timeLabel.setForeground(AMColor.getColor(244, 200, 230));
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(80, SWT.DEFAULT).grab(false, false)
				.applyTo(timeLabel);
		timeLabel.setText("00:00:00");
		timeLabel.setAlignment(SWT.CENTER);

		controlComp.setLocation(10, 100);

		org.eclipse.swt.graphics.Color barColor = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor = AMColor.getColor(41, 128, 185);
		org.eclipse.swt.graphics.Color selectorColor = AMColor.getColor(22, 99, 166);
		playSlider = new PlaySlider(controlComp, SWT.NONE, barColor, barSelectionColor, selectorColor);
		playSlider.setEventBroker(eventBroker);
		playSlider.setBackground(DesignHelper.getBackColor());
		playSlider.setMinimum(0);
		// The slider runs from 0 to 10000, so a value divided by 10000 is a playback fraction.
		// Example: 2500 seeks to 0.25; onTick maps position back by multiplying by 10000.
		playSlider.setMaximum(10000);
		playSlider.setValue(0);
		playSlider.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).hint(SWT.DEFAULT, 50).create());
		playSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int value = playSlider.getValue();
				float movePos = value / 10000f;
				setPosition(movePos);
				// Queued after the setPosition runnable, so the time label is read only after the
				// seek has been issued.
				sync.asyncExec(() -> {

					final long time = mediaPlayer.status().time();
					String timeStr = TimeUtils.formatTime(time);
					timeLabel.setText(timeStr);
				});
			}
		});
		lengthLabel = new CLabel(controlComp, SWT.NONE);
		lengthLabel.setBackground(DesignHelper.getBackColor());
		lengthLabel.setForeground(AMColor.getColor(244, 200, 230));
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(80, SWT.DEFAULT).grab(false, false)
				.applyTo(lengthLabel);
		lengthLabel.setText("00:00:00");
		lengthLabel.setAlignment(SWT.CENTER);

		Composite playerBottomComp = new Composite(controlComp, SWT.NONE);
		playerBottomComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(playerBottomComp);
		GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).span(3, 1).grab(true, false)
				.applyTo(playerBottomComp);

		// Player Button
		Composite playerBtnComp = new Composite(playerBottomComp, SWT.NONE);
		playerBtnComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(playerBtnComp);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(300, SWT.DEFAULT).grab(false, false)
				.applyTo(playerBtnComp);

		// The first three images are the normal, hover and pressed states when unselected, and the
		// last three the same states when selected.
		playOrPauseBtn = new CoolButton(playerBtnComp, AMImages.Music_Play_1_G.getImage(),
				AMImages.Music_Play_1_B.getImage(), AMImages.Music_Play_1_G.getImage(),
				AMImages.Music_Pause_1_G.getImage(), AMImages.Music_Pause_1_B.getImage(),
				AMImages.Music_Pause_1_G.getImage());
		playOrPauseBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(playOrPauseBtn);
		playOrPauseBtn.addSelectionListener(new CoolButtonSelectionListener() {

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				// Pause or play is chosen from the player's actual state, not the button's, and
				// focus returns to the video so the shortcuts keep working.
				sync.syncExec(() -> {
					boolean currentSelection = playOrPauseBtn.getSelection();
					playOrPauseBtn.setSelection(currentSelection);
					if (mediaPlayer != null) {
						if (mediaPlayer.status().isPlaying()) {
							mediaPlayer.controls().pause();
						} else {
							mediaPlayer.controls().play();
						}
					}
					videoSurfaceComposite.setFocus();
				});

			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		CoolButton prevBtn = new CoolButton(playerBtnComp, AMImages.Music_Prev_1_G.getImage(),
				AMImages.Music_Prev_1_B.getImage(), AMImages.Music_Prev_1_G.getImage());
		prevBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(prevBtn);
		prevBtn.addSelectionListener(new CoolButtonSelectionListener() {

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				prevPlay();

			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		CoolButton nextBtn = new CoolButton(playerBtnComp, AMImages.Music_Next_1_G.getImage(),
				AMImages.Music_Next_1_B.getImage(), AMImages.Music_Next_1_G.getImage());
		nextBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(nextBtn);
		nextBtn.addSelectionListener(new CoolButtonSelectionListener() {

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				nextPlay();
			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {

			}
		});

		// Placeholder text; play replaces it with the one-based index and the playlist size.
		playSeqLabel = new CLabel(playerBtnComp, SWT.NONE);
		playSeqLabel.setBackground(DesignHelper.getBackColor());
		playSeqLabel.setForeground(AMColor.COLOR_WHITE);
		GridDataFactory.fillDefaults().hint(60, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, true)
				.applyTo(playSeqLabel);
		playSeqLabel.setText("000/000");

		// Player center (generate Time line)
		Composite playerCenterComp = new Composite(playerBottomComp, SWT.NONE);
		playerCenterComp.setBackground(DesignHelper.getBackColor());
		// Nine columns hold the nine controls of the centre group, in the order they are created.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(9).applyTo(playerCenterComp);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(playerCenterComp);

		// snap chip
		Chips snapChip = new Chips(playerCenterComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(snapChip);

		Image snapImage = AMImages.createImage("movie/capture.24.png");
		// The image is disposed together with the chip that shows it.
		GUIHelper.addDisposer(snapChip, snapImage);
		snapChip.setImage(snapImage);
		snapChip.setToolTipText("썸네일로 지정");
		snapChip.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Takes a snapshot at the movie thumbnail size, stores it on the entity, saves it
				// to the database and posts a refresh. A null snapshot or no play item changes
				// nothing.
				PlayItem playItem = PlayListService.getInstance().getPlayItem();
				if (playItem != null) {
					try {
						byte[] imgByte = getSnapshot(ImageUtil.ImageThumbType.MovieFile.getWidth(),
								ImageUtil.ImageThumbType.MovieFile.getHeight());
						if (imgByte != null) {
							playItem.getMovieFileEntity().setThumb(imgByte);
							AMDB.getMovieFileDB().updateMovieFileThumb(playItem.getMovieFileEntity());
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",
									playItem.getMovieFileEntity());
							AMDialog.notify("알림", "해당 화면이 썸네일로 지정되었습니다.");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Seek button
		SelectionListener seekListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					int skipTime = (int) e.widget.getData();
					mediaPlayer.controls().skipTime(skipTime * 1000);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		Button back5Btn = new Button(playerCenterComp, SWT.NONE);
		back5Btn.setBackground(AMColor.getColor(40, 40, 40));
		back5Btn.setForeground(AMColor.COLOR_GRAY);
		back5Btn.setText("-5s");
		back5Btn.setData(-5);
		back5Btn.addSelectionListener(seekListener);

		Button back1mBtn = new Button(playerCenterComp, SWT.NONE);
		back1mBtn.setBackground(AMColor.getColor(40, 40, 40));
		back1mBtn.setForeground(AMColor.COLOR_GRAY);
		back1mBtn.setText("-1m");
		back1mBtn.setData(-60);
		back1mBtn.addSelectionListener(seekListener);

		// timeline chip
		Chips addTimelineBtn = new Chips(playerCenterComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(addTimelineBtn);

		addTimelineBtn.setImage(AMImages.Timeline_Make_24.getImage());
		addTimelineBtn.setToolTipText("타임라인에 추가");
		addTimelineBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addTimeline();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Chips clearTimelineBtn = new Chips(playerCenterComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(clearTimelineBtn);
		clearTimelineBtn.setImage(AMImages.Timeline_Eraser_24.getImage());
		clearTimelineBtn.setToolTipText("모든 타임라인 제거");
		clearTimelineBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletes each user timeline of the playing file in turn and posts
				// DELETED_ENTITYITEM for each, which timelineDeleted turns into a slider refresh;
				// a failed delete is logged and the loop goes on.
				PlayItem playItem = PlayListService.getInstance().getPlayItem();
				if (playItem == null) {
					return;
				}

				List<TimelineEntity> list = TimelineIndexer.getInstance()
						.getUserTimelineList(playItem.getMovieFileEntity().getDocId());
				if (Utils.isEmpty(list)) {
					AMDialog.inform(shell, "알림", "재생바에 표시되고 있는 타임라인이 존재하지 않습니다.");
					return;
				}

				boolean confirm = AMDialog.isConfirmed(shell, "일괄 삭제 알림", "재생바에 마크된 모든 타임라인을 제거하시겠습니까 ?");
				if (confirm) {
					for (TimelineEntity entity : list) {
						try {
							TimelineIndexer.getInstance().deleteIndex(entity.getDocId());
							eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Seek button
		Button forward5Btn = new Button(playerCenterComp, SWT.NONE);
		forward5Btn.setBackground(AMColor.getColor(40, 40, 40));
		forward5Btn.setForeground(AMColor.COLOR_GRAY);
		forward5Btn.setText("+5s");
		forward5Btn.setData(5);
		forward5Btn.addSelectionListener(seekListener);

		Button forward1mBtn = new Button(playerCenterComp, SWT.NONE);
		forward1mBtn.setBackground(AMColor.getColor(40, 40, 40));
		forward1mBtn.setForeground(AMColor.COLOR_GRAY);
		forward1mBtn.setText("+1m");
		forward1mBtn.setData(60);
		forward1mBtn.addSelectionListener(seekListener);

		// videoCut
		Chips videoCutBtn = new Chips(playerCenterComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(videoCutBtn);

		Image cutImage = AMImages.createImage("movie/video_cut.24.png");
		GUIHelper.addDisposer(videoCutBtn, cutImage);

		videoCutBtn.setImage(cutImage);
		videoCutBtn.setToolTipText("동영상 자르기");
		videoCutBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				videoCut();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// ai subtitle
		Chips aiSubBtn = new Chips(playerCenterComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(aiSubBtn);

		Image aiSubImage = AMImages.createImage("aisubtitle.png");
		GUIHelper.addDisposer(aiSubBtn, aiSubImage);
		aiSubBtn.setImage(aiSubImage);
		aiSubBtn.setToolTipText("AI 자막생성");
		aiSubBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				aiSubTitle();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// subtitle, audio, volume
		Composite playerRightComp = new Composite(playerBottomComp, SWT.NONE);
		playerRightComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(playerRightComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(220, SWT.DEFAULT).grab(false, false)
				.applyTo(playerRightComp);

		subtitleChip = new CoolButton(playerRightComp, AMImages.Subtitle_Choice1.getImage(),
				AMImages.Subtitle_Choice2.getImage(), AMImages.Subtitle_Choice1.getImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(subtitleChip);
		subtitleChip.setBackground(DesignHelper.getBackColor());
		subtitleChip.setToolTipText("자막 선택");
		// Empty until generateStreamMenu fills it after the media is parsed; the audio menu below
		// works the same way.
		subtitleMenu = new Menu(shell, SWT.NONE);
		subtitleChip.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				// Opens the menu under the chip by converting its bottom-left corner to display
				// coordinates; an empty menu is not shown.
				Rectangle rect = subtitleChip.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = subtitleChip.toDisplay(pt);
				subtitleMenu.setLocation(pt.x, pt.y);
				if (subtitleMenu.getItemCount() > 0) {
					subtitleMenu.setVisible(true);
				}
			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		speakChip = new CoolButton(playerRightComp, AMImages.Speak_Choice1.getImage(),
				AMImages.Speak_Choice2.getImage(), AMImages.Speak_Choice1.getImage());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(speakChip);
		speakChip.setBackground(DesignHelper.getBackColor());
		speakChip.setToolTipText("오디오 채널 선택");
		speakMenu = new Menu(shell, SWT.NONE);
		speakChip.addSelectionListener(new CoolButtonSelectionListener() {

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				Rectangle rect = speakChip.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = speakChip.toDisplay(pt);
				speakMenu.setLocation(pt.x, pt.y);
				if (speakMenu.getItemCount() > 0) {
					speakMenu.setVisible(true);
				}
			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		// volume button
		volumeBtn = new CoolButton(playerRightComp, AMImages.Music_Vol_Large.getImage(),
				AMImages.Music_Vol_Large.getImage(), AMImages.Music_Vol_Large.getImage(),
				AMImages.Music_Vol_Mute.getImage(), AMImages.Music_Vol_Mute.getImage(),
				AMImages.Music_Vol_Mute.getImage());
		volumeBtn.setBackground(DesignHelper.getBackColor());
		// The button's selected state means muted.
		volumeBtn.addSelectionListener(new CoolButtonSelectionListener() {

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				sync.asyncExec(() -> {
					volumeBtn.setSelection(volumeBtn.getSelection());
					mute = volumeBtn.getSelection();
					mediaPlayer.audio().setMute(mute);
				});
			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
			}
		});

		// Starts the button in the muted look when the loaded config says mute.
		if (!volumeBtn.getSelection()) {
			if (mute) {
				volumeBtn.setSelection(true);
			}
		}

		org.eclipse.swt.graphics.Color barColor2 = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor2 = AMColor.getColor(174, 237, 130);
		org.eclipse.swt.graphics.Color selectorColor2 = AMColor.getColor(93, 153, 51);
		// volume slider
		volumeSlider = new NebulaSliderCustom(playerRightComp, SWT.NONE, barColor2, barSelectionColor2,
				selectorColor2);
		volumeSlider.setMinimum(0);
		volumeSlider.setMaximum(200);
		volumeSlider.setValue(volume);
		volumeSlider.setBackground(DesignHelper.getBackColor());

		volumeSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int moveVol = volumeSlider.getValue();
				if (mediaPlayer != null) {
					// Moving the slider always unmutes, stores the new volume in the shared field
					// and clears the mute button.
					if (mute) { // mute인 상태일때 볼륨슬라이더 움직이면 mute 해제
						mediaPlayer.audio().setMute(false);
						mute = false;
					}
					mediaPlayer.audio().setVolume(moveVol);
					volume = moveVol;
					sync.asyncExec(() -> {
						if (volumeBtn.getSelection()) {
							volumeBtn.setSelection(false);
						}
					});
				}
			}
		});
		volumeSlider.setLayoutData(
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).hint(110, 28).create());

		// The filter sees MouseEnter events for every widget on the display and records whether
		// the pointer is now inside controlComp; preDestroy removes it because the display
		// outlives this component.
		display.addFilter(SWT.MouseEnter, mouseEnterFilter = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				if (BRAMETIXPlayer.isChildOrSelf(event.widget, controlComp)) {
					overControls = true;
				} else {
					overControls = false;
				}
			}
		});
	}

	/**
	 * Checks the licence, pauses playback and opens the subtitle dialog. It then transcribes
	 * either every user timeline range or a span of minutes from the current time, loads the
	 * resulting .srt and resumes playback.
	 */
	private void aiSubTitle() {
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Movie, BRAMETIXFunction.AISubTitle);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning(shell, AMMessages.Require_license, accessMsg);
			return;
		}

		// Without a player the method returns before the dialog opens.
		if (mediaPlayer != null) {
			if(mediaPlayer.status().isPlaying()) mediaPlayer.controls().pause();
		}else {
			return;
		}
		
		PlayItem playItem = PlayListService.getInstance().getPlayItem();
		if (playItem == null) {
			return;
		}

		MovieFileEntity mFile = playItem.getMovieFileEntity();

		AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(this.getShell(), mFile);
		if (dlg.open() == Window.OK) {
			LanguageType langType = dlg.getLangType();
			WhisperModelType modelType = dlg.getModelType();
			LanguageType tranLangType = dlg.getTranLangType();
			boolean orgSrtKeep = dlg.isOrgSrtKeep();
			int beamSize = dlg.getBeamSize();
			// Each user timeline gives a start and a duration in whole seconds. Example: 65000 to
			// 125500 ms gives start 65 and duration 60, since 60.5 is truncated. With no timelines
			// playback resumes and nothing else happens.
			if (dlg.getExtractType() == AISubtitleCreateInPlayerDialog.SubtitleExtractType.Timeline) {
				List<TimelineEntity> timelineList = TimelineIndexer.getInstance().getUserTimelineList(mFile.getDocId());
				if (Utils.isEmpty(timelineList)) {
					if(!mediaPlayer.status().isPlaying()) mediaPlayer.controls().play();
					return;
				}
				for (TimelineEntity timeline : timelineList) {
					int currentTimeSec = (int) (timeline.getTimeMs() / 1000);
					int durationSec = (int) ((timeline.getTimeMsEnd() - timeline.getTimeMs()) / 1000);
					// The jobs run one after another on the calling thread, with a 100 ms pause
					// between them.
					WhisperManualService wm = new WhisperManualService(modelType, langType, tranLangType, orgSrtKeep, currentTimeSec, durationSec, beamSize);
					wm.runJob(mFile);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (mediaPlayer != null) {
					// The current subtitle is turned off, then the .srt path built from the video
					// path is added as a subtitle slave and selected.
					mediaPlayer.subpictures().setTrack(-1);
					String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
					mediaPlayer.media().addSlave(MediaSlaveType.SUBTITLE, "file:///" + srtFilePath, true);
				}

				eventBroker.post("TOPIC_BRAMETIX/SUBTITLE_CHAGE", mFile);

			} else {// duration
				// The dialog gives minutes, turned into seconds here. Example: 5 minutes from
				// 83700 ms gives start 83 and duration 300.
				int durationSec = dlg.getDurationMin();
				durationSec = durationSec * 60;
				long currentTimeMs = mediaPlayer.status().time();
				int currentTimeSec = (int) (currentTimeMs / 1000);

				WhisperManualService wm = new WhisperManualService(modelType, langType, tranLangType, orgSrtKeep, currentTimeSec, durationSec, beamSize);
				long result = wm.runJob(mFile);
				// The subtitle is only reloaded when the job returns a positive result, but the
				// change event is posted either way.
				if (result > 0 && mediaPlayer != null) {
					mediaPlayer.subpictures().setTrack(-1);
					String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
					mediaPlayer.media().addSlave(MediaSlaveType.SUBTITLE, "file:///" + srtFilePath, true);
				}
				
				eventBroker.post("TOPIC_BRAMETIX/SUBTITLE_CHAGE", mFile);
			}

		}
		
		// Playback resumes whether the dialog was confirmed or cancelled.
		if(mediaPlayer != null) {
			if(!mediaPlayer.status().isPlaying()) mediaPlayer.controls().play();
		}

	}

	@Inject
	@Optional
	public void subtitleSaved(
			@UIEventTopic("TOPIC_BRAMETIX/SUBTITLE_SAVE") long time ) {
		// A time below 1 is ignored; otherwise playback restarts and seeks back to the given time.
		if(time<1) {
			return;
		}
		if(mediaPlayer != null) {
			
			mediaPlayer.controls().stop();
			
			// start waits until it plays; a seek before that is ignored.
			mediaPlayer.controls().start();
			mediaPlayer.controls().setTime(time);
			System.out.println("dfd : "+time );
			
		}
	}

	/**
	 * 현재 재생 위치를 사용자 타임라인으로 추가하거나 앞 타임라인의 종료지점으로 지정
	 */
	private void addTimeline() {
		// Needs a current play item with a file entity and a successful snapshot; otherwise
		// nothing is stored.
		final PlayItem playItem = PlayListService.getInstance().getPlayItem();

		if (playItem == null) {
			return;
		}
		MovieFileEntity mFile = playItem.getMovieFileEntity();
		if (mFile != null) {
			byte[] imgByte = getSnapshot(TimelineIndexer.THUMB_TIMELINE_WIDTH, TimelineIndexer.THUMB_TIMELINE_HEIGHT);
			if (imgByte != null) {
				// 플레이되는 item이 존재할때
				long time = mediaPlayer.status().time();
				TimelineEntity tEntity = new TimelineEntity();
				tEntity.injectInfo(mFile, TimelineType.User);
				tEntity.setImageData(imgByte);
				tEntity.setTimeMs(time);

				List<TimelineEntity> list = TimelineIndexer.getInstance().getUserTimelineList(mFile.getDocId());
				boolean includeTimeline = false;
				// A point inside a range that already has an end is refused. Example: with a range
				// from 10000 to 20000, a point at 15000 shows a warning and nothing is stored.
				for (TimelineEntity entity : list) {
					if (entity.getTimeMsEnd() >= 1) {
						if (entity.getTimeMs() <= time && entity.getTimeMsEnd() >= time) {
							includeTimeline = true;
							break;
						}
					}
				}

				if (includeTimeline) {
					AMDialog.warning(shell, "타임라인 구간(시작~끝)에는 추가 불가",
							"이미 종료마킹까지 된 타임라인 구간안에는 추가할수 없습니다.\n종료 마킹을 해제(더블클릭) 또는 앞 타임라인을 제거후 이용해주세요.");
					return;
				}

				TimelineEntity prevTimeline = null;
				// Finds the timeline with the latest start at or before the current time; of equal
				// starts, the first one listed is kept.
				for (TimelineEntity entity : list) {
					if (entity.getTimeMs() <= time) {
						if (prevTimeline == null) {
							prevTimeline = entity;
						} else {
							if (prevTimeline.getTimeMs() < entity.getTimeMs()) {
								prevTimeline = entity;
							}
						}
					}
				}

				// Ending a range is only offered when that earlier timeline exists and has no end
				// yet. Example: an open timeline at 30000 and a point at 45000 can become the
				// range 30000 to 45000.
				boolean reqEndMark = true;
				if (prevTimeline != null) {
					if (prevTimeline.getTimeMsEnd() > 0) {
						reqEndMark = false;
					}
				} else {
					reqEndMark = false;
				}

				if (reqEndMark) {
					int type = Dialog.choice(shell, "사용자 타임라인 추가 및 종료점 지정", "", 0,
							new ChoiceItem("새로운 사용자 타임라인으로 추가하기", "새로운 사용자 타임라인(책갈피)으로 추가합니다.(시작점이 됩니다)"),
							new ChoiceItem("앞 타임라인의 종료지점으로 지정하기", "바로 앞에 지정된 사용자 타임라인의 종료지점으로 마킹합니다.[동영상 잘라내기(일괄) 기능등에 사용되어집니다.]"),
							new ChoiceItem("Cancel", "취소하기"));

					// Choice 0 stores a new timeline, choice 1 closes the previous one with this
					// time and snapshot, and Cancel or closing the dialog stores nothing, though
					// the marks are still refreshed.
					if (type == 0) {
						// Timeline
						TimelineIndexer.getInstance().updateIndex(tEntity);
						eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD", tEntity);
					} else if (type == 1) {
						prevTimeline.setTimeMsEnd(time);
						prevTimeline.setImageDataEnd(imgByte);
						prevTimeline.injectInfo(mFile, TimelineType.User);
						TimelineIndexer.getInstance().updateIndex(prevTimeline);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", prevTimeline);
					}
				} else {
					// Timeline
					TimelineIndexer.getInstance().updateIndex(tEntity);
					eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD", tEntity);
				}

				// Redraws the slider's timeline marks from the index so the change shows at once.
				refreshTimelineMark();
			}
		}
	}

	/**
	 * Opens the cut dialog only if some user timeline has both a start and an end above 0. A range
	 * starting at exactly 0 does not count, but the full list, open ranges included, is passed on.
	 */
	private void videoCut() {
		try {
			PlayItem playItem = PlayListService.getInstance().getPlayItem();
			if (playItem == null) {
				return;
			}

			MovieFileEntity mFile = playItem.getMovieFileEntity();
			if (mFile != null) {
				boolean canCut = false;

				List<TimelineEntity> list = TimelineIndexer.getInstance().getUserTimelineList(mFile.getDocId());
				for (TimelineEntity entity : list) {
					if (entity.getTimeMs() > 0 && entity.getTimeMsEnd() > 0) {
						canCut = true;
						break;
					}
				}
				if (!canCut) {
					AMDialog.warning(shell, "자르기 불가", "자를 구간의 정보가 존재하지 않습니다. 종료시점을 포함하는 타임라인을 구성해주세요.");
					return;
				}

				if (mediaPlayer != null) {
					// Playback pauses while the modal dialog is open and resumes after it closes.
					if (mediaPlayer.status().isPlaying()) {
						mediaPlayer.controls().pause();
					}
				}

				VideoCutMergeDialog dlg = new VideoCutMergeDialog(shell, list);
				dlg.open();

				if (mediaPlayer != null) {
					if (!mediaPlayer.status().isPlaying()) {
						mediaPlayer.controls().play();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the UI thread and rebuilds both track menus from the parsed track lists, removing
	 * the items left from the previous media.
	 */
	private void generateStreamMenu(List<AudioTrackInfo> audioTrackList, List<TextTrackInfo> subTitleTrackList) {
		sync.asyncExec(() -> {
			if (mediaPlayer == null) {
				return;
			}

			// 현재 오디오 트랙
			int cAudioTrack = mediaPlayer.audio().track();

			// menu Initialize
			for (MenuItem item : speakMenu.getItems()) {
				item.dispose();
			}
			for (MenuItem item : subtitleMenu.getItems()) {
				item.dispose();
			}

			// generate audio
			if (audioTrackList.size() > 1) {
				if (!speakChip.getVisible()) {
					speakChip.setVisible(true);
				}

				for (AudioTrackInfo trackInfo : audioTrackList) {
					int id = trackInfo.id();
					if (id == -1)
						continue; // -1 : 트랙 사용안함

					MenuItem menuItem = new MenuItem(speakMenu, SWT.RADIO);
					String aTrackStr = Utils.safeString(trackInfo.description());

					String lang = Utils.safeString(trackInfo.language());
					lang = VLCUtils.toLanguage(lang);

					aTrackStr = "[Audio] " + lang;

					menuItem.setText(aTrackStr);
					menuItem.setData("id", id); // id selection
					if (id == cAudioTrack) {
						menuItem.setSelection(true);
					}
					menuItem.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							// Selecting an item switches the audio track and highlights the chip
							// while the item is selected.
							mediaPlayer.audio().setTrack(id);
							boolean selection = menuItem.getSelection();
							org.eclipse.swt.graphics.Color highLightBackColor = DesignHelper.getHighLightBackColor();
							if (selection) {
								speakChip.setBackgroundColor(highLightBackColor);
								speakChip.setStrokeColor(highLightBackColor);
                            } else {
								speakChip.setBackgroundColor(DesignHelper.getBtnNormalColor());
								speakChip.setStrokeColor(DesignHelper.getBackColor());
							}
						}
					});
				}
			} else {
				speakChip.setVisible(false);
			}

			// generate subtitle choices
			if (subTitleTrackList.size() > 0) {
				if (!subtitleChip.getVisible()) {
                    subtitleChip.setVisible(true);
				}

				MenuItem noSubtitleItem = new MenuItem(subtitleMenu, SWT.RADIO);
				noSubtitleItem.setText("자막 사용안함");
				noSubtitleItem.setData("id", -1);// no subtitle
				noSubtitleItem.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event event) {
						mediaPlayer.subpictures().setTrack(-1);// remove subtitle
						boolean selection = noSubtitleItem.getSelection();
						org.eclipse.swt.graphics.Color highLightBackColor = DesignHelper.getHighLightBackColor();
						if (selection) {
							subtitleChip.setBackgroundColor(highLightBackColor);
							subtitleChip.setStrokeColor(highLightBackColor);
                        } else {
							subtitleChip.setBackgroundColor(DesignHelper.getBtnNormalColor());
							subtitleChip.setStrokeColor(DesignHelper.getBackColor());
						}
					}
				});

				// Without a play item the menu keeps only the no-subtitle item and the current
				// track is left unchanged.
				PlayItem playItem = PlayListService.getInstance().getPlayItem();
				if (playItem == null) {
					return;
				}
				MovieFileEntity mFile = playItem.getMovieFileEntity();

				// Later tracks override earlier ones: a track whose language name contains the
				// Korean term is chosen, and so is the first track recognised as a subtitle file.
				// Example: Korean track 2, then file track 5, gives 5.
				int selectSubId = -1;
				// 첫번째 자막 선택
				int firstId = -1;
				// 파일 자막들이 모드 auto로 생성되어 동일한 description을 가질 경우 뒤에 번호 추가
				int fileSubtitleSeq = 0;
				for (TextTrackInfo textInfo : subTitleTrackList) {
					int id = textInfo.id();
					// firstId takes the first id in the list, even when that id is -1.
					if (firstId == -1) {
						firstId = id;
					}

					String desc = Utils.safeString(textInfo.description());
					desc = desc.replace("null", "");
					// -1 is the "자막 사용안함" item made above.
					if (id == -1) {
						continue;
					}

					String lang = Utils.safeString(textInfo.language());
					lang = VLCUtils.toLanguage(lang);
					String textDesc = Utils.safeString(textInfo.description());
					textDesc = textDesc.replace("null", "");

					if (Utils.isEmpty(textDesc)) {
						desc = lang;
					} else {
						desc = lang + " - " + textDesc;
					}

					// 한국어 자막이 있으면 선택
					if (Utils.isNotEmpty(lang) && lang.toLowerCase().contains("한국")) {
						selectSubId = id;
					}

					// Subtitle files carry the shared default description, so the second and later
					// ones get a number. Example: three files are labelled with the description,
					// then the description plus 2, then plus 3.
					if (desc.contains(SubTitleUtil.DEFAULT_SUBTITLE_DESC)) {
						fileSubtitleSeq += 1;
						if (fileSubtitleSeq == 1) {
							selectSubId = id;
							desc = SubTitleUtil.DEFAULT_SUBTITLE_DESC;
						} else {
							desc = SubTitleUtil.DEFAULT_SUBTITLE_DESC + " " + fileSubtitleSeq;
						}
					}

					MenuItem menuItem = new MenuItem(subtitleMenu, SWT.RADIO);
					menuItem.setText(desc);
					menuItem.setData("id", id); // id selection
					menuItem.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							mediaPlayer.subpictures().setTrack(id);
							boolean selection = menuItem.getSelection();
							org.eclipse.swt.graphics.Color highLightBackColor = DesignHelper.getHighLightBackColor();
							if (selection) {
								subtitleChip.setBackgroundColor(highLightBackColor);
								subtitleChip.setStrokeColor(highLightBackColor);
                            } else {
								subtitleChip.setBackgroundColor(DesignHelper.getBtnNormalColor());
								subtitleChip.setStrokeColor(DesignHelper.getBackColor());
							}
						}
					});
				}
				// 한국말 자막이 존재하지 않을 경우 첫번째 자막이 선택된다. (DB에 저장된 자막타입이 Embeded일 경우)
				if (selectSubId == -1 && SubTitleType.Embed.name().equals(mFile.getSubTitle())) {
					selectSubId = firstId;
				}

				// Applies the choice, where -1 turns subtitles off, and selects the radio item
				// whose id matches.
				mediaPlayer.subpictures().setTrack(selectSubId);
				for (MenuItem item : subtitleMenu.getItems()) {
					int id = (int) item.getData("id");
					if (id == selectSubId) {
                        item.setSelection(true);
					}
				}
			} else {
                subtitleChip.setVisible(false);
			}
		});
	}

	/**
	 * Moving through the playlist is left to the main view via the broker; focus returns to the
	 * video so the keyboard shortcuts keep working. nextPlay works the same way.
	 */
	private void prevPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.PREV);
        videoSurfaceComposite.setFocus();
	}

	private void nextPlay() {
		eventBroker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayEvent.NEXT);
        videoSurfaceComposite.setFocus();
	}

	/**
	 * Selections from the playlist and the general item-change topic both lead to _play.
	 */
	@Inject
	@Optional
	public void currentPlayerItemChangedFromPlayList(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST") PlayItem playItem) {
		_play(playItem);
	}

	@Inject
	@Optional
	public void currentPlayerItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED") PlayItem playItem) {
		_play(playItem);
	}

	/**
	 * A non-null item becomes the playlist's current item before playback; a null item reaches
	 * play, which returns at once.
	 */
	private void _play(PlayItem playItem) {
		if (playItem != null) {
		    PlayListService.getInstance().setPlayItem(playItem);
		}
		play(playItem);
	}

	@Inject
	@Optional
	public void preDeleteEvent(
			@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") String msg) {
		// Playback stops whenever a PRE_MODIFY_FILEITEM event arrives, whatever its message.
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();
		}
	}

	@Inject
	@Optional
	public void playerConfChangeEvent(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PlayerConfChange") String msg) {
		loadConf();
	}

	@Inject
	@Optional
	public void timelineItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") TimelineEntity timelineEntity) {
		// Plays a selected timeline without making it the playlist's current item; playPost then
		// seeks to its start or end.
		if (mediaPlayer != null) {
			PlayItem playItem = PlayListService.getInstance().makePlayItem(timelineEntity);
			play(playItem);
		}
	}

	@Inject
	@Optional
	public void timelineDeleted(
			@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {
		refreshTimelineMark();
	}

	/**
	 * Redraws the slider marks for the current file, passing its length value times 1000. Example:
	 * 5400 becomes 5400000.
	 */
	private void refreshTimelineMark() {
		final PlayItem playItem = PlayListService.getInstance().getPlayItem();
		if (playItem != null) {
			MovieFileEntity movieFile = playItem.getMovieFileEntity();
			if (movieFile != null) {
				try {
					List<TimelineEntity> timelineList = TimelineIndexer.getInstance()
							.getUserTimelineList(movieFile.getDocId());

					playSlider.setTimelineList(timelineList, movieFile.getVideoLengthFile().intValue() * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * If the requested file is already loaded, playback resumes and playPost seeks. Otherwise the
	 * player stops, the title and subtitle encoding are set up, the new file is prepared and
	 * played, and the position label is updated.
	 */
	private void play(PlayItem playItem) {
		if (videoSurfaceComposite == null || videoSurfaceComposite.isDisposed()) {
			return;
		}

		if (playItem == null) {
			return;
		}
		MovieFileEntity movieFile = playItem.getMovieFileEntity();
		String charset = SubTitleUtil.verifySubtitle(movieFile.getFilePath());

		if (mediaPlayer != null && movieFile != null) {
			String currentPlayPath = "";
			InfoApi info = mediaPlayer.media().info();
			if (info != null) {
				// The loaded media's MRL is turned back into a file path so it can be compared
				// with the entity's path.
				currentPlayPath = VLCUtils.convertToWindowsFilePath(mediaPlayer.media().info().mrl());
			}
			boolean samePath = FilenameUtils.equals(movieFile.getFilePath(), currentPlayPath);
			if (samePath) {
				mediaPlayer.controls().play();
				playPost(playItem);
			} else {
				mediaPlayer.controls().stop();

				String mrl = movieFile.getFilePath();

				if (playItem.srcItem instanceof MovieFileEntity) {
					initTitleTxt(movieFile);
				} else {
					titleMarqueeTxt = "";
				}

				// Subtitles are decoded as UTF-8 unless verifySubtitle returns a charset. Example:
				// a returned EUC-KR gives the option :subsdec-encoding=EUC-KR.
				String[] options = { ":subsdec-encoding=UTF-8" };
				if (Utils.isNotEmpty(charset)) {
					options = new String[] { ":subsdec-encoding=" + charset };
				}

				// 자막 인코딩 지정
				mediaPlayer.media().prepare(mrl, options);
				mediaPlayer.controls().play();

				// Shows a one-based position. Example: index 0 in a playlist of 12 gives 1/12.
				String playItemSeqMsg = String.format("%d/%d", PlayListService.getInstance().getPlayItemIndex() + 1,
						PlayListService.getInstance().size());
				playSeqLabel.setText(playItemSeqMsg);
				playPost(playItem);
			}

			videoSurfaceComposite.setFocus();
		}
	}

	/**
	 * A timeline source seeks to its end when flagged to play the end, otherwise to its start. The
	 * flag is then cleared so the next play of it starts at the start, and the marks reload only
	 * when the slider shows another file.
	 */
	private void playPost(PlayItem playItem) {
		MovieFileEntity movieFile = playItem.getMovieFileEntity();
		try {
			// Timeline이면 해당시간으로 playPosition
			if (playItem.srcItem instanceof TimelineEntity) {
				TimelineEntity timeline = (TimelineEntity) playItem.srcItem;
				long timelineTime;
				if (timeline.isEndPlay()) {
					timelineTime = timeline.getTimeMsEnd();
				} else {
					timelineTime = timeline.getTimeMs();
				}

				mediaPlayer.controls().setTime(timelineTime);
				timeline.setEndPlay(false);

				sync.asyncExec(() -> {
					String timeStr = TimeUtils.formatTime(timelineTime);
					timeLabel.setText(timeStr);
				});
				if (!playSlider.isSameMedia(timeline)) {
					List<TimelineEntity> timelineList = TimelineIndexer.getInstance()
							.getUserTimelineList(movieFile.getDocId());
					playSlider.setTimelineList(timelineList, movieFile.getVideoLengthFile().intValue() * 1000);
				}
			} else {
				List<TimelineEntity> timelineList = TimelineIndexer.getInstance()
						.getUserTimelineList(movieFile.getDocId());
				playSlider.setTimelineList(timelineList, movieFile.getVideoLengthFile().intValue() * 1000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleTxt(MovieFileEntity movieFile) {
		// Adult media shows the part number, or the file name when there is none; other media
		// shows the title, or the file name. Both add the release date in parentheses when
		// present.
		titleMarqueeTxt = "";
		// media title
		if (mainPlayer.getMediaType() == MediaType.Adult) {
			if (Utils.isNotEmpty(movieFile.getPartNo())) {
				titleMarqueeTxt = movieFile.getPartNo();
			} else {
				titleMarqueeTxt = movieFile.getFileName();
			}

			if (Utils.isNotEmpty(movieFile.getReleasedDate())) {
				titleMarqueeTxt += " (" + movieFile.getReleasedDate() + ")";
			}
		} else {
			if (Utils.isNotEmpty(movieFile.getTitle())) {
				titleMarqueeTxt = movieFile.getTitle();
			} else {
				titleMarqueeTxt = movieFile.getFileName();
			}

			if (Utils.isNotEmpty(movieFile.getReleasedDate())) {
				titleMarqueeTxt += " (" + movieFile.getReleasedDate() + ")";
			}
		}
	}

	/**
	 * Ticks stop first, then the player is stopped and released before its factory, the
	 * display-wide filter is removed, and the shared mute and volume are written to the player config.
	 */
	@PreDestroy
	public void preDestroy() {
		tickService.stop();
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();
			mediaPlayer.release();
			// Clearing the field makes the null checks in the handlers and interface methods skip
			// any call that arrives after disposal.
			mediaPlayer = null;
		}
		if (factory != null) {
			factory.release();
			factory = null;
		}

		if (mouseEnterFilter != null) {
			display.removeFilter(SWT.MouseEnter, mouseEnterFilter);
		}
		ConfigManager.instance().playerConfig().mute = mute;
		ConfigManager.instance().playerConfig().volume = volume;
		logger.debug("PlayerComp preDestroy");
	}

	@Override
	public void layoutPlayer() {
		// Lays out the parent so size changes made by the main player take effect.
		getParent().layout();
	}

	public void setVolume(int _volume) {
		// Runs on the UI thread. It always clears mute, sets the player and slider to the new
		// value, clears the mute button and only then stores the value in the shared volume field.
		sync.asyncExec(() -> {
			if (mediaPlayer != null) {
				mute = false;
				if (mediaPlayer.audio().isMute()) {
					mediaPlayer.audio().setMute(mute);
				}
				mediaPlayer.audio().setVolume(_volume);
				volumeSlider.setValue(_volume);
			}
			if (volumeBtn.isDisposed()) {
				return;
			}
			if (volumeBtn.getSelection()) {
				volumeBtn.setSelection(!volumeBtn.getSelection());
			}
			volume = _volume;
		});
	}

	@Override
	public void onTick() {
		// Only moves the slider while playing. The position fraction is scaled to 0 to 10000, for
		// example 0.4237 becomes 4237, and values outside that range are logged instead of
		// applied.
		if (mediaPlayer != null && mediaPlayer.status().isPlaying()) {
			float posPercent = this.getPosition();
			sync.asyncExec(() -> {
				int sliderVal = (int) (posPercent * 10000);
				if (sliderVal < 0 || sliderVal > 10000) {
					logger.error("play slider value error : " + sliderVal);
				} else {
					if (!playSlider.isDisposed()) {
						playSlider.setValue(sliderVal);
					}
				}
			});
		}
	}

	@Override
	public SwtMediaPlayerFactory getPlayerFactory() {
		return factory;
	}

	@Override
	public EmbeddedMediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public float getPosition() {
		// Returns 0 when there is no player.
		float position = 0f;
		if (mediaPlayer != null) {
			position = mediaPlayer.status().position();
		}
		return position;
	}

	@Override
	public void setPosition(final float _position) {
		// Does nothing for media that cannot seek; the seek itself runs on the UI thread.
		if (mediaPlayer != null) {
			if (!mediaPlayer.status().isSeekable())
				return;
			sync.asyncExec(() -> {
				mediaPlayer.controls().setPosition(_position);
			});
		}
	}

	@Override
	public byte[] getSnapshot(int width, int height) {
		// Takes a VLC snapshot at the given size and converts it to bytes; without a player it
		// returns null, which the callers treat as no snapshot.
		if (mediaPlayer != null) {
			BufferedImage image = mediaPlayer.snapshots().get(width, height);
			return ImageUtil.toByteArray(image);
		}

		return null;
	}

	@Override
	public long getTime() {
		// Returns 0 when there is no player.
		if (mediaPlayer != null) {
			return mediaPlayer.status().time();
		}
		return 0;
	}

	@Override
	public void setTime(long time) {
		if (mediaPlayer != null) {
			mediaPlayer.controls().setTime(time);
		}
	}

}
