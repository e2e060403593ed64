/*
 * Fixed set of parameter keys for Kiwi actions; the names are kept through shrinking because code
 * may look them up by name.
 */
package com.drabeza.kiwi.sdk.util.action;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

@Keep
@KeepClassMemberNames
public enum KiwiActionParameter {

	USER_ID, EVENT_NAME, PAYLOAD, EVENT_TYPE

}
