package com.brametix.player.video.events;

/**
 * Each constant selects which part of the layout a toggle changes.
 */
public enum PlayerToggleEvent {
	All, // 플레이어 + 사이드바 모두 변경
	Sidebar, // 사이드바만 변경
	WindowFull; // 화면 전체 채우기로 변경
}
