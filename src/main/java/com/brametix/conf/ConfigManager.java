/*
 * Keeps the program's settings as one Settings object and reads and writes it as a JSON file
 * through Gson. instance() creates the object on first use, and its constructor reads the file at
 * once. The getters hand out the live section objects of the current Settings, so any change made
 * to them is what saveBrametixConfig writes. reload swaps in a whole new Settings, so section
 * references taken before a reload are no longer the ones that get saved.
 */
package com.brametix.conf;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.conf.entity.PlayerConfig;
import com.brametix.conf.entity.PlayerPreviewConfig;
import com.brametix.conf.entity.TimelineConfig;
import com.brametix.conf.entity.VideoConfig;
import com.brametix.config.AppDirConfig;
import com.brametix.model.type.MediaType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * The program's settings, kept in one JSON file (AppDirConfig.getConfigFilePath()). Loaded on
 * first use; defaults when there is no file or it cannot be read.
 */
public class ConfigManager {

	private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);

	private static ConfigManager instance;

	/**
	 * nullSafe() makes a null Point field write as JSON null and read back as null, so
	 * PointAdapter only ever sees real objects; pretty printing indents the file.
	 */
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Point.class, new PointAdapter().nullSafe())
			.setPrettyPrinting()
			.create();

	private Settings settings = new Settings();

	/** All sections, as written to the file. */
	private static class Settings {
		/**
		 * Gson uses the field names as the JSON keys, so renaming a field changes which key this
		 * section is read from and written to.
		 */
		PlayerConfig player = new PlayerConfig();
		PlayerPreviewConfig playerPreview = new PlayerPreviewConfig();
		VideoConfig video = new VideoConfig();
		TimelineConfig timeline = new TimelineConfig();
		/**
		 * Gson stores the enum as its constant name.
		 */
		MediaType mediaType = MediaType.Movie;
	}

	private ConfigManager() {
		reload();
	}

	/**
	 * Synchronized, so that concurrent first calls still build one instance and read the file
	 * once.
	 */
	public static synchronized ConfigManager instance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public PlayerConfig playerConfig() {
		return settings.player;
	}

	public PlayerPreviewConfig playerPreviewConfig() {
		return settings.playerPreview;
	}

	public VideoConfig videoConfig() {
		return settings.video;
	}

	public TimelineConfig timelineConfig() {
		return settings.timeline;
	}

	public MediaType getMediaType() {
		return settings.mediaType;
	}

	/** Reads the settings file again; defaults when there is none or it cannot be read. */
	public synchronized void reload() {
		Path file = Paths.get(AppDirConfig.getInstance().getConfigFilePath());
		Settings loaded = null;
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				// fromJson returns null for an empty file, which falls through to the defaults
				// below.
				loaded = gson.fromJson(reader, Settings.class);
			} catch (IOException | JsonParseException e) {
				// Unreadable or malformed files are only logged; nothing is rethrown, so startup
				// goes on with the defaults.
				logger.warn("Cannot read settings file {}, using defaults: {}", file, e.toString());
			}
		}
		// A null here covers a missing file, an empty one and a failed read, and each of them
		// yields a fresh Settings.
		settings = loaded == null ? new Settings() : loaded;
	}

	/** Writes all sections to the settings file. */
	public synchronized void saveBrametixConfig() {
		Path file = Paths.get(AppDirConfig.getInstance().getConfigFilePath());
		// Creates the file or overwrites it; getConfigFilePath has already created the home
		// folder.
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			gson.toJson(settings, writer);
		} catch (IOException e) {
			// Only logged, so callers get no sign that the save failed.
			logger.error("Cannot write settings file {}", file, e);
		}
	}

	/** Writes a Point as {"x":..,"y":..}. */
	private static class PointAdapter extends TypeAdapter<Point> {

		@Override
		public void write(JsonWriter out, Point p) throws IOException {
			out.beginObject().name("x").value(p.x).name("y").value(p.y).endObject();
		}

		@Override
		public Point read(JsonReader in) throws IOException {
			// A missing key, or a value that is not a number, leaves that coordinate at 0, and
			// unknown keys are skipped so the object is consumed to its end; e.g.
			// {"x":"a","y":5,"z":1} gives Point(0, 5).
			int x = 0;
			int y = 0;
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				if ("x".equals(name) && in.peek() == JsonToken.NUMBER) {
					x = in.nextInt();
				} else if ("y".equals(name) && in.peek() == JsonToken.NUMBER) {
					y = in.nextInt();
				} else {
					in.skipValue();
				}
			}
			in.endObject();
			return new Point(x, y);
		}
	}
}
