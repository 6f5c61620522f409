package com.dorvonor.china.office;

/**
 * The customer visit screen that the personal-plan pages open: the same screen as
 * {@link SeeListActivity1} (it reads the same preferences), under the name those pages use.
 */
public class SeeListActivity extends SeeListActivity1 {
}
