package com.brametix.ui.widgets.coolbutton;

/**
 * Receives the presses and releases of a {@link CoolButton}.
 */
public interface CoolButtonSelectionListener {

	/** The left button went down on the button. */
	void selectionOnPress(CoolButtonSelectionEvent e);

	/** The left button was released inside the button (after a toggle button flipped its selection). */
	void selectionOnRelease(CoolButtonSelectionEvent e);
}
