/*
 * Builds a preference window for player settings and writes the edited values back to the shared
 * player configuration. getPlayerConfData copies three PlayerConfig fields into a map,
 * PreferenceWindow.create takes that map, and createPlayerTab binds each widget to one of its
 * keys. savePlayerConf reads the same keys back, so all three methods must use identical key
 * strings. No code here calls savePlayerConf, so the window's caller decides when to save.
 */
package com.brametix.player.preference;

import com.brametix.conf.ConfigManager;
import com.brametix.conf.entity.PlayerConfig;
import com.brametix.resource.AMImages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.opal.preferencewindow.PWTab;
import org.eclipse.nebula.widgets.opal.preferencewindow.PreferenceWindow;
import org.eclipse.nebula.widgets.opal.preferencewindow.widgets.PWCheckbox;
import org.eclipse.nebula.widgets.opal.preferencewindow.widgets.PWLabel;
import org.eclipse.nebula.widgets.opal.preferencewindow.widgets.PWSeparator;
import org.eclipse.nebula.widgets.opal.preferencewindow.widgets.PWSpinner;
import org.eclipse.swt.widgets.Shell;

public class PlayerPreference {
	
	/**
	 * The data map goes into create first, and the tab is added afterwards; its widgets take their
	 * starting values from the map keys.
	 */
	public static PreferenceWindow createPlayerPrefWindow(Shell shell) {
		PreferenceWindow pw = PreferenceWindow.create(shell, getPlayerConfData());
		createPlayerTab(pw);
		
		return pw;
	}

	/**
	 * Values are stored boxed as Integer and Boolean, the exact types savePlayerConf casts back
	 * to.
	 */
	public static Map<String, Object> getPlayerConfData() {
		Map<String, Object> data = new HashMap<>();
		
		PlayerConfig config = ConfigManager.instance().playerConfig();
		int leftRightSec = config.leftRightSec;
		int ctrlLeftRightSec = config.ctrlLeftRightSec;
		
		data.put("leftRightSec", leftRightSec);
		data.put("ctrlLeftRightSec", ctrlLeftRightSec);
		
		boolean isAutoHide = config.autoHidePlayerBar;
		data.put("autoHidePlayerBar", isAutoHide);
		
		return data;
	}
	
	/**
	 * Every key must be present, or unboxing throws NullPointerException; a missing
	 * autoHidePlayerBar fails only after the two second counts are already set on the config, and
	 * nothing is persisted.
	 */
	public static void savePlayerConf(Map<String, Object> data) {
		Integer leftRightSec = (Integer) data.get("leftRightSec");
		Integer ctrlLeftRightSec = (Integer) data.get("ctrlLeftRightSec");
		Boolean autoHide = (Boolean) data.get("autoHidePlayerBar");
		
		PlayerConfig config = ConfigManager.instance().playerConfig();
		config.leftRightSec = leftRightSec.intValue();
		config.ctrlLeftRightSec = ctrlLeftRightSec.intValue();
		config.autoHidePlayerBar = autoHide.booleanValue();
		
		// The fields above change the shared config object in place; only this call writes them
		// out.
		ConfigManager.instance().saveBrametixConfig();
	}
	
	protected static void createPlayerTab(final PreferenceWindow pw) {
		PWTab ptb1 = pw.addTab(AMImages.Player32.getImage(), "기본 설정");
    	
    	// 재생 이동 시간 설정
    	ptb1.add(new PWSeparator("재생 이동 시간 설정"));
    	// The spinner holds values between 1 and 1000 seconds and stores them under the same key
    	// that getPlayerConfData fills.
    	ptb1.add(new PWSpinner("왼쪽/오른쪽 방향키(초) 또는 마우스 휠:", "leftRightSec", 1,  1000));
    	ptb1.add(new PWSpinner("Ctrl + 왼쪽/오른쪽 방향키(초) :", "ctrlLeftRightSec", 1,  1000));
    	
    	ptb1.add(new PWSeparator("볼륨 조정"));
    	ptb1.add(new PWLabel("볼륨 Up/Down : 위쪽/아래쪽 방향키"));
    	
    	// 재생바 설정
    	ptb1.add(new PWSeparator("재생바 설정"));
    	// The checkbox's Boolean under autoHidePlayerBar is what savePlayerConf casts.
    	final PWCheckbox autoHideCheckBox = new PWCheckbox("자동 숨김", "autoHidePlayerBar");
    	ptb1.add(autoHideCheckBox);
    	
    	ptb1.add(new PWSeparator("Action"));
    	// These labels only display key bindings; they bind no map keys and store nothing.
    	ptb1.add(new PWLabel("이전/다음 영상 재생 : PageUp/PageDown"));
    	ptb1.add(new PWLabel("전체 화면 : Enter"));
    	ptb1.add(new PWLabel("사이드바 감추기 : Mouse Double click"));
    	ptb1.add(new PWLabel("일시 정지 : Space bar"));
    	ptb1.add(new PWLabel("파일 삭제 : Delete"));
    	ptb1.add(new PWLabel("타임라인 추가 : Ctrl + P"));
    	ptb1.add(new PWLabel("타임라인 삭제 : 타임라인 마크 Mouse Double click"));
    	ptb1.add(new PWLabel("타임라인 잘라내기 : Ctrl + X"));
	}
	

}
