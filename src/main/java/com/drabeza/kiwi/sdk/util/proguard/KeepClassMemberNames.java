package com.drabeza.kiwi.sdk.util.proguard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>Marks a type whose names the shrinker must keep.</p>
 */
@Target(ElementType.TYPE)
public @interface KeepClassMemberNames {
}
