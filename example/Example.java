/*
 * Runs one client through its whole life against a cache server given as host and port. It
 * configures the handle, inits and logs on, then stores and reads a plain value. It then appends
 * two items under one key and reads them back in one call, and finally quits and frees the handle.
 * Every call takes the handle from createClient, and read results come afterwards from getData and
 * getItemID.
 */
import com.garlelin.memcacheclient.ByteUtil;
import com.garlelin.memcacheclient.JavaMemCache;

/**
 * README的例子：连接缓存服务器，存取数据和项。
 * 参数：[主机] [端口]，默认 127.0.0.1 11211
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 11211;

		long client = JavaMemCache.createClient();
		JavaMemCache.setIDAndName(client, "example", 1);
		JavaMemCache.setRemoteIPAndPort(client, host, port);
		JavaMemCache.setTimeOut(client, 3000, 3000);
		// logon runs only when init succeeded, because || stops at the first true operand.
		if (!JavaMemCache.init(client) || !JavaMemCache.logon(client)) {
			System.out.println("init/logon failed: " + host + ":" + port);
			return;
		}

		byte[] value = ByteUtil.encode("你好，缓存");
		System.out.println("set: " + JavaMemCache.set(client, "greeting", value, value.length, 0));
		System.out.println("get: " + JavaMemCache.get(client, "greeting") + " -> "
				+ ByteUtil.decodeString(JavaMemCache.getData(client)));

		JavaMemCache.delete(client, "list"); //清掉上次运行留下的项
		System.out.println("appendItem: " + JavaMemCache.appendItem(client, "list", ByteUtil.encode("第一项;"), 0, 0)
				+ ", " + JavaMemCache.appendItem(client, "list", ByteUtil.encode("第二项;"), 0, 0));
		// A minimum ID of 0 reads the key's first item; getItemID then gives that item's ID as the
		// starting point for getItemAll.
		JavaMemCache.getItem(client, "list", 0);
		long firstItemID = JavaMemCache.getItemID(client);
		System.out.println("getItemAll from " + firstItemID + ": " + JavaMemCache.getItemAll(client, "list", firstItemID)
				+ " -> " + ByteUtil.decodeString(JavaMemCache.getData(client))
				+ " (last item " + JavaMemCache.getItemID(client) + ")");

		System.out.println("quit: " + JavaMemCache.quit(client));
		System.out.println("destroyClient: " + JavaMemCache.destroyClient(client));
	}
}
