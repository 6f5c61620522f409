/*
 * Filters friend and organisation-file lists against a search string, matching either the raw text
 * or its pinyin. Each search first asks isHaveChina whether the query holds a Han character. If it
 * does, names are tested by plain substring containment. Otherwise each name goes through
 * PinYinUtil.getPingYin, and both sides are uppercased before the containment test, so a query of
 * "li" is compared as "LI". Matches are collected into static lists that are cleared and reused on
 * each call.
 */
package com.dorvonor.china.jstx.tools;

import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;

import java.util.ArrayList;

public class SearchUtils {
	/**
	 * Shared result buffer returned by searchUserFriend. Every caller receives this same list, and
	 * the next search replaces its contents.
	 */
	public static ArrayList<FriendModel> data = new ArrayList<FriendModel>();
	public static ArrayList<FileBean> datas = new ArrayList<FileBean>();
	
	public static ArrayList<FriendModel> searchUserFriend(String str,
			ArrayList<FriendModel> list) {
		// Clearing here also empties the list handed out by the previous call, so callers that
		// need to keep results must copy them first.
		data.clear();
		if (isHaveChina(str)) {
			for (int i = 0; i < list.size(); i++) {
				FriendModel model = list.get(i);
				if (model.getUserNickName().contains(str)) {
					// 查找nickname字段 如果包含该字符串 就显示该item
					data.add(model);
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				FriendModel model = list.get(i);
				String l = PinYinUtil.getPingYin(model.getUserNickName())
						.toUpperCase();

				String tempStr = str.toUpperCase();

				if (l.contains(tempStr)) { // 查找nickname字段的拼音 如果包含该字符串 就显示该item

					data.add(model);
				}
			}
		}
		return data;
	}
	
	public static ArrayList<FileBean> searchZzjgFriends(String str,
			ArrayList<FileBean> list) {
		// Same reuse rule as data: the list returned earlier by searchZzjgFriends is emptied here.
		datas.clear();
		if (isHaveChina(str)) {
			for (int i = 0; i < list.size(); i++) {
				FileBean model = list.get(i);
				if (model.getName().contains(str)) {
					// 查找name字段 如果包含该字符串 就显示该item
					datas.add(model);
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				FileBean model = list.get(i);
				String l = PinYinUtil.getPingYin(model.getName()).toUpperCase();

				String tempStr = str.toUpperCase();

				if (l.contains(tempStr)) { // 查找name字段的拼音 如果包含该字符串 就显示该item

					datas.add(model);
				}
			}
		}
		return datas;
	}
	
	
	/**
	 * Stops at the first character in the range U+4E00 to U+9FA5 and returns true. An empty string
	 * returns false, and a null string throws NullPointerException at str.length().
	 */
	public static boolean isHaveChina(String str) {
		boolean havechina = false;

		for (int i = 0; i < str.length(); i++) {
			/* 读取一个字符 */
			char ch = str.charAt(i);
			// Each character is wrapped as a one-character string so the regex range check can be
			// applied to it.
			boolean isHan = String.valueOf(ch).matches("[\u4e00-\u9fa5]");

			if (isHan) {
				havechina = true;
				break;
			}
		}
		return havechina;

	}
}
