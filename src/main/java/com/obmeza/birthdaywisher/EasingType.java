/*
 * Holds the three easing directions that BackInterpolator switches on.
 */
package com.obmeza.birthdaywisher;

public class EasingType {

	public enum Type {
		IN,
		OUT,
		INOUT
	}

}
