/*
 * A JFace dialog lists the closed spans of one movie's timeline marks and lets the user choose an
 * output folder, a base file name and a mode. On OK it runs cutSpans inside a cancellable
 * ProgressMonitorDialog. The constructor keeps only marks whose end is after their start, sorted
 * by their natural order, and loads the movie from the first span's media id. The other spans are
 * cut from that same movie. cutSpans starts one ffmpeg process per span through runFfmpeg and, in
 * join mode, one more to concatenate the parts, then deletes the parts and the list file.
 */
package com.brametix.encode.dialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.bytedeco.javacpp.Loader;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.TimeUtils;

/**
 * Cuts the closed spans (marks with both a start and an end) out of the marks' movie with the
 * ffmpeg program bundled in JavaCV (stream copy, so cuts fall on key frames): each span into its
 * own file, or all spans joined into one file with the concat demuxer.
 */
public class VideoCutMergeDialog extends Dialog {

	private static final Logger logger = LoggerFactory.getLogger(VideoCutMergeDialog.class);

	/**
	 * An unmodifiable, sorted list of the marks whose end is after their start. All other marks
	 * are left out.
	 */
	private final List<TimelineEntity> spans;
	/**
	 * Null when there are no spans or when the lookup failed or found nothing. okPressed then
	 * refuses to cut.
	 */
	private MovieFileEntity movie;

	private Text dirText;
	private Text nameText;
	private Button joinButton;

	public VideoCutMergeDialog(Shell parentShell, List<TimelineEntity> timelineList) {
		super(parentShell);
		// sorted() uses TimelineEntity's natural ordering, and toList() gives an unmodifiable
		// list.
		this.spans = timelineList.stream().filter(t -> t.getTimeMsEnd() > t.getTimeMs()).sorted().toList();
		if (!spans.isEmpty()) {
			try {
				// Only the first span's media id is looked up.
				movie = AMDB.getMovieFileDB().getMovieFileOneFromUUID(spans.get(0).getMediaId());
			} catch (Exception e) {
				// Any failure is only logged. The dialog still opens, with movie null.
				logger.error("movie of the marks not found: {}", spans.get(0).getMediaId(), e);
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("구간 자르기 / 합치기");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableData.heightHint = 150;
		table.setLayoutData(tableData);
		// Columns are the 1-based index, start, end and length (end minus start), all formatted by
		// TimeUtils.formatTime.
		for (String title : new String[] { "No", "시작", "종료", "길이" }) {
			TableColumn col = new TableColumn(table, SWT.CENTER);
			col.setText(title);
			col.setWidth(title.equals("No") ? 40 : 100);
		}
		int no = 1;
		for (TimelineEntity t : spans) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { String.valueOf(no++), TimeUtils.formatTime(t.getTimeMs()),
					TimeUtils.formatTime(t.getTimeMsEnd()), TimeUtils.formatTime(t.getTimeMsEnd() - t.getTimeMs()) });
		}

		new Label(area, SWT.NONE).setText("저장 폴더");
		dirText = new Text(area, SWT.BORDER);
		dirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Starts at the configured cut folder. The '...' button replaces it only when the chooser
		// is not cancelled, since open returns null on cancel.
		dirText.setText(AppDirConfig.getInstance().getMovieCutDirPath());
		Button dirButton = new Button(area, SWT.PUSH);
		dirButton.setText("...");
		dirButton.addListener(SWT.Selection, e -> {
			DirectoryDialog dd = new DirectoryDialog(getShell());
			dd.setFilterPath(dirText.getText());
			String dir = dd.open();
			if (dir != null) {
				dirText.setText(dir);
			}
		});

		new Label(area, SWT.NONE).setText("파일 이름");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The default base name is the movie's name without extension plus '_cut', so 'trip' gives
		// 'trip_cut'. It is 'movie_cut' when no name is known.
		nameText.setText((movie != null && movie.getFileName() != null ? movie.getFileName() : "movie") + "_cut");

		new Label(area, SWT.NONE).setText("방식");
		Composite modeComp = new Composite(area, SWT.NONE);
		modeComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		modeComp.setLayout(new GridLayout(2, false));
		Button eachButton = new Button(modeComp, SWT.RADIO);
		eachButton.setText("구간마다 파일 하나");
		// One file per span is preselected. okPressed reads only joinButton, so the two radios in
		// the same composite act as the mode switch.
		eachButton.setSelection(true);
		joinButton = new Button(modeComp, SWT.RADIO);
		joinButton.setText("모든 구간을 한 파일로 합치기");
		return area;
	}

