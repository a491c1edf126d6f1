// Stand-in for the AdMob SDK's AdSize: a plain ad stand-in.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
