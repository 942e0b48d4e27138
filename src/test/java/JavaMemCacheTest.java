/*
 * Drives the static JavaMemCache calls against a CacheServer started once for the class on a free
 * loopback port. Each test builds its own handle through client and loggedOn (the setters, then
 * init, then logon) and checks return values and the bytes getData gives after reads. The server's
 * store is shared by every connection, so tests use separate keys and read item IDs back instead
 * of assuming them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlelin.memcacheclient.ByteUtil;
import com.garlelin.memcacheclient.JavaMemCache;
import com.garlelin.memcacheclient.SocketIO;

/**
 * The static JavaMemCache calls as a caller makes them, against stubs/CacheServer.java on a free
 * loopback port. In the default package because the stub server is.
 */
public class JavaMemCacheTest {
	private static ServerSocket server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		// The daemon flag lets the JVM exit while serve is blocked in accept; closing the socket
		// in stopServer makes accept fail and ends the loop.
		Thread t = new Thread(() -> new CacheServer().serve(server));
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	private static long client(String name, int toPort) throws Exception {
		long client = JavaMemCache.createClient();
		assertTrue(JavaMemCache.setIDAndName(client, name, 7));
		assertTrue(JavaMemCache.setRemoteIPAndPort(client, "127.0.0.1", toPort));
		assertTrue(JavaMemCache.setTimeOut(client, 2000, 5000));
		return client;
	}

	private static long loggedOn() throws Exception {
		long client = client("tester", port);
		assertTrue(JavaMemCache.init(client));
		assertTrue(JavaMemCache.logon(client));
		return client;
	}

	private static byte[] gbk(String s) throws Exception {
		return ByteUtil.encode(s);
	}

	private static String data(long client) throws Exception {
		return ByteUtil.decodeString(JavaMemCache.getData(client));
	}

	@Test
	public void connect() throws Exception {
		assertTrue(JavaMemCache.init(client("tester", port)));
		// Opening and closing a socket leaves a port with nothing listening, so init there must
		// fail.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertFalse(JavaMemCache.init(client("tester", closed.getLocalPort())));
		// An unknown handle such as -1 makes the setters and init return false.
		assertFalse(JavaMemCache.setIDAndName(-1, "tester", 7));
		assertFalse(JavaMemCache.setRemoteIPAndPort(-1, "127.0.0.1", port));
		assertFalse(JavaMemCache.setTimeOut(-1, 1, 1));
		assertFalse(JavaMemCache.init(-1));
		Set<Long> handles = new HashSet<Long>();
		for (int i = 0; i < 100; i++) {
			handles.add(JavaMemCache.createClient());
		}
		assertEquals("each client gets its own handle", 100, handles.size());
	}

	@Test
	public void logon() throws Exception {
		loggedOn();
		// An empty name still connects, but the server refuses logon for it, so only init
		// succeeds.
		long noName = client("", port);
		assertTrue(JavaMemCache.init(noName));
		assertFalse(JavaMemCache.logon(noName));
	}

	@Test
	public void quit() throws Exception {
		long client = loggedOn();
		assertTrue(JavaMemCache.quit(client));
		// After quit the connection no longer counts as logged on, so set returns false.
		assertFalse(JavaMemCache.set(client, "quit", gbk("v"), 1, 0));
	}

	@Test
	public void setAddReplace() throws Exception {
		long client = loggedOn();
		// 4 is the byte length of the value: each of its two characters takes two bytes in GBK.
		assertTrue(JavaMemCache.set(client, "键", gbk("值一"), 4, 0));
		// add refuses a key that already holds a value; replace refuses one that holds none.
		assertFalse(JavaMemCache.add(client, "键", gbk("x"), 1, 0));
		assertTrue(JavaMemCache.add(client, "added", gbk("a"), 1, 0));
		assertTrue(JavaMemCache.replace(client, "键", gbk("值二"), 4, 0));
		assertFalse(JavaMemCache.replace(client, "missing", gbk("x"), 1, 0));
		assertTrue(JavaMemCache.get(client, "键"));
		assertEquals("值二", data(client));
		assertFalse(JavaMemCache.get(client, "missing"));
	}

	@Test
	public void appendItemAndReadByMinimumID() throws Exception {
		long client = loggedOn();
		assertTrue(JavaMemCache.appendItem(client, "items", gbk("一"), 0, 0));
		assertTrue(JavaMemCache.appendItem(client, "items", gbk("二"), 0, 0));
		// Item IDs come from a counter shared by all keys and connections, so the first ID is read
		// back with minimum 0 rather than assumed.
		assertTrue(JavaMemCache.getItem(client, "items", 0));
		long first = JavaMemCache.getItemID(client);
		assertEquals("一", data(client));
		// A minimum of first + 1 skips the first item and lands on the second, which the second
		// append received as first + 1.
		assertTrue(JavaMemCache.getItem(client, "items", first + 1));
		assertEquals(first + 1, JavaMemCache.getItemID(client));
		assertEquals("二", data(client));
		// getItemAll joins the values of every item from the minimum on and leaves getItemID at
		// the last one's ID.
		assertTrue(JavaMemCache.getItemAll(client, "items", first));
		assertEquals("一二", data(client));
		assertEquals(first + 1, JavaMemCache.getItemID(client));
		assertFalse(JavaMemCache.getItemAll(client, "items", first + 2));
	}

