package com.brametix.player.video.events;

/**
 * Each constant names one playback command sent as an event.
 */
public enum PlayEvent {
	PLAY, // 재생전환
	PAUSE, // 일시정지
	PREV, // 이전트랙
	NEXT, // 다음트랙
	STOP 
	;
}
