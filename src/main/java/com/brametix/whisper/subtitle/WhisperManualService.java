package com.brametix.whisper.subtitle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.whisper.stt.SpeechRecognizer;

import fr.noop.subtitle.model.SubtitleCue;
import fr.noop.subtitle.srt.SrtCue;
import fr.noop.subtitle.srt.SrtObject;
import fr.noop.subtitle.srt.SrtParser;
import fr.noop.subtitle.srt.SrtWriter;
import fr.noop.subtitle.util.SubtitlePlainText;
import fr.noop.subtitle.util.SubtitleTextLine;
import fr.noop.subtitle.util.SubtitleTimeCode;

/**
 * Makes subtitles for one stretch of a movie: the stretch's audio is cut to a 16 kHz mono WAV with
 * the ffmpeg program bundled in JavaCV, handed to the speech recognizer, and the cues (shifted to
 * the stretch's start) are written into the movie's .srt beside it (UTF-8, sorted by time).
 */
public class WhisperManualService {

	private static final Logger logger = LoggerFactory.getLogger(WhisperManualService.class);

	private final WhisperModelType model;
	private final LanguageType lang;
	private final LanguageType tranLang;
	private final boolean orgSrtKeep;
	private final int startSec;
	private final int durationSec;
	private final int beamSize;

	/**
	 * @param orgSrtKeep  keep the cues already in the movie's .srt (else they are replaced)
	 * @param durationSec length of the stretch; 0 or less means up to the end of the movie
	 */
	public WhisperManualService(WhisperModelType model, LanguageType lang, LanguageType tranLang, boolean orgSrtKeep,
			int startSec, int durationSec, int beamSize) {
		this.model = model;
		this.lang = lang;
		this.tranLang = tranLang;
		this.orgSrtKeep = orgSrtKeep;
		this.startSec = Math.max(0, startSec);
		this.durationSec = durationSec;
		this.beamSize = beamSize;
	}

	/**
	 * @return the number of new cues written into the .srt (0 when none were recognized: the .srt
	 *         is then left as it is), or -1 when the job failed (logged).
	 */
	public long runJob(MovieFileEntity mFile) {
		File wav = null;
		try {
			File movie = new File(mFile.getFilePath());
			if (!movie.isFile()) {
				throw new IOException("movie not found: " + movie);
			}
			wav = File.createTempFile("stt_", ".wav", new File(AppDirConfig.getInstance().getTempDirPath()));
			extractWav(movie, wav);

			List<SpeechRecognizer.Cue> cues = SpeechRecognizer.recognize(wav, model, lang, tranLang, beamSize);
			if (cues.isEmpty()) {
				return 0;
			}
			writeSrt(srtFileOf(movie), cues);
			return cues.size();
		} catch (Exception e) {
			logger.error("AI subtitle job failed: {}", mFile.getFilePath(), e);
			return -1;
		} finally {
			if (wav != null) {
				wav.delete();
			}
		}
	}

	private void extractWav(File movie, File wav) throws IOException, InterruptedException {
		String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
		List<String> cmd = new ArrayList<>(List.of(ffmpeg, "-y", "-ss", String.valueOf(startSec)));
		if (durationSec > 0) {
			cmd.add("-t");
			cmd.add(String.valueOf(durationSec));
		}
		cmd.addAll(List.of("-i", movie.getAbsolutePath(), "-vn", "-ac", "1", "-ar", "16000", "-c:a", "pcm_s16le",
				wav.getAbsolutePath()));

		File log = File.createTempFile("ffmpeg_", ".log", wav.getParentFile());
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
			int rc = p.waitFor();
			if (rc != 0) {
				String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
				throw new IOException("ffmpeg exit " + rc + ": " + out.substring(Math.max(0, out.length() - 500)));
			}
		} finally {
			log.delete();
		}
	}

	private static File srtFileOf(File movie) {
		String name = movie.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		return new File(movie.getParentFile(), base + ".srt");
	}

	private void writeSrt(File srt, List<SpeechRecognizer.Cue> cues) throws Exception {
		List<SubtitleCue> all = new ArrayList<>();
		if (orgSrtKeep && srt.isFile()) {
			String charset = UniversalDetector.detectCharset(srt);
			try (InputStream is = new FileInputStream(srt)) {
				SrtObject old = new SrtParser(charset != null ? charset : "UTF-8").parse(is);
				all.addAll(old.getCues());
			}
		}
		long offsetMs = startSec * 1000L;
		for (SpeechRecognizer.Cue c : cues) {
			SrtCue cue = new SrtCue();
			cue.setStartTime(new SubtitleTimeCode(c.startMs() + offsetMs));
			cue.setEndTime(new SubtitleTimeCode(c.endMs() + offsetMs));
			SubtitleTextLine line = new SubtitleTextLine();
			line.addText(new SubtitlePlainText(c.text()));
			cue.addLine(line);
			all.add(cue);
		}
		all.sort(Comparator.comparingLong(c -> c.getStartTime().getTime()));

		SrtObject so = new SrtObject();
		so.setCues(all);
		try (OutputStream os = new FileOutputStream(srt)) {
			new SrtWriter("UTF-8").write(so, os);
		}
	}
}
