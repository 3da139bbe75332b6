package com.brametix.player.video.helper;

/**
 * Selects whether a marquee message carries a skip time or the volume.
 */
public enum MarqueeType {
	SkipTime, // 건너뛰려는 시간 전달
	Volume; // 볼륨 정보 전달
}
