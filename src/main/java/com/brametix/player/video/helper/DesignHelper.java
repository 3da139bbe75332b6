/*
 * Holds the colour settings for the player's dark look. It styles Chips buttons and returns shared
 * colours, all fetched through AMColor.getColor by RGB values.
 */
package com.brametix.player.video.helper;

import com.brametix.ui.AMColor;

import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.graphics.Color;

public class DesignHelper {
	
	/**
	 * These are public and non-final, so a change here affects every later getBackColor and
	 * setChipButtonColor call.
	 */
	public static int BACK_R = 30;
	public static int BACK_G = 30;
	public static int BACK_B = 30;
	
	/**
	 * 컨트롤 버튼 디자인 설정
	 */
	public static void setChipButtonColor(Chips chips) {
		chips.setBackground(AMColor.getColor(BACK_R, BACK_G, BACK_B)); // 외곽배경
		chips.setForeground(AMColor.COLOR_WHITE); // 글씨색상
		chips.setChipsBackground(AMColor.getColor(40, 35, 40)); // 버튼배경
		// This is the same RGB as getHighLightBackColor, so a hovered button matches the
		// selected-track highlight.
		chips.setHoverBackground(AMColor.getColor(200, 150, 10)); // 마우스 롤오버
		chips.setPushedStateBackground(AMColor.getColor(40, 35, 40)); // 선택상태
	}
	
	/**
	 * 조작 버튼 디자인 설정 
	 */
	public static void setActionChipColor(Chips chips) {
		chips.setChipsBackground(AMColor.getColor(120, 97, 73));
		// The pushed state uses the chip background colour, so a pressed chip does not change
		// colour.
		chips.setPushedStateBackground(AMColor.getColor(120, 97, 73));
		chips.setForeground(AMColor.getColor(220, 220, 220));
	}
	
	public static Color getBackColor() {
		return AMColor.getColor(BACK_R, BACK_G, BACK_B);
	}
	
	/**
	 * 선택된 트랙 버튼 배경색
	 */
	public static Color getHighLightBackColor() {
		return AMColor.getColor(200, 150, 10);
	}
	
	/**
	 * 버튼 기본 배경색
	 */
	public static Color getBtnNormalColor() {
		return AMColor.getColor(40, 40, 40);
	}
}
