package com.obmeza.birthdaywisher;

import android.view.animation.Interpolator;

/**
 * Back easing interpolator: the output overshoots before (IN),
 * after (OUT) or on both sides (INOUT) of the 0 to 1 range.
 */
public class BackInterpolator implements Interpolator {

	private EasingType.Type type;
	private float overshot;
	
	/**
	 * Constructor of interpolator jumper
	 * @param type Type in, out, inout
	 * @param overshot Overshoot amount
	 */
	public BackInterpolator( EasingType.Type type, float overshot ) {
		this.type = type;
		this.overshot = overshot;
	}

	/**
	 * Maps progress 0 to 1 onto the eased value; an unset or unmatched type leaves the output at 0
	 * for every input.
	 */
	public float getInterpolation(float input) {
		float output = 0f;
		if( this.type == EasingType.Type.IN ) output =  in( input, this.overshot );
		else if( this.type == EasingType.Type.OUT )  output =  out( input, this.overshot );
		else if( this.type == EasingType.Type.INOUT ) output =  inout( input, this.overshot );
		return output;
	} 

	/**
	 * Apply IN easing
	 * @param t Amount to move
	 * @param overshot Overshoot value
	 * @return Output amount
	 */
	private float in( float t, float overshot) {
		// An overshoot of 0 is replaced by 1.70158, so a linear-free curve with no overshoot
		// cannot be requested through this class.
		if( overshot == 0 ) overshot = 1.70158f;
		// Dips below 0 before reaching 1; at t=1 the result is exactly 1 for any overshoot.
		return t * t * ( ( overshot + 1 ) * t - overshot );
	} 

	/**
	 * Apply OUT easing
	 * @param t Amount to move
	 * @param overshot Overshoot value
	 * @return Output amount
	 */
	
	private float out( float t, float overshot ) {
		if( overshot == 0 ) overshot = 1.70158f;
		// Shifting t to t-1 mirrors the IN curve, so the value passes above 1 and settles at 1
		// when input is 1.
		t = t - 1;
		return ( t * t * ( ( overshot + 1 ) * t + overshot ) + 1 );
	}
	 
	/**
	 * Apply INOUT easing
	 * @param t Amount to move
	 * @param overshot Overshoot value
	 * @return Output amount
	 */
	private float inout( float t, float overshot ) {
		if( overshot == 0 ) overshot = 1.70158f;
		t = t * 2;
		// Input is doubled so each half runs its own back curve; the overshoot is scaled by 1.525
		// and halved output keeps the range 0 to 1.
		if ( t < 1 )  return 0.5f * ( t * t * ( ( ( overshot *= 1.525 ) + 1 ) * t - overshot ) );
		// Second half shifts t by 2 and adds 2 before halving, so input 1 yields exactly 1.
		return 0.5f * ( ( t -= 2 ) * t * ( ( ( overshot *= 1.525) + 1 ) * t + overshot ) + 2 );
	}
}
