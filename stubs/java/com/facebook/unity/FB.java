// Stand-in for the Facebook Unity plugin's FB class: no game reads the intent, so it is dropped.
package com.facebook.unity;

import android.content.Intent;

public class FB {

    public static void SetIntent(Intent intent) {
    }
}
