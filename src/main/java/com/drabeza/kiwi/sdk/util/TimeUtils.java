/*
 * Gives epoch time in whole seconds by integer division, so fractions are dropped: 1999 ms becomes
 * 1 s.
 */
package com.drabeza.kiwi.sdk.util;

public class TimeUtils {

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
    
    public static Long toSeconds(Long timeMillis) {
    	// A null input passes through as null instead of throwing on unboxing.
    	return (timeMillis == null) ? null : (timeMillis / 1000);
    }

}
