/*
 * A string-to-string map of shared settings that saves itself through
 * UserManager.saveSharedSettings under a namespace. Call setContext and setNamespace before
 * saveInBackground, because both values are passed on. Both fields are transient, so after
 * deserialization they are null and must be set again.
 */
package com.drabeza.kiwi.sdk.api.model;

import android.content.Context;

import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.HashMap;

@Keep
@KeepClassMemberNames
public class SharedSettings extends HashMap<String, String> implements Serializable {

    private static final long serialVersionUID = 3654150205218227303L;

    private transient Context context;
    private transient String namespace;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void saveInBackground(){
        UserManager.getInstance(context).saveSharedSettings(this, namespace);
    }
}
