/*
 * Pending-items tab that only overrides getMatterType to return 0.
 */
package com.dorvonor.china.jstx.fragment;

/**
 * K/3 待办消息
 */
public class KingdeePenddingFragment extends KingDeeSuperFragment {
    @Override
    protected int getMatterType() {
        return 0;
    }

}
