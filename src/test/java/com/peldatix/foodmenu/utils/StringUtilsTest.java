/*
 * Checks StringUtils' mobile number, fixed-length digit string and telephone helpers against valid
 * and invalid samples.
 */
package com.peldatix.foodmenu.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void mobileNumberNeedsAKnownPrefixAndElevenDigits() {
		// Prefixes 138 and 177 pass and 128 fails; ten digits or a trailing letter also fail.
		assertTrue(StringUtils.isMobileNO("13800138000"));
		assertTrue(StringUtils.isMobileNO("17712345678"));
		assertFalse(StringUtils.isMobileNO("12800138000"));
		assertFalse(StringUtils.isMobileNO("1380013800"));
		assertFalse(StringUtils.isMobileNO("1380013800a"));
	}

	@Test
	public void fixLengthStringIsThatManyDigits() {
		// Only the shape is checked: exactly n digits and nothing else.
		assertTrue(StringUtils.getFixLenthString(3).matches("[0-9]{3}"));
		assertTrue(StringUtils.getFixLenthString(9).matches("[0-9]{9}"));
	}

	@Test
	public void telephoneIsElevenDigits() {
		// Eleven digits pass; ten digits or a trailing letter fail.
		assertTrue(StringUtils.isTelphone("02012345678"));
		assertFalse(StringUtils.isTelphone("0201234567"));
		assertFalse(StringUtils.isTelphone("0201234567x"));
	}
}
