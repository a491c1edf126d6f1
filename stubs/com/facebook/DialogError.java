// Stand-in for the Facebook SDK's DialogError, part of a plain sign-in stand-in.
package com.facebook;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
