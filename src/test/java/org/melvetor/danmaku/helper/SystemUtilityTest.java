package org.melvetor.danmaku.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemUtilityTest {

	@Test
	public void timeStrings() {
		assertEquals("00:00:00", SystemUtility.getTimeString(999));
		assertEquals("01:01:05", SystemUtility.getTimeString(3665000));
		assertEquals("02:05", SystemUtility.getTimeMinSecFormt(125400));
		assertEquals("75:00", SystemUtility.getTimeMinSecFormt(4500000));
	}
}
