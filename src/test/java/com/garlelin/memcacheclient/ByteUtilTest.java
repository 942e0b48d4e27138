/*
 * Checks ByteUtil's conversions. Host forms are little-endian and Network forms big-endian for
 * int, short and long. Floats, doubles and dates round-trip, strings go through GBK, and
 * decodeBoolean treats only a byte of 1 as true.
 */
package com.garlelin.memcacheclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ByteUtilTest {

	@Test
	public void byteOrders() {
		byte[] little = {0x78, 0x56, 0x34, 0x12};
		byte[] big = {0x12, 0x34, 0x56, 0x78};
		assertArrayEquals(little, ByteUtil.encodeIntegerToHost(0x12345678));
		assertArrayEquals(big, ByteUtil.encodeIntegerToNetwork(0x12345678));
		assertEquals(0x12345678, ByteUtil.decodeIntegerFromHost(little));
		assertEquals(0x12345678, ByteUtil.decodeIntegerFromNetwork(big));
		// A set high byte decodes as the sign bit, giving Integer.MIN_VALUE rather than a large
		// positive value.
		assertEquals(Integer.MIN_VALUE, ByteUtil.decodeIntegerFromNetwork(new byte[] {(byte) 0x80, 0, 0, 0}));

		assertArrayEquals(new byte[] {0x34, 0x12}, ByteUtil.encodeShortToHost((short) 0x1234));
		assertArrayEquals(new byte[] {0x12, 0x34}, ByteUtil.encodeShortToNetwork((short) 0x1234));
		// Shorts decode signed: 0xFFFF gives -1, and 0x8000, stored low byte first, gives -32768.
		assertEquals(-1, ByteUtil.decodeShortFromHost(new byte[] {(byte) 0xFF, (byte) 0xFF}));
		assertEquals(-32768, ByteUtil.decodeShortFromHost(new byte[] {0x00, (byte) 0x80}));
		assertEquals(0x1234, ByteUtil.decodeShortFromNetwork(new byte[] {0x12, 0x34}));

		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, ByteUtil.encodeLongToHost(1L));
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, ByteUtil.encodeLongToNetwork(1L));
		// Every byte of this value differs, so any swapped byte would show in the round trip.
		long l = 0x8877665544332211L;
		assertEquals(l, ByteUtil.decodeLongFromHost(ByteUtil.encodeLongToHost(l)));
		assertEquals(l, ByteUtil.decodeLongFromNetwork(ByteUtil.encodeLongToNetwork(l)));
	}

	@Test
	public void roundTrips() throws Exception {
		assertEquals(3.25f, ByteUtil.decodeFloat(ByteUtil.encodeFloat(3.25f)), 0f);
		assertEquals(-1.0e300, ByteUtil.decodeDouble(ByteUtil.encodeDouble(-1.0e300)), 0d);
		Date date = new Date(1785542400123L);
		assertEquals(date, ByteUtil.decodeDate(ByteUtil.encode(date)));

		byte[] gbk = ByteUtil.encode("缓存客户端");
		// Five characters encode to 10 bytes, since GBK uses two bytes for each of these.
		assertEquals(10, gbk.length);
		assertEquals("缓存客户端", ByteUtil.decodeString(gbk));
		// Offset 4 and length 4 are byte counts: they skip the first two characters and read the
		// next two.
		assertEquals("客户", ByteUtil.decodeString(gbk, 4, 4));
	}

	@Test
	public void decodeBooleanReadsOnlyOneAsTrue() {
		assertTrue(ByteUtil.decodeBoolean(ByteUtil.encode(Boolean.TRUE)));
		assertFalse(ByteUtil.decodeBoolean(ByteUtil.encode(Boolean.FALSE)));
		assertFalse(ByteUtil.decodeBoolean(new byte[] {2}));
		// The int argument is the offset of the byte to read, here the second one.
		assertTrue(ByteUtil.decodeBoolean(new byte[] {0, 1}, 1));
	}
}
