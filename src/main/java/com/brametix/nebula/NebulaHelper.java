package com.brametix.nebula;

import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Builders for the Nebula widgets the UI uses.
 */
public class NebulaHelper {

	private NebulaHelper() {
	}

	/**
	 * A push-style chip button with the given text, optional image (may be null), chip colour and
	 * white text.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, Color chipColour) {
		Chips chips = new Chips(parent, SWT.PUSH);
		chips.setText(text);
		if (image != null) {
			chips.setImage(image);
		}
		chips.setChipsBackground(chipColour);
		// The chip colours used are dark, so the text is white.
		chips.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return chips;
	}
}
