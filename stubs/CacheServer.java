/*
 * Stand-in cache server for trying and testing the client: not the real cache server, only a small
 * working replacement written from the frames that SocketIO sends and reads.
 * Run alone with: java stubs/CacheServer.java [port]   (default 11211, listens on 127.0.0.1)
 *
 * Frames, both ways: 0xFE, version 0x10, opcode, reserved byte (request) or status (reply), then the
 * total length, header included, as 4 bytes little-endian, then the body. Other integers are
 * big-endian; keys and names are GBK text ended by one 0 byte.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheServer {
	private static final Charset GBK = Charset.forName("GBK");
	private static final byte SUCCESS = 0x00, FAIL = 0x01, UNKNOWN_CMD = 0x02, NOT_STORED = 0x05,
			NOT_FOUND = 0x06, NOT_LOGON = 0x07;

	private static class Item {
		long id;
		final int flag;
		final byte[] value;
		final long expiresAt;

		Item(int flag, byte[] value, int exptime) {
			this.flag = flag;
			this.value = value;
			this.expiresAt = exptime == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + exptime * 1000L;
		}
	}

	//所有连接共用的存储
	private final Map<String, List<Item>> store = new HashMap<String, List<Item>>();
	private long serial = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 11211;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("CacheServer listening on 127.0.0.1:" + server.getLocalPort());
		new CacheServer().serve(server);
	}

	/**
	 * Accepts connections, a thread each, until the server socket is closed.
	 */
	public void serve(ServerSocket server) {
		try {
			while (true) {
				final Socket sock = server.accept();
				Thread t = new Thread(() -> handle(sock));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			//服务器套接字已关闭
		}
	}

	private void handle(Socket sock) {
		boolean logon = false;
		try (Socket s = sock) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (true) {
				byte[] head = new byte[8];
				in.readFully(head);
				int len = ByteBuffer.wrap(head, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				if (head[0] != (byte) 0xFE || len < 8) {
					return;
				}
				byte[] bytes = new byte[len - 8];
				in.readFully(bytes);
				ByteBuffer body = ByteBuffer.wrap(bytes);
				byte op = head[2];
				if (op == 0x01 || op == 0x02) {
					body.getInt(); //ID
					logon = op == 0x01 && !cString(body).isEmpty();
					if (op == 0x01) {
						reply(out, op, logon ? SUCCESS : FAIL, null);
					}
				} else if (!logon) {
					reply(out, op, NOT_LOGON, null);
				} else if (op >= 0x10 && op <= 0x13) {
					int exptime = body.getInt();
					int flag = body.getInt();
					String key = cString(body);
					byte[] value = Arrays.copyOfRange(bytes, body.position(), bytes.length);
					reply(out, op, store(op, key, new Item(flag, value, exptime)), null);
				} else if (op >= 0x20 && op <= 0x25) {
					long minItemID = op == 0x20 || op == 0x23 ? 0 : body.getLong();
					String key = cString(body);
					byte[] found = read(op, key, minItemID);
					reply(out, op, found == null ? NOT_FOUND : SUCCESS, found);
				} else if (op == 0x30) {
					body.getInt(); //不使用
					reply(out, op, delete(cString(body)) ? SUCCESS : NOT_FOUND, null);
				} else if (op == (byte) 0xAA) {
					synchronized (this) {
						store.clear();
					}
					reply(out, op, SUCCESS, null);
				} else {
					reply(out, op, UNKNOWN_CMD, null);
				}
			}
		} catch (Exception e) {
			//连接断开或请求格式错误：关闭连接
		}
	}

	private static String cString(ByteBuffer body) {
		int start = body.position();
		while (body.get() != 0) {
		}
		return new String(body.array(), start, body.position() - start - 1, GBK);
	}

	private static void reply(OutputStream out, byte op, byte status, byte[] body) throws IOException {
		int len = 8 + (body == null ? 0 : body.length);
		ByteBuffer frame = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 0xFE).put((byte) 0x10).put(op).put(status).putInt(len);
		if (body != null) {
			frame.put(body);
		}
		out.write(frame.array());
		out.flush();
	}

	/**
	 * The key's items that have not expired; the expired ones are dropped.
	 */
	private List<Item> live(String key) {
		List<Item> items = store.computeIfAbsent(key, k -> new ArrayList<Item>());
		long now = System.currentTimeMillis();
		items.removeIf(item -> item.expiresAt <= now);
		return items;
	}

	private synchronized byte store(byte op, String key, Item item) {
		List<Item> items = live(key);
		if ((op == 0x11 && !items.isEmpty()) || (op == 0x12 && items.isEmpty())) {
			return NOT_STORED;
		}
		if (op != 0x13) {
			items.clear();
		}
		item.id = ++serial;
		items.add(item);
		return SUCCESS;
	}

	/**
	 * get/getAndDelete take every item, getItem/getItemAndDelete the first with an ID of at least
	 * minItemID, getItemAll/getItemAllAndDelete all of those. The reply body holds the last item's
	 * ID, the key, 0, the last item's flag and the values joined in order; null when none is found.
	 */
	private synchronized byte[] read(byte op, String key, long minItemID) throws IOException {
		List<Item> items = live(key);
		List<Item> found = new ArrayList<Item>();
		for (Item item : items) {
			if (item.id >= minItemID) {
				found.add(item);
				if (op == 0x21 || op == 0x22) {
					break;
				}
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		if (op == 0x22 || op == 0x23 || op == 0x25) {
			items.removeAll(found);
		}
		Item last = found.get(found.size() - 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeLong(last.id);
		body.write(key.getBytes(GBK));
		body.writeByte(0);
		body.writeInt(last.flag);
		for (Item item : found) {
			body.write(item.value);
		}
		return bytes.toByteArray();
	}

	private synchronized boolean delete(String key) {
		boolean had = !live(key).isEmpty();
		store.remove(key);
		return had;
	}
}
