package com.dorvonor.china.jstx.fragment;

/**
 * 年度界面: the year tab of EndCustomerCostActivity. A year shows the same columns as a quarter
 * (fees, planned, actual and compared sell counts); only the type and number that operateData
 * hands in differ, so it lists through the quarter table.
 */
public class EndCustomerCostYearFragment extends EndCustomerCostQuarterFragment {
}
