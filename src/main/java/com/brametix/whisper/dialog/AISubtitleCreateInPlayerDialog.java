/*
 * Collects the choices for making AI subtitles. createDialogArea builds the widgets and sets their
 * defaults, and okPressed copies each widget's state into plain fields before the dialog closes,
 * so the getters can still be read after the widgets are gone. Only okPressed sets those fields,
 * so after a cancel they keep their initial null, false or 0 values.
 */
package com.brametix.whisper.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;

/**
 * Choices for making AI subtitles of the playing movie: language, model, translation language
 * (none = no translation, read as null), keeping the cues of the existing .srt, beam size, and
 * which stretches to transcribe (the user marks, or a number of minutes from the current
 * position). The choices stay readable after the dialog closed with OK.
 */
public class AISubtitleCreateInPlayerDialog extends Dialog {

	public enum SubtitleExtractType {
		Timeline, Duration
	}

	private final MovieFileEntity movie;

	private Combo langCombo;
	private Combo modelCombo;
	private Combo tranLangCombo;
	private Button keepButton;
	private Spinner beamSpinner;
	private Button timelineButton;
	private Spinner minSpinner;

	/**
	 * Copies of the chosen values, filled only by okPressed.
	 */
	private LanguageType langType;
	private WhisperModelType modelType;
	private LanguageType tranLangType;
	private boolean orgSrtKeep;
	private int beamSize;
	private SubtitleExtractType extractType;
	private int durationMin;

	public AISubtitleCreateInPlayerDialog(Shell parentShell, MovieFileEntity movie) {
		super(parentShell);
		this.movie = movie;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("AI 자막 만들기");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label movieLabel = new Label(area, SWT.NONE);
		movieLabel.setText("영상: " + (movie != null && movie.getFileFullName() != null ? movie.getFileFullName() : ""));
		movieLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		langCombo = combo(area, "언어");
		for (LanguageType t : LanguageType.values()) {
			langCombo.add(t.name());
		}
		// Items are added in enum order, so a combo index maps straight back to values()[index] in
		// okPressed.
		langCombo.select(0);

		modelCombo = combo(area, "모델");
		for (WhisperModelType t : WhisperModelType.values()) {
			modelCombo.add(t.name());
		}
		// Selecting by ordinal works only because the items were added in declaration order.
		modelCombo.select(WhisperModelType.base.ordinal());

		tranLangCombo = combo(area, "번역 언어");
		// This extra first item shifts every language one place down: index 0 means no
		// translation, and index i means LanguageType.values()[i - 1].
		tranLangCombo.add("번역 안함");
		for (LanguageType t : LanguageType.values()) {
			tranLangCombo.add(t.name());
		}
		tranLangCombo.select(0);

		new Label(area, SWT.NONE).setText("빔 크기");
		beamSpinner = new Spinner(area, SWT.BORDER);
		// Arguments are selection, minimum, maximum, digits, increment and page increment: it
		// starts at 5 within 1 to 10, in whole numbers.
		beamSpinner.setValues(5, 1, 10, 0, 1, 1);

		keepButton = new Button(area, SWT.CHECK);
		keepButton.setText("기존 자막(.srt) 유지");
		keepButton.setSelection(true);
		keepButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		timelineButton = new Button(area, SWT.RADIO);
		timelineButton.setText("타임라인 구간");
		timelineButton.setSelection(true);
		timelineButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Both radio buttons share the same parent, so SWT keeps only one of them selected;
		// Timeline starts selected.
		Button durationButton = new Button(area, SWT.RADIO);
		durationButton.setText("현재 위치부터 (분)");
		minSpinner = new Spinner(area, SWT.BORDER);
		// Starts at 5 minutes within 1 to 600, with page steps of 10. It stays disabled until the
		// duration choice is made.
		minSpinner.setValues(5, 1, 600, 0, 1, 10);
		minSpinner.setEnabled(false);
		// Only this button has a listener. SWT radio buttons also send Selection when they lose
		// selection, so choosing Timeline disables the spinner again.
		durationButton.addListener(SWT.Selection, e -> minSpinner.setEnabled(durationButton.getSelection()));
		return area;
	}

	private static Combo combo(Composite area, String label) {
		new Label(area, SWT.NONE).setText(label);
		Combo combo = new Combo(area, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	@Override
	protected void okPressed() {
		// These are read before super.okPressed, which closes the dialog and disposes the widgets.
		// Read-only combos with a preselected item always give a valid index.
		langType = LanguageType.values()[langCombo.getSelectionIndex()];
		modelType = WhisperModelType.values()[modelCombo.getSelectionIndex()];
		int tran = tranLangCombo.getSelectionIndex();
		// Example: index 3 gives LanguageType.values()[2], and index 0 gives null.
		tranLangType = tran > 0 ? LanguageType.values()[tran - 1] : null;
		orgSrtKeep = keepButton.getSelection();
		beamSize = beamSpinner.getSelection();
		extractType = timelineButton.getSelection() ? SubtitleExtractType.Timeline : SubtitleExtractType.Duration;
		// The spinner value is stored even when Timeline was chosen, so check getExtractType
		// before using it.
		durationMin = minSpinner.getSelection();
		super.okPressed();
	}

	public LanguageType getLangType() {
		return langType;
	}

	public WhisperModelType getModelType() {
		return modelType;
	}

	public LanguageType getTranLangType() {
		return tranLangType;
	}

	public boolean isOrgSrtKeep() {
		return orgSrtKeep;
	}

	public int getBeamSize() {
		return beamSize;
	}

	public SubtitleExtractType getExtractType() {
		return extractType;
	}

	public int getDurationMin() {
		return durationMin;
	}
}
