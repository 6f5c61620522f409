/*
 * Variant with matter type 2, which requests with an empty URL.
 */
package com.dorvonor.china.jstx.fragment;

public class KingdeeHandleFragment extends KingDeeSuperFragment {

    @Override
    protected int getMatterType() {
        return 2;
    }
}
