/*
 * Orders FriendModel objects by the lowercased pinyin of their nicknames, using PinYinUtil;
 * passing any other type fails the cast with a ClassCastException.
 */
package com.dorvonor.china.jstx.tools;

import com.dorvonor.china.jstx.model.FriendModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		FriendModel c1 = (FriendModel) o1;// 强制转换
		FriendModel c2 = (FriendModel) o2;// 强制转换
		c1.getRemarkName();
		// 调用工具类，转换成拼音
		String pinyin1 = PinYinUtil.getPingYin(c1.getUserNickName());
		String pinyin2 = PinYinUtil.getPingYin(c2.getUserNickName());
		return pinyin1.toLowerCase().compareTo(pinyin2.toLowerCase());

	}
}
