/*
 * Empty support-library fragment with no view or behaviour of its own.
 */
package com.dorvonor.china.jstx.fragment;

import android.support.v4.app.Fragment;

public class WIFIFragment extends Fragment {
}
