/*
 * Starts playback of movie files and timelines, either in the built-in BRAMETIXPlayer or in an
 * external program, depending on the configured playerType. getInstance lazily creates one shared
 * instance and keeps retrying the VLC load until it succeeds. For external playback,
 * isUsePotPlayer decides the route. In one case a temporary .dpl playlist text file is written and
 * opened with Program.launch; otherwise the configured path runs through PlayerProcess, or the
 * file opens through its system association. Static state shared across calls is the VLC load flag
 * and a three-value cache of the isUsePotPlayer result.
 */
package com.brametix.player.service;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.core.jna.WinJNAUtil;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.ext.ExtModuleManager;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.PlayerType;
import com.brametix.player.potplayer.PotPlayerUtils;
import com.brametix.player.video.BRAMETIXPlayer;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.thirdparty.vlc.VLCLoader;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.util.benchmark.BenchmarkTimer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerService {
	private static final Logger logger = LoggerFactory.getLogger(PlayerService.class);
	
	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static PlayerService INSTANCE;
	/**
	 * Stays false after a failed load, so every getInstance call tries to load again.
	 */
	private static boolean vlcLoaded = false;
	/**
	 * Cache for isUsePotPlayer: -1 not checked yet, 0 means false, 1 means true.
	 */
	private static int USE_POT_PLAYER_STATUS = -1;
	
	private PlayerService() {};
	
	public static PlayerService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PlayerService();
		}
		
		if (!vlcLoaded) {
			INSTANCE.vlcLoad();
		}
		
		return INSTANCE;
	}

	/**
	 * VLC 재생 모듈 로드
	 * 모듈이 없으면 다운로드 후 다시 로드한다.
	 * @return 로드 여부
	 */
	private synchronized boolean vlcLoad() {
		try {
			vlcLoaded = VLCLoader.isLoaded();
			if (vlcLoaded==false) {
				try {
					// A FileNotFoundException leads to downloadVLC and exactly one more load; if
					// that load throws, the error is only logged and the flag keeps the false from
					// isLoaded.
					vlcLoaded = VLCLoader.load();
				} catch (FileNotFoundException fe) {
					logger.info("VLC Not found and module downloading...");
					fe.printStackTrace();
					ExtModuleManager.downloadVLC();
					try {
						vlcLoaded = VLCLoader.load();
					}catch (Exception error) {
						logger.error("VLC load error", error);
						error.printStackTrace();
					}
				}
			}
			
			logger.debug("vlc load : " + vlcLoaded);
		} catch (Exception e) {
			// Other failures, including any from downloadVLC, are shown in a dialog; the method
			// still returns the current flag.
			e.printStackTrace();
			AMDialog.showException(e);
		}
		
		return vlcLoaded;
	}
	
	public boolean isVLCLoaded() {
		return vlcLoaded;
	}
	
	public void play(final IEclipseContext context, MovieFileEntity _playEntity) {
		play(context, new ArrayList<AMEntity>(), _playEntity);
	}
	
	/**
	 * 재생 목록과 함께 재생
	 * @param _playEntity
	 * @param _playList
	 */
	public void play(final IEclipseContext context, List<? extends AMEntity> _playList, MovieFileEntity _playEntity) {
		
		if (_playEntity == null)
			return;
		
		// 전체 재생 목록 (재생 매체 + 재생 타임라인 등)
		final List<AMEntity> playList = new ArrayList<AMEntity>();
		// Only the first element's type is checked; if it matches, the whole list is copied
		// unchanged, otherwise the list is ignored.
		if (_playList != null && !_playList.isEmpty() ) {
			final AMEntity checkEntity = _playList.get(0);
			if (checkEntity instanceof MovieFileEntity || checkEntity instanceof TimelineEntity) {
				playList.addAll(_playList);
			}
		}
		// A null, empty or rejected list becomes a one-entry list holding _playEntity, so playList
		// is never empty from here on.
		if (playList.isEmpty()) {
			playList.add(_playEntity);
		}
		
		final PlayerType playerType = ConfigManager.instance().videoConfig().playerType;
		
		if (playerType == PlayerType.BRAMETIX) {
			// 자체 플레이어로 재생
			IAMRCPPlayer player = BRAMETIXPlayer.getInstance(context);
			// The list and the start entry are handed over before open; after that, the shell is
			// raised on the UI thread.
			player.play(playList, _playEntity);
			player.open();
			
			bringToFront(player.getShell());
			
		}else {
			// 외부 플레이어 재생
			String filePath = _playEntity.getFilePath();
			// Uses the cached answer when one exists, so a changed external path is noticed only
			// after isUsePotPlayer(true).
			boolean usePotPlayer = isUsePotPlayer();
		
			if (usePotPlayer == false) {
				String playerPath = ConfigManager.instance().videoConfig().playerExternalPath;
				
				// With no path configured, the operating system's default association opens the
				// file.
				if (Utils.isEmpty(playerPath)) {
					Program.launch(filePath);
					
				}else {
					try {
						String []cmd = { playerPath, filePath };
						
						// Returns without waiting for the process; a start failure is only logged
						// here, not reported to the caller.
						PlayerProcess.runningProcess(cmd);
						
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("player error", e);
					}
				}
			}else {
				// Times this branch from here until stop at the end of the branch.
				BenchmarkTimer bm = new BenchmarkTimer();
				bm.start();
				// 팟플레이어 사용
				boolean hasPotPlayer = PotPlayerUtils.hasPotPlayer();
				if (hasPotPlayer) {
					// 팟플레이어 재생목록 만들어서 실행
					final String tempDir = AppDirConfig.getInstance().getTempDirPath();
					// The millisecond timestamp keeps separate launches from writing to the same
					// file.
					final String fileName = "PlayList_" + System.currentTimeMillis() + ".dpl";
					final File playListFile = new File(tempDir, fileName);
					try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(playListFile))); ) {
						pw.println("DAUMPLAYLIST");
						pw.println("playname="+filePath);
						pw.println("playtime=" + 0 );
						pw.println("topindex=0");
						pw.println("saveplaypos=0");
						
						// The counter starts at 1 and advances only for MovieFileEntity items. For
						// example, [movie A, timeline, movie B] writes 1*file*A and then 2*file*B,
						// with no gap.
						int i = 1;
						for (AMEntity playItem : playList) {
							if (playItem instanceof MovieFileEntity) {
								MovieFileEntity _item = (MovieFileEntity) playItem;
								pw.println( (i++) + "*file*" + _item.getFilePath() );
							}
						}

					} catch (Exception e) {
						logger.error("Pot play error", e);
						e.printStackTrace();
						// A write failure returns before any launch, so nothing plays.
						return ;
					}
					
					//play list 파일로 재생 
					Program.launch(playListFile.getAbsolutePath());
					// The file is removed only when the JVM exits, so it still exists after this
					// call returns.
					playListFile.deleteOnExit();
					
				}else {
					// 매체 파일로 재생 
					Program.launch(filePath);
				}
				bm.stop();
			}
		}
		
	}
	
	/**
	 * 타임라인 위치부터 재생
	 * @throws IOException
	 */
	public void play(final IEclipseContext context, MovieFileEntity fileEntity, TimelineEntity timelineEntity) throws IOException {
		// A null timeline returns silently without opening any player.
		if (timelineEntity == null) return;
		
		final PlayerType playerType = ConfigManager.instance().videoConfig().playerType;
		
		if (playerType == PlayerType.BRAMETIX) {
			IAMRCPPlayer player = BRAMETIXPlayer.getInstance(context);
			// This is the reverse of the list overload: the player is opened first, then told to
			// play from the timeline.
			player.open();
			player.play(timelineEntity);
			
		}else {
			// Every non-BRAMETIX player type goes through PotPlayer here, so without PotPlayer this
			// throws IOException.
			potPlayerPlay(fileEntity, timelineEntity);
		}
		
	}
	
	/**
	 * 외부 플레이어로 타임라인에서 재생
	 * @throws IOException
	 */
	public void potPlayerPlay(MovieFileEntity entity, TimelineEntity timelineEntity) throws IOException {
		String filePath = "";
		// 타임라인 기준 재생
		if (entity == null) {
			// With no entity given, the file is found by the timeline's media id; if none is
			// found, an error dialog is shown and the method returns without throwing.
			final MovieFileEntity playMovieFile = AMDB.getMovieFileDB().getMovieFileOneFromUUID(timelineEntity.getMediaId());
			if (playMovieFile == null) {
				AMDialog.error("타임라인 재생 오류", "타임라인 재생을 위한 영상 파일이 존재하지 않습니다. 파일을 확인해주세요.");
				return ;
			}
			filePath = playMovieFile.getFilePath();
		}else {
			filePath = entity.getFilePath();
		}
		
		// 재생
		potPlayerPlay(filePath, timelineEntity.getTimeMs() );
	}
	
	/**
	 * 팟플레이어로 지정 위치부터 재생
	 * @throws IOException
	 */
	public void potPlayerPlay(String filePath, long playTimeMs) throws IOException {
		// Only the missing-player IOException reaches the caller; write or launch failures are
		// caught by the inner try and only printed.
		try {
			boolean hasPotPlayer = PotPlayerUtils.hasPotPlayer();
			if (hasPotPlayer == false) {
				throw new IOException("다음팟 플레이어가 설치되어 있는지 확인해주세요.");
			}
			
			// 팟플레이어 재생목록 만들어서 실행
			final String tempDir = AppDirConfig.getInstance().getTempDirPath();
			final String fileName = "Timeline" + System.currentTimeMillis() + ".dpl";
			final File playListFile = new File(tempDir, fileName);
			
			try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(playListFile))); ) {
				pw.println("DAUMPLAYLIST");
				pw.println("playname="+filePath);
				// The start offset in milliseconds goes here, where the list overload always
				// writes 0.
				pw.println("playtime=" + playTimeMs );
				pw.println("topindex=0");
				pw.println("saveplaypos=0");
				pw.println("1*file*" + filePath );
				pw.println("1*played*1");
				// Closing before the launch flushes the buffered text to disk before the file is
				// opened; the later automatic close of an already closed PrintWriter does nothing.
				pw.close();

				Program.launch(playListFile.getCanonicalPath());
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			// no PotPlayer
			throw ex;
		}
	}
	
	/**
	 * 창을 앞으로 가져와 활성화한다.
	 * @param shell
	 */
	private static void bringToFront(final Shell shell) {
		// asyncExec queues the work on the display's UI thread and returns at once.
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				boolean isMaximized = shell.getMaximized();
				// Under GTK setVisible ends full screen, so it is set again.
				boolean isFullScreen = shell.getFullScreen();
				
				shell.setVisible(true);
				shell.setFullScreen(isFullScreen);
				
				// Both calls together raise the window and give it keyboard input.
				shell.forceActive();
				shell.forceFocus();
			}
		});
	}
	
	/**
	 * Falls back to the system program registered for mp4. If the string contains a quoted part,
	 * only the first one is returned, quotes included. For example, "C:\a b\x.exe" "%1" yields
	 * "C:\a b\x.exe"; an unquoted path is returned whole.
	 */
	public static String getPlayerPath() {
		String playerPath = ConfigManager.instance().videoConfig().playerExternalPath;
		if (Utils.isEmpty(playerPath)) {
			// 기본 미디어 플레이어
			playerPath = WinJNAUtil.getExtProgramPath("mp4");
		}
		
		// 따옴표로 감싼 첫 구간 추출 (따옴표 포함)
		final Pattern pattern = Pattern.compile("\"(.*?)\"");
		final Matcher matcher = pattern.matcher(playerPath);
		if (matcher.find()) {
			return matcher.group();
		}
		
		return playerPath;
	}
	
	/**
	 * 팟플레이어 사용 여부
	 * @return
	 */
	public boolean isUsePotPlayer() {
		return isUsePotPlayer(false);
	}
	
	/**
	 * 재생 프로그램 경로가 팟플레이어인지 확인 (reCheck 가 false 이면 이전 결과 사용)
	 * @return
	 */
	public boolean isUsePotPlayer(boolean reCheck) {
		boolean usePotPlayer = false;

		// Without reCheck, a cached 0 or 1 answers at once and the path is not examined.
		if ( reCheck == false && USE_POT_PLAYER_STATUS != -1) {
			if (USE_POT_PLAYER_STATUS == 0) return false;
			else return true;
		}
		
		String playerPath = ConfigManager.instance().videoConfig().playerExternalPath;
		
		if (Utils.isEmpty(playerPath)) {
			// 기본 미디어 플레이어
			playerPath = WinJNAUtil.getExtProgramPath("mp4");
			
		}else{
			File file = new File(playerPath);
			// A configured path that no longer exists falls back to the default mp4 program.
			if ( file.exists() == false ) {
				// 설정된 파일이 없는 경우 기본 미디어 플레이어
				playerPath = WinJNAUtil.getExtProgramPath("mp4");
			}
		}
		
		if (Utils.isNotEmpty(playerPath)) {
			// Lower-casing makes the potplayer substring test case-insensitive.
			playerPath = playerPath.toLowerCase();
			// 팟 플레이어 설정
			if (playerPath.contains("potplayer") ) {
				usePotPlayer = true;
				USE_POT_PLAYER_STATUS = 1;
			}
		}
		
		// Every other outcome, including an empty path, caches 0, so later unforced calls return
		// false.
		if (usePotPlayer == false)
			USE_POT_PLAYER_STATUS = 0;
		
		return usePotPlayer;
	}
}
