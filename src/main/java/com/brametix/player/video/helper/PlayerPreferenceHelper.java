/*
 * Builds the video player's preference window and moves its settings between the window and
 * AMPropService. getPlayerConfData reads two jump-time integers and an auto-hide flag into a map
 * keyed by PropType names, and createPlayerPrefWindow hands that map to PreferenceWindow.create.
 * createPlayerTab then binds spinner and checkbox widgets to those same keys. savePlayerConf reads
 * the edited map back and persists it.
 */
package com.brametix.player.video.helper;

import com.brametix.config.AMPropService;
import com.brametix.config.PropType;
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

public class PlayerPreferenceHelper {


	public static PreferenceWindow createPlayerPrefWindow(Shell parent) {

		// The map passed here feeds the widgets added next, so every widget key in createPlayerTab
		// needs a matching entry in this map.
		PreferenceWindow wnd = PreferenceWindow.create(parent, PlayerPreferenceHelper.getPlayerConfData());
		createPlayerTab(wnd);

		return wnd;
	}

	public static Map<String, Object> getPlayerConfData() {
		HashMap<String, Object> data = new HashMap<String, Object>();

		// Keys are the enum constant names, so savePlayerConf can look the values up again with
		// the same name() calls.
		int player_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
		int player_Ctrl_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);
		data.put(PropType.Player_ArrowLeftRight.name(), player_ArrowLeftRight);
		data.put(PropType.Player_Ctrl_ArrowLeftRight.name(), player_Ctrl_ArrowLeftRight);

		boolean isAutoHide = AMPropService.getInstance().getBoolean(PropType.Player_Bar_AutoHide);
		data.put(PropType.Player_Bar_AutoHide.name(), isAutoHide);

		return data;
	}

	public static void savePlayerConf(Map<String, Object> data) {
		// The casts expect an Integer under each jump key and a Boolean under the auto-hide key; a
		// missing entry makes the unboxing below throw before save is reached.
		Integer player_ArrowLeftRight = (Integer) data.get(PropType.Player_ArrowLeftRight.name());
		Integer Player_Ctrl_ArrowLeftRight = (Integer) data.get(PropType.Player_Ctrl_ArrowLeftRight.name());
		Boolean autoHide = (Boolean) data.get(PropType.Player_Bar_AutoHide.name());

		AMPropService.getInstance().setProp(PropType.Player_ArrowLeftRight, player_ArrowLeftRight.intValue());
		AMPropService.getInstance().setProp(PropType.Player_Ctrl_ArrowLeftRight, Player_Ctrl_ArrowLeftRight.intValue());
		AMPropService.getInstance().setProp(PropType.Player_Bar_AutoHide, autoHide.booleanValue());

		// Called once, after all three properties are set, so the values are written together.
		AMPropService.getInstance().save();
	}

	protected static void createPlayerTab(PreferenceWindow w) {

		// General
		PWTab genTab = w.addTab(AMImages.Player32.getImage(), "기본 설정");

		PWSeparator sep1 = new PWSeparator("재생 이동 시간 설정");
		genTab.add(sep1);
		// Bound by key to the integer from getPlayerConfData; the spinner limits the value to 1
		// through 1000.
		PWSpinner spinJump = new PWSpinner("왼쪽/오른쪽 방향키(초) 또는 마우스 휠:", PropType.Player_ArrowLeftRight.name(), 1, 1000);
		genTab.add(spinJump);
		PWSpinner spinJump2 = new PWSpinner("Ctrl + 왼쪽/오른쪽 방향키(초) :", PropType.Player_Ctrl_ArrowLeftRight.name(), 1, 1000);
		genTab.add(spinJump2);

		// 볼륨조정
		PWSeparator sep2 = new PWSeparator("볼륨 조정");
		genTab.add(sep2);

		// Plain labels are display-only: they bind to no key and list shortcut keys fixed in this
		// text.
		PWLabel label3 = new PWLabel("볼륨 Up/Down : 위쪽/아래쪽 방향키");
		genTab.add(label3);

		PWSeparator sep3 = new PWSeparator("재생바 설정");
		genTab.add(sep3);
		// Bound to the auto-hide Boolean, which savePlayerConf casts back when saving.
		PWCheckbox autoHideCheckBox = new PWCheckbox("자동 숨김", PropType.Player_Bar_AutoHide.name());
		genTab.add(autoHideCheckBox);

		PWSeparator sep4 = new PWSeparator("Action");
		genTab.add(sep4);

		PWLabel label5 = new PWLabel("이전/다음 영상 재생 : PageUp/PageDown");
		genTab.add(label5);

		PWLabel label4 = new PWLabel("전체 화면 : Enter");
		genTab.add(label4);

		PWLabel label1 = new PWLabel("사이드바 감추기 : Mouse Double click");
		genTab.add(label1);

		PWLabel label2 = new PWLabel("일시 정지 : Space bar");
		genTab.add(label2);

		PWLabel deleteLabel = new PWLabel("파일 삭제 : Delete");
		genTab.add(deleteLabel);

		PWLabel tlLabel = new PWLabel("타임라인 추가 : Ctrl + P");
		genTab.add(tlLabel);
	}
}
