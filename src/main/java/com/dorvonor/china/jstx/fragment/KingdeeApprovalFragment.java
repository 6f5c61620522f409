/*
 * Variant with matter type 1, the paged done-list endpoint.
 */
package com.dorvonor.china.jstx.fragment;

public class KingdeeApprovalFragment extends KingDeeSuperFragment{

    @Override
    protected int getMatterType() {
        return 1;
    }

}
