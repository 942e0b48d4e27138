/*
 * Checks HexUtil both ways: output is upper case, and input of either case is read.
 */
package com.garlelin.memcacheclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilTest {

	@Test
	public void bothWays() {
		byte[] bytes = {0x0A, (byte) 0xFF, 0x00};
		assertEquals("0AFF00", HexUtil.toString(bytes));
		assertEquals("FF00", HexUtil.toString(bytes, 1, 2));
		assertArrayEquals(bytes, HexUtil.toBytes("0aff00"));
		// In toString the offset and length count bytes; in toBytes they count characters, so 2
		// and 4 pick "0A0B" out of "xx0A0Byy".
		assertArrayEquals(new byte[] {0x0A, 0x0B}, HexUtil.toBytes("xx0A0Byy", 2, 4));
	}

	@Test(expected = RuntimeException.class)
	public void oddLengthIsRefused() {
		HexUtil.toBytes("ABC");
	}
}
