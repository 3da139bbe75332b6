/*
 * Builds a player tab where the user marks a start and an end position in the playing movie, sees
 * a thumbnail and time for each, the selected length, a generated output file name and a target
 * folder, and then runs a confirmed action under a progress dialog. The two chosen times are kept
 * as Long widget data on the start and end chips rather than in fields. Each chip handler stores
 * its time, clears the other point when the pair would not ascend, and calls cutCalc, which
 * derives the length text, the file name and the cut chip's enabled state. dataLoading resets both
 * points for a newly loaded item and fills the embedded TimelineComp with that movie's timeline
 * entries. createGui must run after injection, since it passes the injected context on to
 * TimelineComp.
 */
package com.brametix.player.video.composite.tabitems;

import com.brametix.config.AppDirConfig;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexerManager;
import com.brametix.indexer.service.AMTimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerTabComposite;
import com.brametix.player.video.helper.DesignHelper;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Built in two steps: the constructor only creates the root composite, and the widgets appear when
 * createGui runs as the post-construct hook, so getControl returns an empty composite until then.
 */
@Deprecated
public class VideoCutComp implements IPlayerTabComposite {

	Composite mainComposite;
	/**
	 * Set only by injection and passed on to TimelineComp in createGui; it stays null if this
	 * object is never injected.
	 */
	@Inject private IEclipseContext context;

	IAMRCPPlayer mainPlayer;

	Composite cutInfoComp;

	Label start;
	Label end;

	/**
	 * Its widget data is the chosen start time as a Long, or null when none is chosen; the end
	 * handler, cutCalc and the cut action all read the start from here.
	 */
	Chips startTimeBtn;
	Label startThumb;
	Text startTimeText;

	/**
	 * Its widget data holds the chosen end time as a Long, or null, under the same rules as the
	 * start chip.
	 */
	Chips endTimeBtn;
	Text endTimeText;
	Label endThumb;

	/**
	 * Shows the selected length; it starts as "00:00:00" and is blanked whenever a point is
	 * missing or the pair does not ascend.
	 */
	Text calcText;

	TimelineComp timelineComp;

	/**
	 * Filled by cutCalc with a generated name; the field is editable, so the user may overwrite it
	 * after a point is picked.
	 */
	Text fileNameText;
	Text folderText;

	/**
	 * cutCalc enables it only for an ascending pair with a playing file and disables it otherwise;
	 * dataLoading also disables it.
	 */
	Chips cutBtn;

	public VideoCutComp(IAMRCPPlayer mainPlayer  , Composite parent , int style) {
		mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
	}

	@PostConstruct
	public void createGui() {

		// A single column stacks the sections top to bottom in the order createGui builds them.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(this.mainComposite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.mainComposite.setLayoutData(data);

		/* 펑션시작 */
		createCutInfoArea();
		createCutSaveLocation();
		createCutAction();
		// TimelineComp is built last so it sits below the cut chip, and it receives the injected
		// context only after construction.
		timelineComp = new TimelineComp(mainPlayer, mainComposite);

		ContextInjectionFactory.inject(this.timelineComp, context);


	}

