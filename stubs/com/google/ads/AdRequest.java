// Stand-in for the AdMob SDK's AdRequest: a plain ad stand-in.
package com.google.ads;

public class AdRequest {
}
