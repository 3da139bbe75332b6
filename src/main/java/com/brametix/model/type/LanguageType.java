/*
 * Languages offered for AI subtitles, each holding a short code; Auto holds "auto" instead.
 */
package com.brametix.model.type;

/**
 * Languages offered for AI subtitles.
 */
public enum LanguageType {
	Korean("ko"), English("en"), Japanese("ja"), Chinese("zh"), Auto("auto");

	private final String code;

	LanguageType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
