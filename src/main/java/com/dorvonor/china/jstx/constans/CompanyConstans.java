/*
 * Two string constants: the public company key "-1" and the key "gruopList".
 */
package com.dorvonor.china.jstx.constans;

public class CompanyConstans {
	public static final String PUBLIC_COMPANY_KEY = "-1";
	public static final String GRUOP_LIST = "gruopList";
}
