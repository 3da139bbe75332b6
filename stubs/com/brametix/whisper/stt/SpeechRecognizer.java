/*
 * STAND-IN for a speech recognizer (a Whisper model with its weights cannot be had here).
 * It takes the 16 kHz mono WAV file, the model, the language, the translation language and the
 * beam size, and returns the recognized cues (start ms, end ms, text) relative to the WAV start.
 * This stand-in recognizes nothing: it returns NO cues (an empty list).
 */
package com.brametix.whisper.stt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;

public class SpeechRecognizer {

	/** One recognized cue; times in milliseconds from the start of the WAV. */
	public record Cue(long startMs, long endMs, String text) {
	}

	private SpeechRecognizer() {
	}

	public static List<Cue> recognize(File wav, WhisperModelType model, LanguageType lang, LanguageType tranLang,
			int beamSize) throws IOException {
		if (wav == null || !wav.isFile()) {
			throw new FileNotFoundException("WAV file not found: " + wav);
		}
		return List.of();
	}
}
