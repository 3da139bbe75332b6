package com.brametix.ui.theme;

public class CSSDefine {

	/** e4 CSS ids; the constant's name is the id used in the style sheets (#BrametixPlayer). */
	public enum CssId {
		BrametixPlayer
	}
}
