/*
 * Shows a VLC-backed preview of the selected movie file or index hit inside an SWT composite, with
 * toolbar items that follow play, stop and mute state. postConstruct loads mute and volume from
 * config, builds the surface and player, and wires wheel and key seeking; preDestroy writes mute
 * and volume back and releases the player. Selection and event-broker topics drive loading,
 * seeking to timeline thumbs, snapshots and play, stop, volume and mute commands. stopFlag, volume
 * and mute are static, so they are shared by instances and outlive a re-created part; vlcj
 * callbacks return to the UI thread through sync.asyncExec.
 */
package com.brametix.player.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.PlayerImages;
import com.brametix.player.service.PlayerService;
import com.brametix.player.video.BRAMETIXPlayer;
import com.brametix.player.video.events.MuteEvent;
import com.brametix.player.video.events.PlayEvent;
import com.brametix.player.video.events.SnapshotEvent;
import com.brametix.player.video.events.VolumeEvent;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.awt.image.BufferedImage;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

/**
 * 미리보기 플레이어가 있는 파트 
 */
@SuppressWarnings("restriction")
public class PreviewPlayerPart extends AMPart<MovieFileEntity> 
		implements IPreviewPlayer {

	private static final Logger logger = LoggerFactory.getLogger(
			PreviewPlayerPart.class);
	
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker broker;

	@Inject
	private EModelService service;
	
	@Inject
	IEventBroker eventBroker;

	MovieFileEntity movieFileEntity;	

	Composite videoSurfaceComposite;

	SwtMediaPlayerFactory factory;
	EmbeddedMediaPlayer mediaPlayer;

	/**
	 * Seeded from config in postConstruct, applied when the player becomes ready and written back
	 * in preDestroy.
	 */
	static int volume = 80;
	/**
	 * Set by a STOP command; while true, a newly selected file is prepared but not played. Cleared
	 * by PLAY and by the playing and paused callbacks.
	 */
	static boolean stopFlag = false;
	static MuteEvent mute = MuteEvent.ON;
	
	/**
	 * Cached position as a fraction of the media, 0 to 1; 0.3 matches the start position set when
	 * the player becomes ready.
	 */
	double position = 0.3d;
	
	MDirectToolItem previewToolItem;
	MDirectToolItem stopToolItem;
	MDirectToolItem volToolItem;
	
	/**
	 * Seek step in seconds for plain arrow keys and the wheel; skipTime takes milliseconds, so 5
	 * becomes ±5000 ms.
	 */
	int arrowLeftRight = 5;
	/**
	 * Seek step in seconds with Ctrl held: 30 becomes ±30000 ms.
	 */
	int ctrlArrowLeftRight = 30;

	@Inject
	public PreviewPlayerPart() {
		super();
	}

	@SuppressWarnings("deprecation")
	@PostConstruct
	public void postConstruct(Composite parent) {

		// Config is read before createMediaPlayer so the ready callback applies the saved mute and
		// volume.
		mute = ConfigManager.instance().playerPreviewConfig().mute ? MuteEvent.ON : MuteEvent.OFF;
		volume = ConfigManager.instance().playerPreviewConfig().volume;

		GridLayoutFactory.fillDefaults().numColumns(1)	.applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

		// SWT.EMBEDDED lets vlcj render into this composite as a native surface.
		videoSurfaceComposite = new Composite(parent, SWT.EMBEDDED | SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(1)	.applyTo(videoSurfaceComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(videoSurfaceComposite);
		videoSurfaceComposite.setBackground(AMColor.getColor(0, 0, 0));

		createMediaPlayer();

		MToolBar toolbar = mPart.getToolbar();
		// The three items looked up here are the ones the player callbacks, onMute and the STOP
		// command update.
		if( toolbar != null ) {
			previewToolItem = (MDirectToolItem) service
					.find("com.brametix.player.directtoolitem.preview",toolbar);
			
			stopToolItem = (MDirectToolItem) service
					.find("com.brametix.player.directtoolitem.previewStop",toolbar);
			// Restores the stop toggle from the static flag, so a re-created part shows the last
			// stop state.
			stopToolItem.setSelected(stopFlag);
			
			volToolItem = (MDirectToolItem) service
					.find("com.brametix.player.directtoolitem.volumeIcon",toolbar);			
			volToolItem.setIconURI(mute == MuteEvent.ON ? PlayerImages.VOLUME_MUTE.getImageURI()
					: PlayerImages.VOLUME_ON.getImageURI());
			volToolItem.setSelected(mute == MuteEvent.ON);
		}
		
		videoSurfaceComposite.addListener(SWT.MouseWheel, new Listener() {
	        @Override
	        public void handleEvent(Event event) {

	        	int wheelCount=event.count;
	        	wheelCount=(int)Math.ceil(wheelCount/3.0f);        	
	        	        	
	        	// Only the sign of the scaled count matters: a count of 3 gives 1 and seeks back 5
	        	// s, -3 gives -1 and seeks forward 5 s; a count of 0 also takes the forward
	        	// branch.
	        	if(wheelCount > 0){
	        		//time is milisecond
	        		mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));	        		
	        	}else{
	        		mediaPlayer.controls().skipTime((arrowLeftRight * 1000));
	        	}
	        }
	    });		
		
		
		videoSurfaceComposite.addKeyListener(new KeyAdapter(){
			
			public void keyPressed(final KeyEvent e){
				
				final int k = e.keyCode;

				// With Ctrl held only the arrows act; Space and other keys do nothing in this
				// branch.
				if((e.stateMask & SWT.CTRL) != 0){
					
					if ( k == SWT.ARROW_LEFT ){						
						mediaPlayer.controls().skipTime(-(ctrlArrowLeftRight * 1000));
						
					}else if( k == SWT.ARROW_RIGHT ) {
						mediaPlayer.controls().skipTime(ctrlArrowLeftRight * 1000);
					}					
					
				}
				else if ( k == SWT.ARROW_LEFT ){
					
					mediaPlayer.controls().skipTime(-(arrowLeftRight * 1000));
				}
				else if( k == SWT.ARROW_RIGHT ) {
					mediaPlayer.controls().skipTime(arrowLeftRight * 1000);
				}
				else if( k == SWT.SPACE) {
					// vlcj's pause toggles, so Space both pauses and resumes.
					mediaPlayer.controls().pause();
				}
			}		
		});

		// Gives the surface keyboard focus so the key listener gets arrows and Space at once.
		videoSurfaceComposite.setFocus();
	}

	@SuppressWarnings("unused")
	private void createMediaPlayer() {

		// Clears earlier children, such as a fallback Browser, before building.
		for(Control control : videoSurfaceComposite.getChildren()) control.dispose();
		
		// The player is built only once. If a player already exists, or VLC failed to load, a
		// Browser is placed in the composite instead.
		boolean vlcLoaded = PlayerService.getInstance().isVLCLoaded();
		if( mediaPlayer == null && vlcLoaded) {
			
			String[] VLC_ARGS = {
					"--quiet",
					"--text-renderer=freetype",
					"--sub-type=auto",
					"--no-osd"
			};

			factory = new SwtMediaPlayerFactory(VLC_ARGS);

			mediaPlayer = factory.mediaPlayers().newEmbeddedMediaPlayer();
			CompositeVideoSurface videoSurface = factory.swt().newCompositeVideoSurface(videoSurfaceComposite);
			// Binds the player's video output to the composite.
			mediaPlayer.videoSurface().set(videoSurface);
			mediaPlayer.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter(){
				public void mediaPlayerReady(MediaPlayer mediaPlayer) {
					//Thread Safe
					mediaPlayer.submit(() -> {
						try{
							Thread.sleep(100);
							mediaPlayer.controls().setPosition(0.3f);
							onMute(mute);
							mediaPlayer.audio().setVolume(volume);
							
						}catch(Exception e){
							e.printStackTrace();
						}
					});
				}
				
				public void playing(MediaPlayer mediaPlayer) {
					// vlcj events arrive off the UI thread, so widget updates go through
					// asyncExec.
					sync.asyncExec(()->{
						// Playing shows the pause icon and clears stopFlag so later selections
						// auto-play.
						stopFlag = false;
						previewToolItem.setIconURI(PlayerImages.PAUSE.getImageURI());
						stopToolItem.setSelected(false);
					});
				}
				
				@Override
				 public void paused(MediaPlayer mediaPlayer) {
					sync.asyncExec(()->{
						stopFlag = false;
						// Paused shows the play icon without marking the part stopped.
						previewToolItem.setIconURI(PlayerImages.PLAY.getImageURI());
						stopToolItem.setSelected(false);

					});					
				}
				
				@Override
				public void muted(MediaPlayer mediaPlayer, boolean value) {
					sync.asyncExec(()->{
					});
				}
				
				@Override
				public void stopped(MediaPlayer mediaPlayer) {
					sync.asyncExec(()->{
						previewToolItem.setIconURI(PlayerImages.PLAY.getImageURI());
						// Stopped selects the stop toggle but leaves stopFlag unchanged, so after
						// a stop from playerClear, playerStop or a perspective change the next
						// selection still plays.
						stopToolItem.setSelected(true);
					});
				}
				

				
				@Override
				public void error(MediaPlayer mediaPlayer) {
					sync.asyncExec(()->{
					});
				}
				
			});

			// Turns off vlcj's own mouse and key handling so the composite's SWT wheel and key
			// listeners receive those events.
			mediaPlayer.input().enableMouseInputHandling(false);
			mediaPlayer.input().enableKeyInputHandling(false);
			

		} else {
			// A failed VLC load shows a notice.
			if(vlcLoaded == false)
				AMDialog.notify("내장 플레이어 오류", "내장 플레이어 모듈을 로드할수 없습니다. 인터넷 상태를 확인해주세요.");
			// The Browser fills the composite while mediaPlayer stays null, and the null checks
			// elsewhere then skip playback.
			Browser browser = new Browser(videoSurfaceComposite,SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
			logger.debug("vlc can not loadsss");
		}

	}
	
	////////////////////////////////////////////////////////////////////

	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.status().isPlaying();
		else
			return false;
	}
	
	@Override
	public void setVolume(int _volume) {
		
	}


	
	@Override
	public double getPosition() {
		// Without a player the last cached value is returned, 0.3 at first.
		if (mediaPlayer != null)
			position = mediaPlayer.status().position();

		return position;
	}
	
	@Override
	public void setPosition(float _position) {
		// An equal request skips the seek; a non-seekable media returns before the cache changes;
		// otherwise, with or without a player, the cache takes the new value.
		if (position != _position)
			if (mediaPlayer != null) {
				if (mediaPlayer.status().isSeekable() == false) {
					System.out.println("isSeekabele : false");
					return;
				}
				mediaPlayer.controls().setPosition(_position);
			}
		position = _position;
	}
	
	////////////////////////////////////////////////////////////////////
	
	@Inject
	@Optional
	public void playerClear(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") Object obj) {
		// Stops on this topic without touching stopFlag, so the next selection still plays.
		if (mediaPlayer == null)
			return;
		mediaPlayer.controls().stop();
	}

	@Inject
	@Optional
	public void playerStop(@UIEventTopic("TOPIC_BRAMETIX/PLAYER_LAUNCH") Object obj) {
		// Same as playerClear, for the launch topic.
		if (mediaPlayer == null)
			return;
		mediaPlayer.controls().stop();
	}
	private void playerLoading(MovieFileEntity _entity){

		// Preview is skipped while the BRAMETIX player runs. The entity is stored before the null
		// checks, so a null selection clears movieFileEntity, and snapshots then do nothing.
		if(BRAMETIXPlayer.isRunning()) {
			logger.debug("BRAMETIX Player가 실행중.. 프리뷰는 동작 중지");
			return;
		}
		
		movieFileEntity = _entity;
		if(movieFileEntity == null)
			return;			

		if(mediaPlayer == null ) 
			return;
		
		String filePath = movieFileEntity.getFilePath();

		try{
			// Stops the previous media before preparing the new one.
			mediaPlayer.controls().stop();
			// Asks VLC to decode subtitles as UTF-8.
			String [] options = {":subsdec-encoding=UTF-8"};
			
			// When prepare returns false nothing plays; exceptions are printed and swallowed.
			if(mediaPlayer.media().prepare(filePath, options)){
				if(stopFlag == false) 
					mediaPlayer.controls().play();				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}

	}	

	@Override
	public void refresh() {

	}


	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first selected element is used; other entity types are ignored.
		if (entityList.get(0) instanceof MovieFileEntity) {
			playerLoading((MovieFileEntity) entityList.get(0));	
		}
		else if (entityList.get(0) instanceof LireEntity) {
			indexEntityPlay((LireEntity)entityList.get(0));
		}

	}


	@Inject
	@Optional	
	public void timelineItemChanged(
			@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") 
			List<Object> list) {
		// Acts only when the first element is a TimelineEntity.
		if (list.isEmpty()) return;
		if( (list.get(0) instanceof TimelineEntity) == false) return;
		
		TimelineEntity thumbEntity = (TimelineEntity)list.get(0);
		if (mediaPlayer != null) {
			
			GUIHelper.asyncExec(() -> {
				long thumbTime = thumbEntity.getTimeMs();
				// Seeks by the thumb's time in milliseconds; a thumb at 90000 jumps to 1:30.
				mediaPlayer.controls().setTime(thumbTime);
				double pos = mediaPlayer.status().position();
				pos *= 1000;
			});

		}
	}
	

	public void indexEntityPlay(LireEntity indexEntity) {

		if( mediaPlayer == null ) return;

		// The index hit's video replaces the movie, so a snapshot is not stored as its thumb.
		movieFileEntity = null;
		String filePath = indexEntity.getFilePath();

		try{
			mediaPlayer.controls().stop();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String [] options = {":subsdec-encoding=UTF-8"};
		// start is run through syncExec, so it finishes on the UI thread before this method
		// returns; a STOP before selection only prepares the file.
		if(mediaPlayer.media().prepare(filePath, options)){
			if(stopFlag == false) {
				sync.syncExec(()->{
					mediaPlayer.controls().start();
				});
				
			}
				
		}				
				
	}
	
	@Override
	public EmbeddedMediaPlayer getMediaPlayer() {
		return this.mediaPlayer;
	}

	////////////////////////////////////////////////////////////////////
	
	/**
	 * 자식 플레이어 스냅샷 생성
	 */
	public byte[] getSnapshot() {
		
		if (mediaPlayer != null) {
			
			// The capture size comes from the MovieFile thumb type's width and height.
			ImageUtil.ImageThumbType thumbType = ImageUtil.ImageThumbType.MovieFile;			
			
			BufferedImage image = mediaPlayer.snapshots().get(thumbType.getWidth(), thumbType.getHeight());
			if(image != null ) {
				ImageData imgData = ImageUtil.toImageData(image);
				return ImageUtil.toBytes(imgData);
			}else {
				// A null image means no frame could be taken; the error dialog is shown and null
				// returned.
				AMDialog.error("스냅샷을 생성할수 없습니다.\n미리보기가 안되는 상황이거나 정지된 상태일수 있습니다.");
			}
				
			
		}		

		return null;
	}
	
	@Inject
	@Optional	
	public void onSnapshotEvent(@UIEventTopic("TOPIC_BRAMETIX/Player/PreviewPlayer") SnapshotEvent event) {

		// Needs both a player and a movie entity; index-hit playback clears the entity, so no
		// snapshot is taken then.
		if( mediaPlayer == null || movieFileEntity == null ) return;
		
		byte [] snapShot  = getSnapshot();
		
		if( snapShot != null ) {
			// Reworks the bytes to the MovieFile thumb format; a null result skips the update.
			snapShot = ImageUtil.toImageByte(snapShot, ImageUtil.ImageThumbType.MovieFile);
			if( snapShot != null ) {
				
				
				// The old thumb is kept so the in-memory entity is restored if the database update
				// throws.
				byte[] oldThumb = movieFileEntity.getThumb();
				movieFileEntity.setThumb(snapShot);
				
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(movieFileEntity);
					AMDialog.notify("스냅샷 생성", "현재의 미디어에 스냅샷이 변경/지정되었습니다.");
					// Posts the updated entity so listeners on the refresh topic can redraw it.
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movieFileEntity);
				} catch (Exception e) {
					e.printStackTrace();
					movieFileEntity.setThumb(oldThumb);
					AMDialog.showException(e);
				}
			}
			
			
		}
	}	
	
	////////////////////////////////////////////////////////////////////
	
	@Inject
	@Optional
	public void receivePlayerEvent(
			@UIEventTopic("TOPIC_BRAMETIX/Player/PreviewPlayer") Object event) {

		// Shares its topic with onSnapshotEvent; each handler acts only on the payload types it
		// checks, so a SnapshotEvent does nothing here.
		if( event instanceof PlayEvent) {

			// PLAY toggles: it plays when not playing and pauses otherwise, clearing stopFlag
			// either way.
			if( event == PlayEvent.PLAY) {
				stopFlag = false;
				if( mediaPlayer != null ) {
					if (mediaPlayer.status().isPlaying() == false)
						mediaPlayer.controls().play();
					else
						mediaPlayer.controls().pause();
				}
				
			} else if( event == PlayEvent.STOP ) {
				// The toggle is selected at once rather than waiting for the stopped callback.
				stopFlag = true;
				stopToolItem.setSelected(true);
				if( mediaPlayer != null ) {
					mediaPlayer.controls().stop();
				}

			}
			
		} else if(event instanceof VolumeEvent) {
			
			// Stored even without a player, so it is applied on ready and saved in preDestroy.
			volume = ((VolumeEvent)event).getVolume();
			if (mediaPlayer != null) {
				// Setting a volume while muted unmutes first and switches the icon to volume-on.
				if (mediaPlayer.audio().isMute() == true) {
					mediaPlayer.audio().setMute(false);
					onMute(MuteEvent.OFF);
				}
					
				
				mediaPlayer.audio().setVolume(volume);
			}
		} else if( event instanceof MuteEvent ) {
			onMute((MuteEvent)event);
		}
		
	}
	
	/**
	 * Updates the volume icon and selection, mutes or unmutes the player if present, and records
	 * the state in the static field preDestroy saves.
	 */
	public void onMute(MuteEvent event) {
		volToolItem.setIconURI(event == MuteEvent.ON ? PlayerImages.VOLUME_MUTE.getImageURI() 
				: PlayerImages.VOLUME_ON.getImageURI());
		volToolItem.setSelected(event == MuteEvent.ON);
		
		if (mediaPlayer != null)
			mediaPlayer.audio().setMute(event == MuteEvent.ON);
		
		mute = event;
	}
	
	@Focus
	public void focus() {
		// Deferred and guarded by the disposal check, since the composite may be gone when the
		// runnable executes.
		sync.asyncExec(()->{
			if (videoSurfaceComposite != null && !videoSurfaceComposite.isDisposed()) {
				videoSurfaceComposite.setFocus();
			}
		});		
	}

	@Override
	@PreDestroy
	public void preDestroy() {

		// Settings are saved before the null check, so they persist even when VLC never loaded.
		ConfigManager.instance().playerPreviewConfig().mute = (mute == MuteEvent.ON);
		ConfigManager.instance().playerPreviewConfig().volume = volume;
		ConfigManager.instance().saveBrametixConfig();
		
		if (mediaPlayer == null)
			return;

		try{
			mediaPlayer.controls().stop();			
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		// The player is released before the factory it was created from.
		mediaPlayer.release();
		factory.release();

		// Nulling the fields makes later events and calls see no player.
		mediaPlayer = null;
		factory = null;
	}

	@Override
	@Inject
	@Optional
	public void perspectiveChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE")
			MPerspective newPerspective) {

		logger.debug("perspectiveChangeEvent:"+ownerPerspective + " / " + newPerspective.getElementId());

		// Stops playback when another perspective becomes active; syncExec blocks until the stop
		// has run on the UI thread.
		if(ownerPerspective.getID().equals(newPerspective.getElementId()) == false)
			this.sync.syncExec(()->this.mediaPlayer.controls().stop());

	}

	
}
