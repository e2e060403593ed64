package com.pelsarel.br.DiisneyGogos;

/**
 * Automatic class generation.
 * Automatic generated class, do not modify.
 * 
 * It contains a constant value to indicate if is a debug configuration.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
