package com.dorvonor.china.office;

import com.dorvonor.china.jstx.CuXiaoActivity;

/** The promotion (促销) screen of the legacy store visit: jstx.CuXiaoActivity under the name its callers use. */
public class CuxiaoActivity extends CuXiaoActivity {
}