	private void createCutInfoArea() {
		cutInfoComp = new Composite(mainComposite, SWT.NONE);
		// The four columns hold, left to right, the start group, the "~" label, the end group and
		// the length box; the separator spans all four.
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(4).applyTo(cutInfoComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutInfoComp);

		TitledSeparator sep1 = new TitledSeparator(cutInfoComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(4, -1).grab(true, false).applyTo(sep1);
		sep1.setText("영상을 자를 구간 지정");

		/*----------------------- 자를 시작점 지정 섹션 ------------------------*/

		Group startGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(startGroup);
		// Each point group gets a preferred height of 100 and shares the row width with the other
		// group.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).applyTo(startGroup);

		startTimeBtn = new Chips(startGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(startTimeBtn);
		startTimeBtn.setText("시작점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(startTimeBtn);

		/*----------------- 시작점 미리보기 썸네일 ---------------------*/
		startThumb = new Label(startGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(startThumb);

		/*--------------- 시작점 시간 ---------------------------*/
		startTimeText = new Text(startGroup, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(startTimeText);
		startTimeText.setText("");

		// Worked case: with the end at 30000 and the player at 45000, the start is stored, 45000
		// >= 30000 clears the end time, text and thumbnail, and cutCalc then finds no end and
		// disables the cut chip. With no end chosen yet, only the length text is blanked; the file
		// name and cut chip keep their state.
		startTimeBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				byte[] snapShot = mainPlayer.getPlayer().getSnapshot(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
				// Without a snapshot no start is picked, so the stored points and the display stay.
				if(snapShot == null) return;

				/*
				 * 시작시간
				 * 의 값이 종료시간 보다 크면 종료시간을 초기화 한다.
				 *
				 */

				long startTime = mainPlayer.getPlayer().getTime();
				// The start is stored before the range check, so the check below sees the new value.
				startTimeBtn.setData(startTime);
				String timeStr = TimeUtils.formatTime(startTime);

				Object endTimeObj = endTimeBtn.getData();
				if(endTimeObj instanceof Long) {
					long endTime = (long) endTimeObj;

					// Equal times also count as a clash, so a zero-length range is never kept.
					if(startTime >= endTime) {
						endTimeBtn.setData(null);
						endTimeText.setText("");
						// The old end image is disposed before the label drops it, because an SWT
						// Image holds native resources that the label does not free.
						if(endThumb.getImage() != null) endThumb.getImage().dispose();
						endThumb.setImage(null);
						cutCalc();

					}else {
						/*
						 * 시작시간이 종료시간보다 작은 경우
						 * 바로 시작시간으로 계산하면 된다.
						 * */
						cutCalc();
					}
				}else {
					calcText.setText("");
				}

				if(snapShot != null) {

					// The previous thumbnail is freed before the new one replaces it; the
					// isDisposed guard avoids disposing the same image twice.
					if(startThumb.getImage() != null && !startThumb.getImage().isDisposed()) {
						startThumb.getImage().dispose();
					}

					// The snapshot bytes are scaled by ImageUtil.resizeFitHeight with 50 before
					// decoding, so the thumbnail is built from the resized bytes.
					snapShot = ImageUtil.resizeFitHeight(snapShot, 50);

					Image snapShotImage = new Image(Display.getDefault() , new ByteArrayInputStream(snapShot));

					startThumb.setImage(snapShotImage);
					startTimeText.setText(timeStr);
					startThumb.pack();
					// A new listener is added on every pick; each frees only its own image, and
					// only if that image is not already disposed, so a replaced thumbnail is not
					// disposed a second time.
					startThumb.addDisposeListener(new DisposeListener() {
						@Override public void widgetDisposed(DisposeEvent e) {
							if(!snapShotImage.isDisposed()) {
								snapShotImage.dispose();
							}
						}
					});

				}else {
					// Not reached, since a missing snapshot returns above; a point stays set only
					// with its thumbnail.
					startTimeBtn.setData(null);
				}
			}
		});

		Label lbl = new Label(cutInfoComp, SWT.NONE);
		// Grabbing vertical space keeps the "~" centred between the two point groups.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, true).applyTo(lbl);
		lbl.setText("~");

		/*----------------------- 자를 종료점 지정 섹션 ------------------------*/

		Group endGroup = new Group(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(endGroup);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).applyTo(endGroup);

		endTimeBtn = new Chips(endGroup, SWT.PUSH);
		DesignHelper.setActionChipColor(endTimeBtn);
		endTimeBtn.setText("종료점 지정");
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(endTimeBtn);

		/*----------------- 종료점 미리보기 썸네일 ---------------------*/
		endThumb = new Label(endGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(endThumb);

		/*--------------- 종료점 시간 ---------------------------*/
		endTimeText = new Text(endGroup, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(endTimeText);
		endTimeText.setText("");

		// Mirrors the start handler with the roles swapped: a new end at or before the stored
		// start clears the start point. Example: with the start at 60000, a new end of 60000
		// clears the start, because equal times are rejected too.
		endTimeBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				byte[] snapShot = mainPlayer.getPlayer().getSnapshot(AMTimelineIndexer.THUMB_TIMELINE_WIDTH, AMTimelineIndexer.THUMB_TIMELINE_HEIGHT);
				if(snapShot == null) return;

				/*
				 * 종료시간
				 * 의 값이 시작시간 보다 작으면 시작시간을 초기화 한다.
				 *
				 */

				long endTime = mainPlayer.getPlayer().getTime();
				endTimeBtn.setData(endTime);
				String timeStr = TimeUtils.formatTime(endTime);

				Object startTimeObj = startTimeBtn.getData();
				if(startTimeObj instanceof Long) {
					long startTime = (long) startTimeObj;

					if(startTime >= endTime) {
						startTimeBtn.setData(null);
						startTimeText.setText("");
						if(startThumb.getImage() != null) startThumb.getImage().dispose();
						startThumb.setImage(null);
						cutCalc();

					}else {
						/*
						 * 종료시간이 시작시간보다 큰 경우
						 * 바로 종료시간으로 계산하면 된다.
						 * */
						cutCalc();
					}
				}else {
					calcText.setText("");
				}

				if(snapShot != null) {

					if(endThumb.getImage() != null && !endThumb.getImage().isDisposed()) {
						endThumb.getImage().dispose();
					}

					snapShot = ImageUtil.resizeFitHeight(snapShot, 50);

					Image snapShotImage = new Image(Display.getDefault() , new ByteArrayInputStream(snapShot));

					endThumb.setImage(snapShotImage);
					endTimeText.setText(timeStr);
					endThumb.pack();
					endThumb.addDisposeListener(new DisposeListener() {
						@Override public void widgetDisposed(DisposeEvent e) {
							if(!snapShotImage.isDisposed()) {
								snapShotImage.dispose();
							}
						}
					});

				}else {
					// Not reached, since a missing snapshot returns above.
					endTimeBtn.setData(null);
				}

			}
		});

		/*----------------------- 선택된 영상 총 길이 계산 ------------------------*/

		Composite calcComp = new Composite(cutInfoComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(calcComp);
		// The length box has a preferred width of 90 and does not grab space, so the two point
		// groups take the rest of the row.
		GridDataFactory.fillDefaults().hint(90, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(calcComp);

		Label calcLbl = new Label(calcComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(calcLbl);
		calcLbl.setText("총 영상길이");

		calcText = new Text(calcComp, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(calcText);
		calcText.setText("00:00:00");
	}

	private void createCutSaveLocation() {
		Composite cutSaveLocComp = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(cutSaveLocComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutSaveLocComp);

		TitledSeparator sep1 = new TitledSeparator(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, -1).grab(true,false).applyTo(sep1);
		sep1.setText("저장 위치");

		Label fileNameLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(70, SWT.DEFAULT).grab(false, false).applyTo(fileNameLbl);
		fileNameLbl.setText("파일 이름");

		fileNameText = new Text(cutSaveLocComp, SWT.BORDER | SWT.LEFT);
		GridDataFactory.fillDefaults().span(2, -1).hint(SWT.DEFAULT, SWT.DEFAULT).grab(true,false).applyTo(fileNameText);
		fileNameText.setText("");

		Label folderLbl = new Label(cutSaveLocComp, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(70, SWT.DEFAULT).grab(false, false).applyTo(folderLbl);
		folderLbl.setText("폴더 위치");

		folderText = new Text(cutSaveLocComp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).grab(true, false).applyTo(folderText);
		// The folder defaults to the configured movie cut directory; the field is read-only, so
		// only the folder dialog changes it.
		String cutDirPath = AppDirConfig.getInstance().getMovieCutDirPath();
		folderText.setText(cutDirPath);

		Button folderBtn = new Button(cutSaveLocComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(30, 25).grab(false, false).applyTo(folderBtn);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {

			try {
				DirectoryDialog dirDialog = new DirectoryDialog(mainComposite.getShell() , SWT.OPEN);
				dirDialog.setMessage("저장 폴더 선택");
				// The dialog returns null when cancelled, and the isNotEmpty check then leaves the
				// current folder in place.
				String path = dirDialog.open();

				if(Utils.isNotEmpty(path)) {
					folderText.setText(path);
				}
			} catch (Exception ex) {
				// Any failure is printed and the folder text stays as it was.
				ex.printStackTrace();
			}
		}));
	}

	/**
	 * Recomputes the derived state from the two stored times. Example: start 65000 and end 245000
	 * give a length of 180000, which is formatted into the length text. With a playing file, this
	 * produces the name plus "_", the formatted start without colons and "_3m_cut".
	 */
	private void cutCalc() {

		Object startTimeObj = startTimeBtn.getData();
		Object endTimeObj = endTimeBtn.getData();

		// -1 marks a missing point, since any stored start that passes the check is zero or more.
		long startTime = -1L;
		long endTime = -1L;

		if(startTimeObj instanceof Long) {
			startTime = (long) startTimeObj;
		}

		if(endTimeObj instanceof Long) {
			endTime = (long) endTimeObj;
		}

		// A start of 0 is allowed but an end of 0 is not; any failing case blanks both texts and
		// disables the cut chip.
		if(startTime < 0 || endTime <= 0 || startTime >= endTime) {
			calcText.setText("");
			fileNameText.setText("");
			cutBtn.setEnabled(false);
			return;
		}

		long duration = endTime - startTime;
		String durationStr = TimeUtils.formatTime(duration);
		calcText.setText(durationStr);

		MovieFileEntity entity = mainPlayer.getPlayMovieFile();
		// With no playing file, the length is still shown, but the file name and the cut chip keep
		// their current state.
		if(entity != null) {
			String fileName = entity.getFileName();

			// A name longer than 91 characters is cut to its first 90, so a 95-character name
			// keeps 90 while a 91-character name stays whole.
			if(fileName.length() > 91) {
				fileName = fileName.substring(0, 90);
			}

			// Minutes are truncated toward zero: 180000 gives 3, while 179999 gives 2.99998, which
			// becomes 2.
			long min = (long) ((duration) / 1000.0f / 60.0f);
			String startTimeStr = TimeUtils.formatTime(startTime).replace(":", "");
			fileName += "_"+startTimeStr+"_"+min+"m_cut";

			fileNameText.setText(fileName);
			cutBtn.setEnabled(true);
		}
	}

	private void createCutAction() {
		Composite cutActionComp = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(cutActionComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(cutActionComp);

		cutBtn = new Chips(cutActionComp, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(cutBtn);
		DesignHelper.setActionChipColor(cutBtn);
		cutBtn.setText("자르기");
		// After confirmation, the stored times and the playing file are checked, and then the work
		// runs under a progress dialog; declining the confirmation does nothing.
		cutBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {

			boolean isConfirm = AMDialog.isConfirmed(mainComposite.getShell(), "자르기 확인", "설정된 값으로 영상을 자르시겠습니까 ?");
			if(isConfirm) {
				Object startTimeObj = startTimeBtn.getData();
				Object endTimeObj = endTimeBtn.getData();

				long startTime = -1L;
				long endTime = -1L;

				if(startTimeObj instanceof Long) {
					startTime = (long) startTimeObj;
				}

				if(endTimeObj instanceof Long) {
					endTime = (long) endTimeObj;
				}

				// The stored times are checked again rather than relying on the chip's enabled
				// state, and an invalid pair ends the action silently after confirmation.
				if(startTime < 0 || endTime < 0 || startTime >= endTime) {
					return;
				}


				int startTimeSec = (int) (startTime / 1000);
				int endTimeSec = (int) (endTime / 1000);


				MovieFileEntity entity = mainPlayer.getPlayMovieFile();
				// Without a playing file the action stops before the progress dialog opens.
				if(entity == null) {
					return;
				}
				String filePath = entity.getFilePath();
				String outputFilePath = folderText.getText()+File.separator+fileNameText.getText()+".mp4";

				ProgressMonitorDialog lDialog = new ProgressMonitorDialog(mainComposite.getShell());
				// The dialog is opened explicitly before run, and the finally block below closes
				// it whether run succeeds or fails.
				lDialog.open();

				try {
					// With fork true the runnable runs off the UI thread, and with cancelable true
					// the dialog offers a cancel button; run returns only when the runnable ends.
					lDialog.run(true, true, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
							// The monitor is split into 100 ticks; 80 are reported, and done then
							// completes the monitor.
							SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
							subMonitor.setTaskName("자르기 진행중..");

							subMonitor.worked(80);
							subMonitor.done();
						}
					});
				} catch (InvocationTargetException | InterruptedException e1) {
					// Failures inside the runnable and interruption are printed, not shown to the
					// user.
					e1.printStackTrace();
				}finally {
					lDialog.close();
				}
			}

		}));
	}


	@Override
	public void dataLoading(AMEntity changeItem) {

		// The playing file is read first, and its doc id selects the timeline entries loaded
		// below.
		MovieFileEntity entity = mainPlayer.getPlayMovieFile();

		calcText.setText("");
		fileNameText.setText("");
		cutBtn.setEnabled(false);

		// Each old thumbnail is disposed before it is cleared, and clearing the chip data means
		// the handlers and cutCalc see no chosen point.
		if(startThumb.getImage() != null) startThumb.getImage().dispose();
		startThumb.setImage(null);
		startTimeText.setText("");
		startTimeBtn.setData(null);

		if(endThumb.getImage() != null) endThumb.getImage().dispose();
		endThumb.setImage(null);
		endTimeText.setText("");
		endTimeBtn.setData(null);

		try {

			// The lookup runs on the calling thread; a null playing file makes getDocId throw, and
			// the catch prints it, leaving the timeline as it was.
			List<TimelineEntity> timelineList = AMIndexerManager.getAMTimelineIndexer().getTimelineListByMediaId(entity.getDocId());

			// The list fetched by this call is captured and passed to GUIHelper.asyncExec for the
			// gallery fill.
			GUIHelper.asyncExec(() -> {
				timelineComp.galleryLoading(timelineList);
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Composite getControl() {
		// This is the root composite from the constructor, which holds every section and the
		// TimelineComp.
		return this.mainComposite;
	}


}
