package com.brametix.model.auth;

import com.brametix.model.type.MediaType;

/**
 * Licence check for the functions that need one. No licence is installed or made here, so every
 * check refuses: {@link #checkAccessMsg} always returns the message saying which licence is needed.
 */
public class AuthService {

	private static final AuthService INSTANCE = new AuthService();

	private AuthService() {
	}

	public static AuthService getInstance() {
		return INSTANCE;
	}

	/**
	 * @return "" when the licence allows the function, else a message naming the licence needed.
	 *         With no licence present the message is returned for every input.
	 */
	public String checkAccessMsg(MediaType mediaType, BRAMETIXFunction function) {
		return "'" + function + "' 기능(" + mediaType + ")을 사용하려면 이 기능이 포함된 라이센스가 필요합니다. 등록된 라이센스가 없습니다.";
	}
}
