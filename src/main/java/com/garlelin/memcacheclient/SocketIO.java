/*
 * Keeps one TCP connection to a key/value server that speaks a binary framed protocol, and turns
 * each call into one request packet and a wait for its matching reply. The setters store the
 * connection settings, init opens the socket and streams, and logon then authenticates with the
 * configured ID and name; each request method first checks that a socket exists. Each request is
 * built into a byte array that starts with an 8-byte header (header byte, version, opcode,
 * reserved byte, 4-byte total length). The array is written and flushed, and readResponse is then
 * called repeatedly until a reply with the same opcode arrives or no reply can be read. The
 * get-family calls leave their result in itemID and data, which callers read through getItemID and
 * getData before another request on the same instance replaces them. Most methods are synchronized
 * on the instance, so one thread's request and reply loop are not interleaved with another's on
 * the shared streams.
 */
package com.garlelin.memcacheclient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class SocketIO{
	private static Logger log = Logger.getLogger(SocketIO.class);
	//定义常量
	private static final int EXP_TIME = 0; //超时时间 不超时
	
	/**
	 * Login name and ID sent by logon and quit; both must be set before logon.
	 */
	private String strName;
	private int nID;
	/**
	 * Server address and port used by init; the setters only store them, so a change takes effect
	 * at the next init.
	 */
	private String strIP;
	private int nPort;
	/**
	 * Read timeout in milliseconds, applied with setSoTimeout in init and resetTimeout; under the
	 * Socket API, zero means reads wait indefinitely.
	 */
	private int timeout;
	/**
	 * Connect timeout in milliseconds passed to Socket.connect; zero waits indefinitely.
	 */
	private int connectTimeout;
	
	/**
	 * The socket and its two streams are replaced together by init and cleared together by close;
	 * the request methods test only sock for null.
	 */
	private Socket sock; //socket
	private DataInputStream in;
	private BufferedOutputStream out;
	private boolean logonFlag = false;//登录标识，true为正确登录，false为尚未登录或登录失败
	/**
	 * Item ID from the last accepted get-family reply, decoded from bytes 8 to 15; a failed or
	 * skipped reply leaves the earlier value here.
	 */
	private long itemID;
	/**
	 * Value bytes from the last accepted get-family reply; like itemID, it keeps its previous
	 * contents when a call returns false.
	 */
	private byte[] data;
	
	/**
	 * Opens a fresh connection, closing any existing socket first so that repeated calls, as from
	 * resetConnectAndLogon, do not leave the old one open; under the Socket API, closing the
	 * socket also closes its old streams.
	 */
	public synchronized void init() throws IOException {
		log.debug("初始化Socket!");
		if (sock != null) {
			sock.close();
		}
		sock = getSocket(strIP,nPort,connectTimeout);
		// setSoTimeout throws IllegalArgumentException for negative values, so a negative timeout
		// skips the call and reads keep the socket's default blocking behaviour.
		if (timeout >= 0) {
			sock.setSoTimeout(timeout);
		}
		in = new DataInputStream(sock.getInputStream());
		// Writes are buffered, so each request method must flush after writing its packet or the
		// bytes stay in the client.
		out = new BufferedOutputStream(sock.getOutputStream());
		log.debug("初始化Socket成功!");
	}
	
	/**
	 * 创建一个SOCKET连接
	 * @param host
	 * @param port
	 * @param connectTimeout
	 * @return
	 * @throws IOException
	 */
	private Socket getSocket(String host, int port, int connectTimeout) throws IOException {
		// Connects through a SocketChannel and returns its socket; when connectTimeout passes,
		// connect throws SocketTimeoutException.
		SocketChannel sock = SocketChannel.open();
		try {
			sock.socket().connect(new InetSocketAddress(host, port), connectTimeout);
		} catch (IOException e) {
			// The channel is closed on failure so that a failed connect does not leave it open,
			// and the original exception is rethrown unchanged.
			sock.close();
			throw e;
		}
		return sock.socket();
	}

	/**
	 * 关闭SOCKET连接
	 * @throws Exception
	 */
	public synchronized void close() throws Exception {
		// Closes the input stream, the output stream and the socket in that order, then clears all
		// three, so request methods fail their null check with an IOException until init runs
		// again; if one close throws, the later steps do not run.
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
		if (sock != null) {
			sock.close();
		}
		in = null;
		out = null;
		sock = null;
	}
	
	/**
	 * Prints each byte as a signed decimal followed by a space, then a newline, to standard
	 * output; for example {1, -2} prints "1 -2 ".
	 */
	public static void show(byte[] bs){
		for(int i=0;i<bs.length;i++){
			System.out.print(bs[i]);
			System.out.print(" ");
		}
		System.out.println();
	}
	
	/**
	 * 登录
	 * @throws Exception
	 */
	public synchronized void logon() throws Exception {
		// The outcome is kept in logonFlag rather than returned or thrown, so callers check
		// isLogonFlag after this call.
		log.debug("使用ID（"+nID+"）和名字（"+strName+"）登录Socket服务器!");
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strName);
		int nLen = bts.length;
		// Packet layout is the 8-byte header, a 4-byte ID, the encoded name and one terminating
		// byte; for example, a name that encodes to 5 bytes gives 12 + 5 + 1 = 18.
		int nDataLen = 12 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_LOGON; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		// The total length is written with encodeIntegerToHost, while payload integers use
		// encodeIntegerToNetwork; readResponse reads reply lengths back with
		// decodeIntegerFromHost.
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nID), 0, temp, nPos, 4); //验证ID
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strName), 0, temp, nPos, nLen); //名字
		nPos += nLen;

		// The new array is already zero-filled, so this write only makes the terminator explicit
		// at the last index.
		temp[nPos] = (byte) 0x00; //包结尾
		
		out.write(temp); //写入
		out.flush();
		
		byte[] response = null;
		// Replies with another opcode are skipped. If the stream ends first, logonFlag stays false.
		logonFlag = false;
		while ((response = readResponse()) != null) {
			// Every non-null reply from readResponse is at least 8 bytes long, so index 2 (opcode)
			// and index 3 (status) are always present.
			if (response[2] == Contants.CMD_LOGON && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				logonFlag = true;
				if(log.isDebugEnabled()){
					log.debug("登录验证成功！");
				}
				break;
			}else if(response[2] == Contants.CMD_LOGON && response[3] != Contants.STATUS_SUCCESS){
				//失败
				logonFlag = false;
				if(log.isDebugEnabled()){
					log.debug("登录验证失败！");
				}
				break;
			}
		}
	}
	
	/**
	 * 登出
	 * @throws Exception
	 */
	public synchronized void quit() throws Exception {
		// Sends a logout packet laid out like the logon packet and returns right after flushing,
		// without reading a reply and without changing logonFlag; a reply that arrives later stays
		// in the stream, and the next request's loop skips it when its opcode differs.
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strName);
		int nLen = bts.length;
		int nDataLen = 12 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_LOGOUT; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nID), 0, temp, nPos, 4); //验证ID
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strName), 0, temp, nPos, nLen); //名字
		nPos += nLen;

		temp[nPos] = (byte) 0x00; //包结尾
		
		out.write(temp); //写入
		out.flush();
	}
	
	/**
	 * 重置连接，并再次登陆
	 * @throws Exception
	 */
	public synchronized void resetConnectAndLogon() throws Exception{
		// Order matters: logon writes to the streams that init has just created, and if init
		// throws, logon is not attempted.
		init();
		logon();
	}
	
	public synchronized void resetTimeout() throws Exception{
		// Precondition: init must have run, since sock is used here without a null check; this
		// reapplies the configured read timeout to the current socket.
		sock.setSoTimeout(timeout);
	}
	
	/**
	 * Returns true only when an add reply with success status arrives; a failure status, or
	 * running out of readable replies, returns false.
	 */
	public synchronized boolean add(String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		// Layout is the 8-byte header, a 4-byte expiry, a 4-byte field taken from nDataLen, the
		// key, a terminator and then the value; for example, a 3-byte key and a 10-byte value give
		// 16 + 3 + 1 + 10 = 30.
		int nDataLen2 = 16 + nLen + 1 + pData.length;
		
		byte[] temp = new byte[nDataLen2];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_ADD; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen2), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nExptime), 0, temp, nPos, 4); //超时时间
		nPos += 4;
		
		// The nDataLen argument is only written into this field; the number of value bytes copied
		// comes from pData.length.
		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nDataLen), 0, temp, nPos, 4); //标识
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		System.arraycopy(pData, 0, temp, nPos, pData.length); //value
		nPos += pData.length;

		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		// Replies with another opcode are skipped, and if readResponse returns null before a
		// matching one arrives, rtnFlag stays false.
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_ADD && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_ADD && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Uses the same packet layout and reply handling as add, with the replace opcode.
	 */
	public synchronized boolean replace(String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen2 = 16 + nLen + 1 + pData.length;
		
		byte[] temp = new byte[nDataLen2];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_REPLACE; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen2), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nExptime), 0, temp, nPos, 4); //超时时间
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nDataLen), 0, temp, nPos, 4); //标识
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		System.arraycopy(pData, 0, temp, nPos, pData.length); //value
		nPos += pData.length;

		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_REPLACE && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_REPLACE && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Uses the same packet layout and reply handling as add, with the set opcode; the debug line
	 * decodes the whole value with decodeString, and it does so before the connection check.
	 */
	public synchronized boolean set(String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		if(log.isDebugEnabled()){
			log.debug("执行Set操作，Key为:"+strKey+",Value为："+ByteUtil.decodeString(pData));
		}
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen2 = 16 + nLen + 1 + pData.length;
		
		byte[] temp = new byte[nDataLen2];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_SET; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen2), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nExptime), 0, temp, nPos, 4); //超时时间
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nDataLen), 0, temp, nPos, 4); //标识
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		System.arraycopy(pData, 0, temp, nPos, pData.length); //value
		nPos += pData.length;

		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_SET && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				if(log.isDebugEnabled()){
					log.debug("执行Set操作成功！");
				}
				break;
			}else if(response[2] == Contants.CMD_SET && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				if(log.isDebugEnabled()){
					// The status byte is logged as a signed value.
					log.debug("执行Set操作失败！失败代码为："+response[3]);
				}
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Uses the same packet layout and reply handling as set, with the append-item opcode.
	 */
	public synchronized boolean appendItem(String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		if(log.isDebugEnabled()){
			log.debug("执行AppendItem操作，Key为:"+strKey+",Value为："+ByteUtil.decodeString(pData));
		}
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen2 = 16 + nLen + 1 + pData.length;
		
		byte[] temp = new byte[nDataLen2];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_APPENDITEM; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen2), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nExptime), 0, temp, nPos, 4); //超时时间
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeIntegerToNetwork(nDataLen), 0, temp, nPos, 4); //标识
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		System.arraycopy(pData, 0, temp, nPos, pData.length); //value
		nPos += pData.length;

		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_APPENDITEM && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				if(log.isDebugEnabled()){
					log.debug("执行AppendItem操作成功！");
				}
				break;
			}else if(response[2] == Contants.CMD_APPENDITEM && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				// On failure, the bytes after the 8-byte header are decoded as GBK text for the
				// log; this string is built even when debug logging is off, and an 8-byte reply
				// yields an empty message.
				String msg = new String(response,8,response.length - 8,"GBK");
				log.debug("执行AppendItem操作失败！失败代码为："+response[3]+","+msg);
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Packet is the header, a 4-byte field set to zero, the key and a terminator; for example, a
	 * 3-byte key gives 12 + 3 + 1 = 16 bytes.
	 */
	public synchronized boolean delete(String strKey)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 12 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_DELETE; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;

		System.arraycopy(ByteUtil.encodeIntegerToNetwork(0), 0, temp, nPos, 4); //不使用
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_DELETE && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_DELETE && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Sends only the 8-byte header, with the flush-all opcode and a length of 8, then waits for a
	 * flush-all reply.
	 */
	public synchronized boolean flushAll()throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		int nDataLen = 8;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_FLUSHALL; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_FLUSHALL && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_FLUSHALL && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * On success, stores the reply's item ID and value in itemID and data for getItemID and
	 * getData.
	 */
	public synchronized boolean get(String strKey)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		// Packet is the header, the key and a terminator; for example, a 3-byte key gives 8 + 3 +
		// 1 = 12.
		int nDataLen = 8 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GET; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GET && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				// A success reply that carries a different key is skipped, so only a reply echoing
				// this key is accepted.
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_GET && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Same request shape, reply checks and offsets as get, with the get-and-delete opcode; on
	 * success itemID and data are replaced.
	 */
	public synchronized boolean getAndDelete(String strKey)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 8 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GETANDDELETE; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GETANDDELETE && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_GETANDDELETE && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Like get, but the request carries an 8-byte minimum item ID after the header, so the packet
	 * is 16 + key length + 1 bytes; the reply is checked and parsed exactly as in get.
	 */
	public synchronized boolean getItem(String strKey,long nMinItemID)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 16 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GETITEM; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeLongToNetwork(nMinItemID), 0, temp, nPos, 8); //最小物品ID
		nPos += 8;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GETITEM && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_GETITEM && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Same packet layout as getItem, with its own opcode; the reply parsing and the update of
	 * itemID and data match get.
	 */
	public synchronized boolean getItemAndDelete(String strKey,long nMinItemID)throws Exception{
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 16 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GETITEMANDDELETE; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeLongToNetwork(nMinItemID), 0, temp, nPos, 8); //最小物品ID
		nPos += 8;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GETITEMANDDELETE && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				
				rtnFlag = true;
				break;
			}else if(response[2] == Contants.CMD_GETITEMANDDELETE && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Same layout and parsing as getItem, with the get-item-all opcode, plus debug logs of the
	 * key, the minimum ID, and then either the decoded value or the failure status.
	 */
	public synchronized boolean getItemAll(String strKey,long nMinItemID)throws Exception{
		if(log.isDebugEnabled()){
			log.debug("执行GetItemAll操作，Key为:"+strKey+",MinItemID为："+nMinItemID);
		}
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 16 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GETITEMALL; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeLongToNetwork(nMinItemID), 0, temp, nPos, 8); //最小物品ID
		nPos += 8;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GETITEMALL && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				rtnFlag = true;
				if(log.isDebugEnabled()){
					log.debug("执行GetItemAll操作成功！返回的Value为："+ByteUtil.decodeString(data));
				}
				break;
			}else if(response[2] == Contants.CMD_GETITEMALL && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				if(log.isDebugEnabled()){
					log.debug("执行GetItemAll操作失败！失败代码为："+response[3]);
				}
				break;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Same as getItemAll, with the get-item-all-and-delete opcode and matching debug messages.
	 */
	public synchronized boolean getItemAllAndDelete(String strKey,long nMinItemID)throws Exception{
		if(log.isDebugEnabled()){
			log.debug("执行GetItemAllAndDelete操作，Key为:"+strKey+",MinItemID为："+nMinItemID);
		}
		if (sock == null || !sock.isConnected()) {
			throw new IOException("++++ attempting to write to closed socket");//连接断开
		}
		
		byte[] bts = ByteUtil.encode(strKey);
		int nLen = bts.length;
		int nDataLen = 16 + nLen + 1;
		
		byte[] temp = new byte[nDataLen];
		int nPos = 0;
		temp[nPos++] = Contants.PACK_HEADER_CHAR; //包头
		temp[nPos++] = Contants.VERSION_CHAR; //版本号
		temp[nPos++] = Contants.CMD_GETITEMALLANDDELETE; //操作码
		temp[nPos++] = (byte) 0x00; //预留
		System.arraycopy(ByteUtil.encodeIntegerToHost(nDataLen), 0, temp, nPos, 4); //包长度
		nPos += 4;
		
		System.arraycopy(ByteUtil.encodeLongToNetwork(nMinItemID), 0, temp, nPos, 8); //最小物品ID
		nPos += 8;
		
		System.arraycopy(ByteUtil.encode(strKey), 0, temp, nPos, nLen); //Key 
		nPos += nLen;

		temp[nPos++] = Contants.STRING_END_CHAR; //空字符
		
		out.write(temp); //写入
		out.flush();
		
		boolean rtnFlag = false;
		byte[] response = null;
		while ((response = readResponse()) != null) {
			if (response[2] == Contants.CMD_GETITEMALLANDDELETE && response[3] == Contants.STATUS_SUCCESS) {
				//成功
				if (response.length < 16 + nLen + 1 + 4) {
					continue;
				}
				byte[] keyBytes = new byte[nLen];
				System.arraycopy(response, 16, keyBytes, 0, nLen);
				if(!ByteUtil.decodeString(keyBytes).equals(strKey)){
					continue;
				}
				itemID = ByteUtil.decodeLongFromNetwork(response, 8);
				//Value
				nPos = 16+nLen+1+4;
				data = new byte[response.length - nPos];
				System.arraycopy(response, nPos, data, 0, response.length - nPos);
				
				
				rtnFlag = true;
				if(log.isDebugEnabled()){
					log.debug("执行GetItemAllAndDelete操作成功！返回的Value为："+ByteUtil.decodeString(data));
				}
				break;
			}else if(response[2] == Contants.CMD_GETITEMALLANDDELETE && response[3] != Contants.STATUS_SUCCESS){
				//失败
				rtnFlag = false;
				if(log.isDebugEnabled()){
					log.debug("执行GetItemAllAndDelete操作失败！失败代码为："+response[3]);
				}
				break;
			}
		}
		return rtnFlag;
	}

	/**
	 * 从流中读n个字节
	 * @param temp 字节数组
	 * @param off 开始偏移量
	 * @param dataLen 需要读取的长度
	 * @return 是否读满需要的长度
	 * @throws IOException
	 */
	private boolean readBytes(byte[] temp, int off, int dataLen) throws IOException {
		// Loops because a single read may return fewer bytes than asked; returns false if the
		// stream ends before dataLen bytes arrive, and a read timeout propagates as
		// SocketTimeoutException.
		int ch = 0;
		int rlen = dataLen;
		while ((ch = in.read(temp, off, rlen)) != -1) {
			off += ch;
			rlen -= ch;
			if (rlen <= 0) {
				break;
			}
		}
		// Each read asks for at most rlen bytes, so rlen ends at exactly zero when the buffer is
		// filled.
		if (rlen == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns one whole reply frame, header included, or null when the stream ends or the frame is
	 * malformed; any non-null result is at least 8 bytes long.
	 */
	private byte[] readResponse() throws IOException {
		int ch = 0;
		byte[] header = new byte[8];
		boolean endFlag = false;
		
		ch = in.read();
		// in.read returns an unsigned value from 0 to 255, or -1, so bytes are discarded until one
		// equals 0xfe; reaching the end of the stream here returns null.
		while(ch != 0xfe){
			if(ch == -1){
				endFlag = true;
				break;
			}else{
				ch = in.read();
			}
		}
		
		if(endFlag){
			return null;
		}
		
		// The consumed start byte is stored as Contants.PACK_HEADER_CHAR, and the remaining 7
		// header bytes are read in after it.
		header[0] = Contants.PACK_HEADER_CHAR;
		
		//读剩余七个字节
		if (!readBytes(header, 1, 7)) {
			log.warn("读取包头7个字节错误！");
			return null;
		}
		
		int nDataLen = ByteUtil.decodeIntegerFromHost(header, 4); //总包长度
		// The length counts the whole frame, including the 8 header bytes, so a value below 8 is
		// rejected; exactly 8 gives a header-only reply.
		if (nDataLen - 8 < 0) {
			log.warn("数据包长度值错误！");
			return null;
		}
		int rlen = nDataLen - 8;
		// Buffers start at no more than 8192 bytes and grow only as bytes arrive, so a large
		// length field does not allocate its full size up front; for example, a length of 20000
		// needs at least three reads to collect 19992 body bytes.
		ByteArrayOutputStream ret = new ByteArrayOutputStream(Math.min(nDataLen, 8192));
		ret.write(header, 0, 8);
		byte[] chunk = new byte[Math.min(rlen, 8192)];
		while (rlen > 0) {
			int n = in.read(chunk, 0, Math.min(rlen, chunk.length));
			if (n == -1) {
				break;
			}
			ret.write(chunk, 0, n);
			rlen -= n;
		}
		// A body cut short by the end of the stream returns null, which also ends the caller's
		// reply loop.
		if (rlen == 0) {
			return ret.toByteArray();
		} else {
			log.warn("读取报数据部分失败");
		}
		return null;
	}
	
	/**
	 * The setters only store values; init and logon read them, so they must be set before those
	 * calls to take effect.
	 */
	public synchronized void setStrName(String strName) {
		this.strName = strName;
	}

	public synchronized void setNID(int nID) {
		this.nID = nID;
	}

	public synchronized void setStrIP(String strIP) {
		this.strIP = strIP;
	}

	public synchronized void setNPort(int nPort) {
		this.nPort = nPort;
	}

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public synchronized void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Not synchronized, unlike the other getters; false before any logon and after a failed one.
	 */
	public boolean isLogonFlag() {
		return logonFlag;
	}
	
	/**
	 * Set by the last successful get-family call; 0 before any such call.
	 */
	public synchronized long getItemID() {
		return itemID;
	}

	/**
	 * Returns the internal array itself, null before any successful get-family call, so caller
	 * changes to it show in later getData results until the next successful call replaces it.
	 */
	public synchronized byte[] getData() {
		return data;
	}
}
