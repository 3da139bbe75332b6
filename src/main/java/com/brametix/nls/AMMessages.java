package com.brametix.nls;

import org.eclipse.osgi.util.NLS;

/** UI texts, from messages.properties beside this class. */
public class AMMessages extends NLS {

	private static final String BUNDLE_NAME = "com.brametix.nls.messages";

	public static String Require_license;

	static {
		NLS.initializeMessages(BUNDLE_NAME, AMMessages.class);
	}

	private AMMessages() {
	}
}
