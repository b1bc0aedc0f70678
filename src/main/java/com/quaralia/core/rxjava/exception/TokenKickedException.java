/*
 * Exception for a kicked-out token; constructing one also logs a fixed error message.
 */
package com.quaralia.core.rxjava.exception;

import com.quaralia.core.util.common.Logger2;

public class TokenKickedException extends Exception {
	public TokenKickedException(String msg) {
		super(msg);
		Logger2.e("token已被踢");
	}
}
