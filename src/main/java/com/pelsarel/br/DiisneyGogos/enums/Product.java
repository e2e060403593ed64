package com.pelsarel.br.DiisneyGogos.enums;

/**
 * The products built from this code; R.string.PRODUCT holds one of these names.
 */
public enum Product {
    PLAY_KIDS,
    IDEAS_KIDS_BR,
    IDEAS_KIDS_CO,
    IDEAS_KIDS_MX
}