	@Override
	protected void okPressed() {
		// The widget values are read here on the UI thread, because SWT widgets cannot be accessed
		// from the worker thread that runs the cut.
		String dir = dirText.getText().trim();
		String name = nameText.getText().trim();
		if (dir.isEmpty() || name.isEmpty()) {
			AMDialog.warning(getShell(), "자르기", "저장 폴더와 파일 이름을 입력해주세요.");
			return;
		}
		// The file must still exist on disk, not just be listed in the library.
		if (movie == null || movie.getFilePath() == null || !new File(movie.getFilePath()).isFile()) {
			AMDialog.error(getShell(), "Error", "자를 영상 파일을 찾을 수 없습니다.");
			return;
		}
		boolean join = joinButton.getSelection();
		File movieFile = new File(movie.getFilePath());
		// The worker thread fills this list, and it is read only after run returns.
		List<File> result = new ArrayList<>();
		try {
			// fork=true runs cutSpans off the UI thread. cancelable=true shows a Cancel button
			// whose state runFfmpeg polls through the monitor.
			new ProgressMonitorDialog(getShell()).run(true, true, monitor -> {
				try {
					result.addAll(cutSpans(movieFile, spans, new File(dir), name, join, monitor));
				} catch (IOException e) {
					// The runnable may throw only InvocationTargetException or
					// InterruptedException, so the IOException is wrapped here and unwrapped with
					// getCause below.
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			logger.error("cutting failed: {}", movieFile, e.getCause());
			AMDialog.error(getShell(), "Error", "자르기 중 오류가 발생했습니다: " + e.getCause().getMessage());
			return;
		} catch (InterruptedException e) {
			AMDialog.inform(getShell(), "자르기", "자르기를 취소했습니다.");
			return;
		}
		StringBuilder sb = new StringBuilder("저장 위치:");
		for (File f : result) {
			sb.append('\n').append(f.getAbsolutePath());
		}
		AMDialog.inform(getShell(), "자르기 완료", sb.toString());
		// The dialog closes only after a successful cut.
		super.okPressed();
	}

	/**
	 * Cuts the spans (timeMs..timeMsEnd) out of the movie into outDir: as name_1.ext, name_2.ext, ...
	 * or, when join is set, as one file name.ext. The extension is the movie's. Existing files of
	 * those names are overwritten.
	 *
	 * @return the files written
	 * @throws InterruptedException when the monitor is cancelled (the file being written is deleted)
	 */
	static List<File> cutSpans(File movie, List<TimelineEntity> spans, File outDir, String name, boolean join,
			IProgressMonitor monitor) throws IOException, InterruptedException {
		// JavaCV's Loader extracts the bundled ffmpeg executable and returns its path.
		String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
		String movieName = movie.getName();
		int dot = movieName.lastIndexOf('.');
		// Falls back to mp4 when the movie's name has no extension.
		String ext = dot > 0 ? movieName.substring(dot + 1) : "mp4";
		if (!outDir.isDirectory() && !outDir.mkdirs()) {
			throw new IOException("cannot create folder " + outDir);
		}

		// One unit per span plus one for the join, so 3 spans joined gives 4 units.
		monitor.beginTask("구간 자르기", spans.size() + (join ? 1 : 0));
		List<File> parts = new ArrayList<>();
		File list = null;
		try {
			for (int i = 0; i < spans.size(); i++) {
				TimelineEntity t = spans.get(i);
				// Join mode writes temporary parts named name_part1.ext and so on. Otherwise the
				// final files are name_1.ext and so on, numbered from 1.
				File out = new File(outDir, name + (join ? "_part" : "_") + (i + 1) + "." + ext);
				monitor.subTask((i + 1) + " / " + spans.size());
				// -ss and -to before -i select the span from the input, -map 0 keeps every stream,
				// -c copy skips re-encoding and -y overwrites an existing output.
				runFfmpeg(monitor, out, ffmpeg, "-y", "-ss", seconds(t.getTimeMs()), "-to", seconds(t.getTimeMsEnd()),
						"-i", movie.getAbsolutePath(), "-map", "0", "-c", "copy", out.getAbsolutePath());
				parts.add(out);
				monitor.worked(1);
			}
			if (!join) {
				return parts;
			}

			list = new File(outDir, name + "_list.txt");
			StringBuilder sb = new StringBuilder();
			for (File part : parts) {
				// Each path is quoted in single quotes for the concat list, and a quote inside a
				// path is written as close quote, escaped quote, reopen: /a/it's.mp4 becomes file
				// '/a/it'\''s.mp4'.
				sb.append("file '").append(part.getAbsolutePath().replace("'", "'\\''")).append("'\n");
			}
			Files.writeString(list.toPath(), sb.toString(), StandardCharsets.UTF_8);
			File out = new File(outDir, name + "." + ext);
			monitor.subTask(out.getName());
			// -safe 0 lets the list contain absolute paths.
			runFfmpeg(monitor, out, ffmpeg, "-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-map", "0",
					"-c", "copy", out.getAbsolutePath());
			monitor.worked(1);
			return List.of(out);
		} finally {
			// In join mode the parts and the list are removed whether the join succeeded, failed
			// or was cancelled. In per-span mode the parts are the result and are kept.
			if (join) {
				parts.forEach(File::delete);
				if (list != null) {
					list.delete();
				}
			}
			monitor.done();
		}
	}

	private static String seconds(long ms) {
		// Milliseconds become seconds with three decimals, and Locale.ROOT keeps '.' as the
		// separator: 83456 gives '83.456'.
		return String.format(Locale.ROOT, "%d.%03d", ms / 1000, ms % 1000);
	}

	private static void runFfmpeg(IProgressMonitor monitor, File out, String... cmd)
			throws IOException, InterruptedException {
		// Checked before starting, so a cancel between spans starts no new process.
		if (monitor.isCanceled()) {
			throw new InterruptedException("cancelled");
		}
		File log = File.createTempFile("ffmpeg_", ".log");
		try {
			// Both streams go to a temporary log file so ffmpeg cannot stall on a full pipe. The
			// log is read only when ffmpeg fails.
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
			// Polls every 200 ms, so a cancel is noticed while ffmpeg is still running.
			while (!p.waitFor(200, TimeUnit.MILLISECONDS)) {
				if (monitor.isCanceled()) {
					// Waits for the killed process to end before deleting its partial output.
					p.destroyForcibly().waitFor();
					out.delete();
					throw new InterruptedException("cancelled");
				}
			}
			if (p.exitValue() != 0) {
				String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
				// Only the last 500 characters of the log go into the message, which keeps it
				// short.
				throw new IOException("ffmpeg exit " + p.exitValue() + ": " + text.substring(Math.max(0, text.length() - 500)));
			}
		} finally {
			log.delete();
		}
	}
}
