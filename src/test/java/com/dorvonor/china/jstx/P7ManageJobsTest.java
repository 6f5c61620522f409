package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.P5JobsTest;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.Store;
import stubserver.StubServer;

/** The management dashboard (P7, G5) from the main screen's 管理 tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P7ManageJobsTest {

	/** G5: the tab opens on the areas under the user's province, an area opens its sub-areas, the orders tab charts them, the ranking tab lists this month's products. */
	@Test
	public void dashboardShowsAreasTheirSubAreasAndTheRanking() throws Exception {
		Store store = StubServer.start().store();
		String user = "p7m" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		Calendar now = Calendar.getInstance();
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"A" + user + "\",\"provinceName\":\"广东省\",\"areaLevel\":\"1\"}");
		store.put("manageArea", "{\"parentId\":\"A" + user + "\",\"areaNo\":\"B" + user + "\",\"areaName\":\"广州市\",\"areaLevel\":\"2\",\"customerCount\":\"7\"}");
		store.put("manageUser", "{\"parentId\":\"B" + user + "\",\"areaName\":\"天河区\",\"userName\":\"王五\",\"planSaleCount\":\"1200\"}");
		store.put("salesRanking", "{\"userId\":\"" + user + "\",\"selectType\":\"0\",\"type\":\"1\",\"selectYear\":\"" + now.get(Calendar.YEAR)
				+ "\",\"typeNum\":\"" + (now.get(Calendar.MONTH) + 1) + "\",\"name\":\"原味薯片\",\"planSales\":1500}");

		store.put("manageOrder", "{\"parentId\":\"A" + user + "\",\"type\":\"1\",\"time\":\"" + String.format("%d-%02d", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1) + "\",\"areaName\":\"广州市\",\"list\":[{\"userName\":\"王五\",\"rowId\":1}]}");
		store.put("manageOrderChart", "{\"parentId\":\"A" + user + "\",\"type\":\"1\",\"time\":\"2026-03\",\"saleroom\":\"3000\",\"thisYear\":\"2026\",\"thisMonth\":\"3\"}");
		final MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_manage).performClick();
		P5JobsTest.waitFor(() -> main.findViewById(R.id.manageFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.manageFullShowListView)).getChildCount() == 1);
		assertEquals("广东省", ((TextView) main.findViewById(R.id.tv_areaOrChainStore)).getText().toString());
		final LinearLayout areas = (LinearLayout) main.findViewById(R.id.manageFullShowListView);
		assertEquals("广州市", ((TextView) areas.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("7", ((TextView) areas.getChildAt(0).findViewById(R.id.tv_customerCount)).getText().toString());
		areas.getChildAt(0).findViewById(R.id.linear_controlShow).performClick();
		P5JobsTest.waitFor(() -> areas.getChildAt(0).findViewById(R.id.sheet_baseInfo).getVisibility() == View.VISIBLE);
		ScrollSheetView sheet = (ScrollSheetView) areas.getChildAt(0).findViewById(R.id.sheet_baseInfo);
		ListView names = sheet.getLv_left();
		assertEquals("王五", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.astv_name)).getText().toString());

		((RadioButton) main.findViewById(R.id.rb_newOrder)).setChecked(true);
		P5JobsTest.waitFor(() -> main.findViewById(R.id.orderFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.orderFullShowListView)).getChildCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.barChart).getVisibility());

		((RadioButton) main.findViewById(R.id.rb_saleRank)).setChecked(true);
		P5JobsTest.waitFor(() -> main.findViewById(R.id.frv_tab) != null
				&& ((RecyclerView) main.findViewById(R.id.frv_tab)).getAdapter().getItemCount() == 2);
		RecyclerView table = (RecyclerView) main.findViewById(R.id.frv_tab);
		table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		AdapterViewHolder row = (AdapterViewHolder) table.findViewHolderForAdapterPosition(1);
		assertEquals("原味薯片", ((TextView) row.getRootView().findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1,500", row.getTab_tv()[2].getText().toString());
	}
}
