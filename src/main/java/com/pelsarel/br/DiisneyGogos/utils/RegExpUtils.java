/*
 * Checks that a non-null string fully matches Android's email address pattern.
 */
package com.pelsarel.br.DiisneyGogos.utils;

import android.util.Patterns;

public class RegExpUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
