/*
 * An embedded VLC player in an SWT view, used to play a movie and mark timeline points and cut
 * start and end points on it. createComp runs after injection and builds the video surface and a
 * control bar. It also starts a tick service that moves the position slider and registers VLC
 * listeners that push label and button updates onto the UI thread. Selection events from the event
 * broker set playEntity and call play, which prepares the file and, for a timeline entry, jumps to
 * its stored time. The buttons snapshot the current frame and post timeline entities on broker
 * topics, while the static mute and volume are loaded from the player configuration at
 * construction and written back in preDestroy.
 */
package com.brametix.player.video.composite;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.AMTimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.player.service.PlayerService;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.player.video.helper.MarqueeType;
import com.brametix.player.video.helper.TickListener;
import com.brametix.player.video.helper.TickService;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.widgets.coolbutton.CoolButton;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionEvent;
import com.brametix.ui.widgets.coolbutton.CoolButtonSelectionListener;
import com.brametix.util.ImageUtil;
import com.brametix.util.TimeUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.media.Media;
import uk.co.caprica.vlcj.media.MediaEventAdapter;
import uk.co.caprica.vlcj.media.MediaParsedStatus;
import uk.co.caprica.vlcj.player.base.Marquee;
import uk.co.caprica.vlcj.player.base.MarqueePosition;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

@Deprecated
public class VideoCutPlayerComp implements TickListener {
	private static final Logger logger = LoggerFactory.getLogger(VideoCutPlayerComp.class);
	/**
	 * AWT colour handed to VLC's marquee overlay in setMarquee; vlcj takes java.awt colours here,
	 * not SWT ones.
	 */
	private Color MARQUEE_COLOR = new Color(99, 99, 255);

	/**
	 * Used to move widget work onto the UI thread, because VLC event callbacks and the tick
	 * listener run off it.
	 */
	@Inject private UISynchronize sync;
	@Inject private IEventBroker eventBroker;	
	
	Composite parent;		// parent composite
	CustomSashForm mainSash;
	
	private SwtMediaPlayerFactory factory;
	private EmbeddedMediaPlayer mediaPlayer;

	Composite videoSurfaceComposite;
	private Composite controlComp;
	private NebulaSliderCustom playSlider;
	private NebulaSliderCustom volumeSlider;
	private CLabel lengthLabel;
	private CLabel timeLabel;
	private CoolButton playOrPauseBtn;
	CoolButton volumeBtn;
	
	/**
	 * Static, so every instance shares mute and volume; each construction overwrites them from the
	 * config and preDestroy writes them back.
	 */
	public static boolean mute = false;
	public static int volume = 100;		// 0~200
	
	MovieFileEntity playEntity;
	
	TickService tickService = new TickService();
	/**
	 * Seconds skipped per mouse-wheel step; with the default 5, one step skips 5000 ms.
	 */
	int arrowLeftRight = 5;
	int ctrlArrowLeftRight = 30;
	/**
	 * Stays 1920 until media parsing reports a real video dimension; setMarquee picks its font
	 * size from it.
	 */
	int width = 1920;		// video width
	
	/**
	 * Only stores the parent and loads settings; no widgets or player exist until createComp runs,
	 * so those fields are null before it.
	 */
	public VideoCutPlayerComp(Composite parent) {
		this.parent = parent;
		loadConf();
	}
	
	public void loadConf() {
		this.arrowLeftRight = ConfigManager.instance().playerConfig().leftRightSec;
		this.ctrlArrowLeftRight = ConfigManager.instance().playerConfig().ctrlLeftRightSec;
		this.mute = ConfigManager.instance().playerConfig().mute;
		this.volume = ConfigManager.instance().playerConfig().volume;
	}
	
	/**
	 * Must run before createPlayerComp, which needs both factory and mediaPlayer to build the
	 * video surface.
	 */
	private void vlcInit() {
		final String[] VLC_ARGS = {"--quiet", "--quiet-synchro"};
		factory = new SwtMediaPlayerFactory(VLC_ARGS);
		mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();
	}

