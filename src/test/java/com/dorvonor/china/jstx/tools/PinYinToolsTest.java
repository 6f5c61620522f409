/*
 * Checks that PinYinUtil turns Chinese characters into lowercase pinyin without tones while
 * leaving other characters as they are. It also checks that PinyinComparator orders friends by the
 * pinyin of their nicknames.
 */
package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;

import com.dorvonor.china.jstx.model.FriendModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contact lists sort and search by the pinyin of the names. */
public class PinYinToolsTest {

	@Test
	public void namesBecomeTonelessPinyinAndOtherCharactersStay() {
		assertEquals("zhangsan", PinYinUtil.getPingYin("张三"));
		// The ü of this character's pinyin is written as v. The Latin letter, the digit and the
		// hyphen pass through unchanged.
		assertEquals("lvA1-", PinYinUtil.getPingYin("绿A1-"));
		assertEquals("", PinYinUtil.getPingYin(""));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void friendsSortByPinyinOfTheirNickName() {
		List<FriendModel> friends = new ArrayList<FriendModel>();
		for (String name : new String[] { "王五", "张三", "Bob", "李四" }) {
			FriendModel friend = new FriendModel();
			friend.setUserNickName(name);
			friends.add(friend);
		}
		// Ordering follows the converted names, "Bob" then "lisi", "wangwu" and "zhangsan", so
		// Latin and Chinese names interleave alphabetically.
		Collections.sort(friends, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (FriendModel friend : friends) {
			names.add(friend.getUserNickName());
		}
		assertEquals("[Bob, 李四, 王五, 张三]", names.toString());
	}
}