	@Test
	public void readsAndDelete() throws Exception {
		long client = loggedOn();
		JavaMemCache.set(client, "gad", gbk("v"), 1, 0);
		assertTrue(JavaMemCache.getAndDelete(client, "gad"));
		assertArrayEquals(gbk("v"), JavaMemCache.getData(client));
		assertFalse(JavaMemCache.get(client, "gad"));

		JavaMemCache.appendItem(client, "gid", gbk("a"), 0, 0);
		JavaMemCache.appendItem(client, "gid", gbk("b"), 0, 0);
		// getItemAndDelete takes only the first item, so a plain get then finds just "b".
		assertTrue(JavaMemCache.getItemAndDelete(client, "gid", 0));
		assertEquals("a", data(client));
		assertTrue(JavaMemCache.get(client, "gid"));
		assertEquals("b", data(client));

		JavaMemCache.appendItem(client, "gid", gbk("c"), 0, 0);
		// Reading all items from minimum 0 and deleting them empties the key, so the next
		// getItemAll fails.
		assertTrue(JavaMemCache.getItemAllAndDelete(client, "gid", 0));
		assertEquals("bc", data(client));
		assertFalse(JavaMemCache.getItemAll(client, "gid", 0));
	}

	@Test
	public void delete() throws Exception {
		long client = loggedOn();
		JavaMemCache.set(client, "del", gbk("v"), 1, 0);
		assertTrue(JavaMemCache.delete(client, "del"));
		assertFalse(JavaMemCache.get(client, "del"));
		assertFalse(JavaMemCache.delete(client, "del"));
	}

	@Test
	public void flushAll() throws Exception {
		long client = loggedOn();
		JavaMemCache.set(client, "f1", gbk("v"), 1, 0);
		JavaMemCache.appendItem(client, "f2", gbk("v"), 1, 0);
		// flushAll clears items and plain values alike, and for every connection, since the store
		// is shared.
		assertTrue(JavaMemCache.flushAll(client));
		assertFalse(JavaMemCache.get(client, "f1"));
		assertFalse(JavaMemCache.getItemAll(client, "f2", 0));
	}

	@Test
	public void dataCallsNeedLogonAndAKnownHandle() throws Exception {
		long client = client("tester", port);
		assertTrue(JavaMemCache.init(client));
		// init alone connects but does not log on, so data calls return false.
		assertFalse(JavaMemCache.set(client, "k", gbk("v"), 1, 0));
		try {
			// An unknown handle makes data calls throw instead of returning false, unlike the
			// setters in connect.
			JavaMemCache.get(-1, "k");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void destroyClientAndDestroy() throws Exception {
		long client = loggedOn();
		assertTrue(JavaMemCache.destroyClient(client));
		// After destroyClient the handle is unknown, so init returns false and set throws.
		assertFalse("a destroyed handle is gone", JavaMemCache.init(client));
		try {
			JavaMemCache.set(client, "k", gbk("v"), 1, 0);
			fail();
		} catch (Exception expected) {
		}
		loggedOn();
		assertTrue(JavaMemCache.destroy());

		Thread creator = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				JavaMemCache.createClient();
			}
		});
		creator.start();
		// Calls destroy over and over while another thread keeps creating handles; each call must
		// still return true.
		while (creator.isAlive()) {
			assertTrue("destroy while clients are created", JavaMemCache.destroy());
		}
	}

	@Test
	public void socketIOResetConnectAndLogon() throws Exception {
		// Uses SocketIO directly. init connects to a plain socket that never logs on. The port is
		// then moved to CacheServer, and resetConnectAndLogon must drop the old socket, reconnect
		// and log on.
		SocketIO io = new SocketIO();
		io.setStrName("direct");
		io.setStrIP("127.0.0.1");
		io.setTimeout(5000);
		ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		io.setNPort(plain.getLocalPort());
		io.init();
		Socket old = plain.accept();
		old.setSoTimeout(5000);
		io.setNPort(port);
		io.resetConnectAndLogon();
		// read returns -1 once the peer has closed its end.
		assertEquals("the old connection is closed", -1, old.getInputStream().read());
		plain.close();
		assertTrue(io.isLogonFlag());
		assertTrue(io.set("direct", gbk("v"), 1, 0));
		io.close();
	}
}
