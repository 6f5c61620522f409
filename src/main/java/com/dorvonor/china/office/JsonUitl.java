/*
 * Turns a list of Stone records into JSON text by copying sixteen fields of each record into its
 * own JSONObject and appending that object to an array. The string returned is that of the object
 * built for the last record, and a JSONException is logged and gives null.
 */
package com.dorvonor.china.office;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUitl {
	/**
	 * Static, so all callers share it and it keeps the last object built between calls.
	 */
	private static JSONObject stoneObject;

	public static String changeArrayDateToJson(ArrayList<Stone> list) {
		try {
			JSONArray array = new JSONArray();
			new JSONObject();
			int size = list.size();

			for (int i = 0; i < size; i++) {
				Stone stone = list.get(i);
 
				String salesmanNo = stone.getSalesmanNo();
				String skuNo = stone.getSkuNo();
				String visitDate = stone.getVisitDate();
				String visitType = stone.getVisitType();
				String finishStatus = stone.getFinishStatus();
				String inCoord = stone.getInCoord();
				String inDeviation =stone.getInDeviation();
				String inTime = stone.getInTime();
				int storyboardsId = stone.getStoryboardsId();
				String customerId = stone.getCustomerId();
				String value = stone.getValue();
				String outTime = stone.getOutTime();
				String outCoord = stone.getOutCoord();
				String outDeviation = stone.getOutDeviation();
				String picAddress = stone.getPicAddress();
				String visitNo = stone.getVisitNo();

				// A fresh object for each record, so objects already in the array keep their own
				// values.
				stoneObject = new JSONObject();
				stoneObject.put("salesmanNo", salesmanNo);
				stoneObject.put("skuNo", skuNo);
				stoneObject.put("visitDate", visitDate);
				stoneObject.put("visitType", visitType);
				stoneObject.put("finishStatus", finishStatus);
				stoneObject.put("inCoord", inCoord);
				stoneObject.put("inDeviation", inDeviation);
				stoneObject.put("inTime", inTime);
				stoneObject.put("storyboardsId", storyboardsId);
				stoneObject.put("customerId", customerId);
				stoneObject.put("value", value);
				stoneObject.put("outTime", outTime);
				stoneObject.put("outCoord", outCoord);
				stoneObject.put("outDeviation", outDeviation);
				stoneObject.put("picAddress", picAddress);
				stoneObject.put("visitNo", visitNo);

				array.put(stoneObject);

			}
			return stoneObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();

			return null;
		}
	}
}
