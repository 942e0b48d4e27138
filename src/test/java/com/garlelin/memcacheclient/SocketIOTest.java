/*
 * Feeds SocketIO scripted replies from a one-connection server thread to show which reply bytes it
 * skips and when it gives false. For each request the thread reads the header and body, then
 * writes the next prepared answer. SocketIO must find its result within that answer.
 */
package com.garlelin.memcacheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * SocketIO's reply rules against a plain server that answers each request with bytes written here.
 */
public class SocketIOTest {

	private static byte[] join(byte[]... parts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			b.write(part);
		}
		return b.toByteArray();
	}

	/**
	 * Builds a reply frame: 0xFE, 0x10, opcode and status, then the total length including the
	 * 8-byte header as little-endian, then the body; an empty body gives a length of 8.
	 */
	private static byte[] frame(int op, int status, byte[]... parts) throws Exception {
		byte[] body = join(parts);
		return join(new byte[] {(byte) 0xFE, 0x10, (byte) op, (byte) status},
				ByteUtil.encodeIntegerToHost(8 + body.length), body);
	}

	private static byte[] item(long id, String key, String value) throws Exception {
		// The ID is big-endian; the five zero bytes end the key and give a 4-byte flag of 0 before
		// the value.
		return join(ByteUtil.encodeLongToNetwork(id), ByteUtil.encode(key), new byte[5], ByteUtil.encode(value));
	}

	@Test
	public void replyRules() throws Exception {
		byte[] v = ByteUtil.encode("v");
		// One answer per request, in order. The first has junk before a frame, and the second has
		// a frame with another opcode and status before the awaited one. The third has two get
		// replies, of which only the second carries key "a".
		final byte[][] answers = {
				join(new byte[] {1, 2, 3}, frame(0x10, 0)),
				join(frame(0x11, 1), frame(0x10, 0)),
				join(frame(0x20, 0, item(5, "b", "other")), frame(0x20, 0, item(6, "a", "mine"))),
				new byte[0], // then the stream ends
		};
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// After the last, empty answer the loop ends and try-with-resources closes the
				// socket, which ends SocketIO's stream.
				for (byte[] answer : answers) {
					byte[] head = new byte[8];
					in.readFully(head);
					// The length in bytes 4 to 7 counts the header too, so 8 is taken off to read
					// just the body.
					in.readFully(new byte[ByteUtil.decodeIntegerFromHost(head, 4) - 8]);
					s.getOutputStream().write(answer);
				}
			} catch (Exception e) {
			}
		});
		t.start();

		SocketIO io = new SocketIO();
		io.setStrIP("127.0.0.1");
		io.setNPort(server.getLocalPort());
		io.setTimeout(5000);
		io.init();
		assertTrue("bytes before 0xFE are skipped", io.set("a", v, 1, 0));
		assertTrue("a reply with another opcode is skipped", io.set("a", v, 1, 0));
		assertTrue(io.get("a"));
		assertEquals("a reply with another key is skipped", 6, io.getItemID());
		assertEquals("mine", ByteUtil.decodeString(io.getData()));
		assertFalse("a stream that ends gives false", io.set("a", v, 1, 0));
		io.close();
		server.close();
	}
}
