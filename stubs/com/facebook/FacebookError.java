// Stand-in for the Facebook SDK's FacebookError, part of a plain sign-in stand-in.
package com.facebook;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
