/*
 * Stand-in for the Eclipse Nebula Opal class org.eclipse.nebula.widgets.opal.dialog.ChoiceItem,
 * which is not served by Maven Central. Written from this program's callers (PlayerViewComp).
 */
package org.eclipse.nebula.widgets.opal.dialog;

/** One answer of {@link Dialog#choice}: a short instruction and a longer description. */
public class ChoiceItem {

	final String instruction;
	final String text;

	public ChoiceItem(String instruction, String text) {
		this.instruction = instruction;
		this.text = text;
	}
}
