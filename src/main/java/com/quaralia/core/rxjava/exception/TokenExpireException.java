/*
 * Exception for an expired token; constructing one also logs a fixed error message.
 */
package com.quaralia.core.rxjava.exception;

import com.quaralia.core.util.common.Logger2;

public class TokenExpireException extends Exception {
	public TokenExpireException(String msg) {
		super(msg);
		Logger2.e("token已失效");
	}
}
