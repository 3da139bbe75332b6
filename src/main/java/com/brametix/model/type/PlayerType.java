package com.brametix.model.type;

public enum PlayerType {
	/** The built-in player. */
	BRAMETIX,
	/** An external player program. */
	External
}