	@PostConstruct
	public void createComp() {
		// When VLC is not available a notification is shown and nothing is built, leaving
		// mediaPlayer and videoSurfaceComposite null; play, setPosition, getSnapshot and the other
		// methods check for that null.
		if (PlayerService.getInstance().isVLCLoaded() == false) {
			AMDialog.notify("내장 플레이어 오류", "내장 플레이어 모듈을 로드할수 없습니다. 인터넷 상태를 확인해주세요.");
			return;
		}
		vlcInit();
		this.mainSash = new CustomSashForm(parent, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainSash);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainSash);
		
		// A zero-width sash that neither side can hide, combined with the weights set below, keeps
		// the whole area on the player.
		mainSash.setNoHideLeft(true);
		mainSash.setNoHideRight(true);
		mainSash.setSashWidth(0);
		
		// big player 
		Composite playerMainComp = new Composite(mainSash, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(playerMainComp);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(playerMainComp);
		// Order matters in the one-column layout: the video surface is created first and fills the
		// space, and the control bar sits under it.
		createPlayerComp(playerMainComp);
		createControlComp(playerMainComp);
		
		// right side
		Composite centerComp = new Composite(mainSash, SWT.NONE);

		// Weights 10 to 0 give the right-hand composite no width, so only the player is visible.
		mainSash.setWeights(new int[] {10, 0});
		
		tickService.start(this);				// 재생 위치 슬라이더 업데이트용

		// add mouse event
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The wheel count is divided by three and rounded up, so a count of 3 gives 1
				// (skip back), -3 gives -1 (skip forward), and -1 gives ceil(-0.33) = 0, which
				// also falls into the forward branch because only positive counts go back.
				int wheelCount = event.count;
				wheelCount = (int) Math.ceil(wheelCount / 3.0f);
				int marqueeValue = -1;
				if (wheelCount > 0) {
					// backward (decrease time) 
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
					marqueeValue = -arrowLeftRight;
				} else {
					// forward (increase time) 
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
					marqueeValue = arrowLeftRight;
				}
				
				setMarquee(MarqueeType.SkipTime, marqueeValue, MarqueePosition.TOP_LEFT);
			}
		});
		// VLC calls these methods on its own thread, so each widget change is posted with
		// asyncExec rather than done directly.
		mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			public void playing(MediaPlayer mediaPlayer) {
				GUIHelper.asyncExec(() -> playOrPauseBtn.setSelection(true));
			}
			
			public void paused(MediaPlayer mediaPlayer) {
				GUIHelper.asyncExec(() -> {
				});
			}
			
			public void muted(MediaPlayer mediaPlayer, boolean muted) {
				sync.asyncExec(() -> {
				});
			}
			
			public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
				sync.asyncExec(() -> {
					lengthLabel.setText(TimeUtils.formatTime(newLength));
				});
			}
			
			public void timeChanged(MediaPlayer mediaPlayer, long newTime) {
				sync.asyncExec(() -> {
					if (!timeLabel.isDisposed()) {
						timeLabel.setText(TimeUtils.formatTime(newTime));
					}
				});
			}
			
			public void finished(MediaPlayer mediaPlayer) {
			}
			
			public void mediaPlayerReady(MediaPlayer mediaPlayer) {
				// Volume work is submitted to the player's own thread. When muted, mute and volume
				// go straight to VLC; otherwise setVolume clears mute and moves the slider on the
				// UI thread.
				mediaPlayer.submit(() -> {
					// 음소거/볼륨 설정
					if (VideoCutPlayerComp.mute) {
						mediaPlayer.audio().setMute(VideoCutPlayerComp.mute);
						mediaPlayer.audio().setVolume(VideoCutPlayerComp.volume);
						
						// This runs on the player's thread, so the slider is moved on the UI thread.
						sync.asyncExec(() -> volumeSlider.setValue(volume));
					} else {
						setVolume(volume);
					}
				});
			}
			
			public void error(MediaPlayer mediaPlayer) {
				sync.asyncExec(() -> {
					
				});
			}
		});
		mediaPlayer.events().addMediaEventListener(new MediaEventAdapter() {
			public void mediaParsedChanged(Media media, MediaParsedStatus newStatus) {
				// The video width is read only once parsing is DONE; a null dimension leaves the
				// previous width in place.
				if (newStatus == MediaParsedStatus.DONE) {
					// get video size
					Dimension videoSize = mediaPlayer.video().videoDimension();
					if (videoSize != null) {
						width = (int) videoSize.getWidth();						
					}
				}
			}
		});
	}
	
	private void createPlayerComp(Composite playerMainComp) {
		// An SWT.EMBEDDED composite is needed to host the native VLC video surface.
		videoSurfaceComposite = new Composite(playerMainComp, SWT.EMBEDDED);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0, 0, 0));
		
		CompositeVideoSurface videoSurface = factory.swt().newCompositeVideoSurface(videoSurfaceComposite);
		mediaPlayer.videoSurface().set(videoSurface);
		// VLC's own mouse and key handling is switched off, so input reaches SWT listeners such as
		// the wheel listener on this composite.
		mediaPlayer.input().enableMouseInputHandling(false);
		mediaPlayer.input().enableKeyInputHandling(false);
	}
	
	private void createControlComp(Composite playerMainComp) {
		controlComp = new Composite(playerMainComp, SWT.NONE);
		controlComp.setBackground(DesignHelper.getBackColor());
		// Three columns hold the time label, the position slider and the length label; the button
		// row below spans all three.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(controlComp);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(controlComp);

		// current time
		timeLabel = new CLabel(controlComp, SWT.NONE);
		timeLabel.setBackground(DesignHelper.getBackColor());
		timeLabel.setForeground(AMColor.getColor(244, 200, 230));
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(80, SWT.DEFAULT).grab(false, false).applyTo(timeLabel);
		timeLabel.setText("00:00:00");
		timeLabel.setAlignment(SWT.CENTER);
		controlComp.setLocation(10, 100);

		// play slider bar
		org.eclipse.swt.graphics.Color barColor = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor = AMColor.getColor(41, 128, 185);
		org.eclipse.swt.graphics.Color selectorColor = AMColor.getColor(22, 99, 166);
		
		playSlider = new NebulaSliderCustom(controlComp, SWT.NONE, barColor, barSelectionColor, selectorColor);
		playSlider.setBackground(DesignHelper.getBackColor());
		playSlider.setMinimum(0);
		// A range of 0 to 10000 maps the slider to a playback fraction with four decimals, e.g. a
		// value of 2500 becomes position 0.25 in setPosition.
		playSlider.setMaximum(10000);
		playSlider.setValue(0);
		playSlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 25).create());
		playSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int value = playSlider.getValue();
				float movePos = value / 10000f;
				setPosition(movePos);
				
				// setPosition queues the seek with asyncExec, and this label update is queued
				// after it on the same UI queue.
				sync.asyncExec(() -> {
					long time = mediaPlayer.status().time();
					String timeStr = TimeUtils.formatTime(time);
					timeLabel.setText(timeStr);
				});
			}
		});

		// length 
		lengthLabel = new CLabel(controlComp, SWT.NONE);
		lengthLabel.setBackground(DesignHelper.getBackColor());
		lengthLabel.setForeground(AMColor.getColor(244, 200, 230));
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(80, SWT.DEFAULT).grab(false, false).applyTo(lengthLabel);
		lengthLabel.setText("00:00:00");
		lengthLabel.setAlignment(SWT.CENTER);

		Composite playerBottomComp = new Composite(controlComp, SWT.NONE);
		playerBottomComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(playerBottomComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).applyTo(playerBottomComp);
		
		// add timeline button
		Composite playerLeftComp = new Composite(playerBottomComp, SWT.NONE);
		playerLeftComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(playerLeftComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).grab(false, false).applyTo(playerLeftComp);

		// add timeline button
		Chips addTimelineBtn = new Chips(playerLeftComp, SWT.PUSH);
		DesignHelper.setChipButtonColor(addTimelineBtn);
		addTimelineBtn.setImage(AMImages.Timeline_Make_24.getImage());
		addTimelineBtn.setToolTipText("타임라인에 추가");
		addTimelineBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (playEntity != null) {
					// create TimelineEntity
					byte[] imgByte = getSnapshot(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
					
					if (imgByte != null) {
						long time = mediaPlayer.status().time();

						TimelineEntity tEntity = new TimelineEntity();
						tEntity.setTimelineType(TimelineType.User);
						tEntity.setMediaId(playEntity.getDocId());
						tEntity.setMediaType(playEntity.getMediaType());
						tEntity.setImageData(imgByte);		// small
						tEntity.setTimeMs(time);
						
						// The timeline index is updated first, and then the entity is posted for
						// the GUI.
						AMIndexerManager.getAMTimelineIndexer().updateIndexAfterSync(playEntity, tEntity);		// update timeline index
						eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD", tEntity);					// update gui
						AMDialog.notify("알림", "타임라인에 추가되었습니다.");
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Composite playerBtnComp = new Composite(playerBottomComp, SWT.NONE);
		playerBtnComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(7).applyTo(playerBtnComp);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(playerBtnComp);
		
		Button startBtn = new Button(playerBtnComp, SWT.NONE);
		Image img = AMImages.createImage("videoedit/bracket_1_32.png");
		startBtn.setImage(img);
		GUIHelper.addDisposer(startBtn, img);
		startBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike the add-timeline button, a Start point is only posted on the cut topic
				// and is not written to the timeline index.
				if (playEntity != null) {
					// create TimelineEntity
					byte[] imgByte = getSnapshot(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
					if (imgByte != null) {
						long time = mediaPlayer.status().time();

						TimelineEntity tEntity = new TimelineEntity();
						tEntity.setTimelineType(TimelineType.Start);
						tEntity.setMediaId(playEntity.getDocId());
						tEntity.setMediaType(playEntity.getMediaType());
						tEntity.setImageData(imgByte);		// small
						tEntity.setTimeMs(time);
						
						eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD_FOR_CUT", tEntity);					// update gui
						AMDialog.notify("알림", "시작 지점으로 추가되었습니다.");
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Shared by the four seek buttons: each button stores its offset in seconds as widget
		// data, e.g. -60 becomes skipTime(-60000). Any exception, such as a button without Integer
		// data, is printed and the click is ignored.
		SelectionListener seekListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					Integer skipTime = (Integer)e.widget.getData();
					mediaPlayer.controls().skipTime(skipTime * 1000);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		
		Button back5Btn = new Button(playerBtnComp, SWT.NONE);
		back5Btn.setText("-5s");
		// The int is autoboxed to Integer, which is the type the seek listener casts the data to.
		back5Btn.setData(-5);
		back5Btn.addSelectionListener(seekListener);
		
		Button back1mBtn = new Button(playerBtnComp, SWT.NONE);
		back1mBtn.setText("-1m");
		back1mBtn.setData(-60);
		back1mBtn.addSelectionListener(seekListener);

		// play, stop 
		playOrPauseBtn = new CoolButton(playerBtnComp, AMImages.Music_Play_1_G.getImage(), 
											AMImages.Music_Play_1_B.getImage(), 
											AMImages.Music_Play_1_G.getImage(), 
											AMImages.Music_Pause_1_G.getImage(), 
											AMImages.Music_Pause_1_B.getImage(), 
											AMImages.Music_Pause_1_G.getImage());
		playOrPauseBtn.setBackground(DesignHelper.getBackColor());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(playOrPauseBtn);
		playOrPauseBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				// Whether to play or pause comes from VLC's playing status, not from the button
				// state. Focus then goes back to the video surface.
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
		
		Button forward5Btn = new Button(playerBtnComp, SWT.NONE);
		forward5Btn.setText("+5s");
		forward5Btn.setData(5);
		forward5Btn.addSelectionListener(seekListener);
		
		Button forward1mBtn = new Button(playerBtnComp, SWT.NONE);
		forward1mBtn.setText("+1m");
		forward1mBtn.setData(60);
		forward1mBtn.addSelectionListener(seekListener);
		
		Button endBtn = new Button(playerBtnComp, SWT.NONE);
		Image imgEnd = AMImages.createImage("videoedit/bracket_2_32.png");
		endBtn.setImage(imgEnd);
		GUIHelper.addDisposer(endBtn, imgEnd);
		endBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (playEntity != null) {
					// create TimelineEntity
					byte[] imgByte = getSnapshot(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
					
					if (imgByte != null) {
						long time = mediaPlayer.status().time();

						TimelineEntity tEntity = new TimelineEntity();
						// Same as the start button but typed End, so a cut range is formed from
						// the two posted points.
						tEntity.setTimelineType(TimelineType.End);
						tEntity.setMediaId(playEntity.getDocId());
						tEntity.setMediaType(playEntity.getMediaType());
						tEntity.setImageData(imgByte);		// small
						tEntity.setTimeMs(time);
						
						eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD_FOR_CUT", tEntity);					// update gui
						AMDialog.notify("알림", "종료 지점으로 추가되었습니다.");
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Composite playerRightComp = new Composite(playerBottomComp, SWT.NONE);
		playerRightComp.setBackground(DesignHelper.getBackColor());
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(playerRightComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(180, SWT.DEFAULT).grab(false, false).applyTo(playerRightComp);

		volumeBtn = new CoolButton(playerRightComp, AMImages.Music_Vol_Medium.getImage(), 
										AMImages.Music_Vol_Medium.getImage(), 
										AMImages.Music_Vol_Medium.getImage(), 
										AMImages.Music_Vol_Mute.getImage(), 
										AMImages.Music_Vol_Mute.getImage(), 
										AMImages.Music_Vol_Mute.getImage());
		volumeBtn.setBackground(DesignHelper.getBackColor());
		volumeBtn.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				sync.asyncExec(() -> {
					volumeBtn.setSelection(volumeBtn.getSelection());
					// The static mute follows the button selection, so it is the value preDestroy
					// saves.
					mute = volumeBtn.getSelection();
					mediaPlayer.audio().setMute(mute);
				});
			}

			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
				
			}
		});
		// A mute loaded from config shows the button as selected when the bar is built.
		if (volumeBtn.getSelection() == false && mute == true) {
			volumeBtn.setSelection(true);
		}
		
		org.eclipse.swt.graphics.Color barColor2 = AMColor.getColor(200, 200, 200);
		org.eclipse.swt.graphics.Color barSelectionColor2 = AMColor.getColor(174, 237, 130);
		org.eclipse.swt.graphics.Color selectorColor2 = AMColor.getColor(93, 153, 51);
		
		volumeSlider = new NebulaSliderCustom(playerRightComp, SWT.NONE, barColor2, barSelectionColor2, selectorColor2);
		volumeSlider.setMinimum(0);
		// The range 0 to 200 matches the volume field.
		volumeSlider.setMaximum(200);
		volumeSlider.setValue(volume);
		volumeSlider.setBackground(DesignHelper.getBackColor());
		volumeSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int moveVol = volumeSlider.getValue();

				// Moving the slider always unmutes: VLC mute is cleared, the new volume is stored
				// and applied, and the mute button is deselected on the UI thread.
				if (mediaPlayer != null) {
					if (mute) {		// 음소거 되었으면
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
		volumeSlider.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).hint(110, 25).create());
	}

	/**
	 * Takes a fraction from 0 to 1. It returns without seeking when the media is not seekable;
	 * otherwise the seek is queued on the UI thread, so it happens after the caller returns.
	 */
	public void setPosition(float _position) {
		if (mediaPlayer != null) {
			if (mediaPlayer.status().isSeekable() == false) {
				System.out.println("isSeekabele : false");
				return;
			}
			
			sync.asyncExec(() -> mediaPlayer.controls().setPosition(_position));
		}
	}
	
	/**
	 * Grabs the current frame at the given size and returns it as bytes, or null when there is no
	 * player; the parameters shadow the width field, which stays unchanged.
	 */
	public byte[] getSnapshot(int width, int height) {
		if (mediaPlayer != null) {
			BufferedImage image = mediaPlayer.snapshots().get(width, height);		// current frame
			return ImageUtil.toByteArray(image);
		}
		return null;
	}
	
	@Inject
	@Optional
	public void preDeleteEvent(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") String msg) {
		// Playback is stopped before a file item is modified.
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();	// for delete movie item
		}
	}
	
	@Inject @Optional
	public void timelineItemChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<TimelineEntity> list) {
		if (list.isEmpty()) {
			return;
		}
		if (list.get(0) instanceof TimelineEntity == false) {
			return;
		}
		TimelineEntity timelineEntity = list.get(0);

		// The movie file is reloaded only when none is loaded or the media id differs. If the
		// lookup throws, nothing is played.
		try {
			// 타임라인의 영화 파일을 불러온다.
			if (this.playEntity == null) {
				// The lookup happens only when no movie is loaded or the timeline points at
				// another media id; otherwise the loaded movie is reused and only the time jump in
				// play happens.
				this.playEntity =  AMIndexerManager.getAMTimelineIndexer().getMovieFile(timelineEntity);
			} else {
				if (this.playEntity.getDocId().equals(timelineEntity.getMediaId()) == false) {	// 재생중인 비디오가 아닌경우
					this.playEntity = AMIndexerManager.getAMTimelineIndexer().getMovieFile(timelineEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		play(timelineEntity);
	}
	
	@Inject @Optional
	public void fileChanged(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<AMEntity> entityList) {
		if (entityList.isEmpty()) {
			return;
		}
		
		// A movie selection replaces playEntity and plays it from the start; any other entity type
		// is ignored here.
		if (entityList.get(0) instanceof MovieFileEntity) {
			playEntity = (MovieFileEntity)entityList.get(0);
			play(playEntity);
		}
	}
	
	/**
	 * play does nothing when the surface was never built or is disposed. It always plays
	 * playEntity's file; playItem only decides whether to jump to a timeline time.
	 */
	private void play(AMEntity playItem) {
		if (videoSurfaceComposite == null || videoSurfaceComposite.isDisposed()) {
			return;
		}
		
		if (playEntity != null) {
			// Stopping first lets the new file replace whatever was playing; prepare is given no
			// extra VLC options.
			mediaPlayer.controls().stop();
			String mrl = playEntity.getFilePath();
			boolean isMovieItem = playItem instanceof MovieFileEntity;
			mediaPlayer.media().prepare(mrl, new String[] {});		// 재생할 파일 설정
			mediaPlayer.controls().start();
			
			// For a timeline entry, the file is prepared and started first and then jumped to its
			// stored millisecond time. start waits until playback has begun, so the jump is not
			// ignored. The time label is set right away rather than waiting for timeChanged.
			if (playItem instanceof TimelineEntity) {
				long timelineTime = ((TimelineEntity) playItem).getTimeMs();
				
				mediaPlayer.controls().setTime(timelineTime);
				sync.asyncExec(() -> {
					String timeStr = TimeUtils.formatTime(timelineTime);
					timeLabel.setText(timeStr);
				});
			}
			videoSurfaceComposite.setFocus();
		}
	}
	
	// 영상 재생 시간에 맞게 슬라이더 업데이트에 사용한다.
	@Override
	public void onTick() {
		// The slider moves only while playing, so a user drag on a paused slider is not
		// overwritten.
		if (mediaPlayer != null && mediaPlayer.status().isPlaying()) {
			double posPercent = getPosition();
			sync.asyncExec(() -> {
				// The fraction is scaled to slider units, e.g. 0.4567 becomes 4567; results
				// outside 0 to 10000 are dropped.
				int sliderVal = (int)(posPercent * 10000.0);
				if (sliderVal >= 0 && sliderVal <= 10000 && !playSlider.isDisposed()) {
					playSlider.setValue(sliderVal);
				}
			});
		}
	}
	
	// get percent 0 to 1
	public double getPosition() {
		// Falls back to 0 when there is no player.
		double position = 0;
		
		if (mediaPlayer != null) {
			position = mediaPlayer.status().position();
		}
		
		return position;
	}
	
	private void setMarquee(MarqueeType type, int value, MarqueePosition pos) {
		if (mediaPlayer == null) {
			return;
		}
		
		// Font size follows the video width: 1920 gives 35, 1280 gives 25 and 800 gives 15.
		int fontSize = 35;
		if (width < 1000) {
			fontSize = 15;
		} else if (width < 1300) {
			fontSize = 25;
		}
		
		String marqueeText = "";
		// A skip shows the signed seconds and the formatted current time in brackets; negative
		// values already carry their minus sign, so only positive ones get "+".
		if (type == MarqueeType.SkipTime) {
			if (value > 0) {
				marqueeText = "+" + value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			} else {
				marqueeText = value + " (" + TimeUtils.formatTime(mediaPlayer.status().time()) + ")";
			}
		} else {
			// The 0 to 200 volume is shown halved, e.g. 150 shows as 75 and 101 rounds to 51.
			marqueeText = "Volume : " + Math.round(value / 2.0f);
		}
			
		Marquee marquee = Marquee.marquee().text(marqueeText).size(fontSize).colour(MARQUEE_COLOR)
		.position(pos).opacity(0.8f).enable();
		mediaPlayer.marquee().setTimeout(2000);		 // 자막을 2000 msec 후 에 삭제한다.
		mediaPlayer.marquee().set(marquee);
	}

	// 외부에서 볼륨 설정하기 위해...
	public void setVolume(int _volume) {
		// All work runs on the UI thread because the method is also called from the player's
		// thread in mediaPlayerReady.
		sync.asyncExec(() -> {
			if (mediaPlayer != null) {
				// clear mute
				mute = false;
				// VLC mute is cleared only when it is set, while the static mute is always reset
				// to false.
				if (mediaPlayer.audio().isMute()) {
					mediaPlayer.audio().setMute(mute);
				}
				
				// set volume
				mediaPlayer.audio().setVolume(_volume);
				volumeSlider.setValue(_volume);
			}
			if (!volumeBtn.isDisposed()) {
				if (volumeBtn.getSelection()) {
					volumeBtn.setSelection(!volumeBtn.getSelection());
				}
				// The static volume is stored only while the mute button still exists, even when
				// there is no player.
				volume = _volume;
			}
		});
	}
	
	@PreDestroy
	public void preDestroy() {
		// Ticks stop first, so onTick no longer queries the player being released.
		tickService.stop();
		if (mediaPlayer != null) {
			mediaPlayer.controls().stop();
			// The player is released before the factory that created it. Both are nulled, so later
			// calls find no player and return.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (factory != null) {
			factory.release();
			factory = null;
		}
		
		// The shared mute and volume are copied back into the player config so the next instance
		// loads them.
		ConfigManager.instance().playerConfig().mute = this.mute;
		ConfigManager.instance().playerConfig().volume = this.volume;
		
		logger.debug("VideoCutPlayerComp preDestroy");
	}
}
