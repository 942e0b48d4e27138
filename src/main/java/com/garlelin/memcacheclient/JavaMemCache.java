/*
 * Keeps a process-wide registry of client connections, each a SocketIO stored in a concurrent map
 * under a numeric handle, and exposes each operation as a static method taking that handle. A
 * caller creates a handle, sets name and ID, remote address and timeouts on it, then calls init
 * and logon. Data commands forward to the SocketIO but return false when its logon flag is not
 * set. The boolean get commands return no bytes themselves; getData and getItemID read back what
 * the handle's SocketIO holds.
 */
package com.garlelin.memcacheclient;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 
 * <b>类名称：JavaMemCache.java<br/> 
 * 类描述：  API<br/>
 */
public class JavaMemCache {
	/**
	 * Logs under the SocketIO class name, so this class's messages appear in that logger's
	 * category.
	 */
	private static Logger log = Logger.getLogger(SocketIO.class.getName());
	
	/**
	 * Keys are always Long, boxed from the long handles in createClient, and every lookup boxes a
	 * long too, so lookups match; destroy relies on this when it casts each key to Long.
	 */
	private static Map<Object,SocketIO> pool = new ConcurrentHashMap<Object,SocketIO>();
	/**
	 * Read and written only inside synchronized createClient, which keeps handles strictly
	 * increasing across threads.
	 */
	private static long lastClientID = 0;
	
	/**
	 * 新建客户端，分配相应的SocketIO对象，使用nClientID作为句柄属性的key
	 * @return nClientID
	 */
	public static synchronized long createClient(){
		// The ID is the current time in milliseconds, raised past the last ID so that no two
		// clients share one.
		long clientID = Math.max(new Date().getTime(), lastClientID + 1);
		// Example: two calls in the same millisecond 1000 get 1000 and 1001, and a third at 1000
		// gets 1002.
		lastClientID = clientID;
		SocketIO socketIO = new SocketIO();
		pool.put(clientID, socketIO);
		return clientID;
	}
	
	/**
	 * The configuration setters return false for an unknown handle instead of throwing, unlike the
	 * data commands below.
	 */
	public static boolean setIDAndName(long nClientID,String strName,int nID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		socketIO.setStrName(strName);
		socketIO.setNID(nID);
		return true;
	}
	
	public static boolean setRemoteIPAndPort(long nClientID,String strIP,int nPort){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		socketIO.setStrIP(strIP);
		socketIO.setNPort(nPort);
		return true;
	}
	
	public static boolean setTimeOut(long nClientID,int connectTimeout,int timeout){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		socketIO.setConnectTimeout(connectTimeout);
		socketIO.setTimeout(timeout);
		return true;
	}
	
	/**
	 * Any exception from SocketIO.init is logged and turned into false; the cause appears only in
	 * the printed stack trace.
	 */
	public static boolean init(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		try {
			socketIO.init();
		} catch (Exception e) {
			log.error("初始化Socket失败!");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Success is judged by the logon flag the SocketIO holds after the call; an exception also
	 * yields false.
	 */
	public static boolean logon(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		try {
			socketIO.logon();
			return socketIO.isLogonFlag();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The handle leaves the pool only when close succeeds; if close throws, the entry stays and
	 * false is returned, so the same handle can be retried.
	 */
	public static boolean destroyClient(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		try {
			socketIO.close();
			pool.remove(nClientID);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true on an empty pool; iterating the ConcurrentHashMap key set does not throw on
	 * concurrent changes, so handles added or removed meanwhile may or may not be visited.
	 */
	public static boolean destroy(){
		Iterator<Object> iter = pool.keySet().iterator();
		SocketIO socketIO = null;
		long nClientID = 0;
		boolean rtnFlag = true; 
		while(iter.hasNext()){
			nClientID = (Long)iter.next();
			socketIO = pool.get(nClientID);
			try {
				socketIO.close();
			} catch (Exception e) {
				e.printStackTrace();
				rtnFlag = false;
				// A failing close does not stop the loop; false is returned. Entries stay in the pool.
			}
		}
		return rtnFlag;
	}
	
	/**
	 * Unlike destroyClient, quit leaves the handle in the pool.
	 */
	public static boolean quit(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return false;
		}
		try {
			socketIO.quit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Data commands throw for an unknown handle, naming it in the message, but return false when
	 * not logged on; otherwise the SocketIO result or its exception passes straight through, with
	 * nDataLen and nExptime forwarded unchanged.
	 */
	public static boolean add(long nClientID,String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.add(strKey, pData, nDataLen, nExptime);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean replace(long nClientID,String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.replace(strKey, pData, nDataLen, nExptime);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean set(long nClientID,String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.set(strKey, pData, nDataLen, nExptime);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean appendItem(long nClientID,String strKey,byte[] pData,int nDataLen,int nExptime)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.appendItem(strKey, pData, nDataLen, nExptime);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean delete(long nClientID,String strKey)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.delete(strKey);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean flushAll(long nClientID)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.flushAll();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean get(long nClientID,String strKey)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.get(strKey);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean getAndDelete(long nClientID,String strKey)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.getAndDelete(strKey);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * nMinItemID is forwarded unchanged; the item commands differ only in which SocketIO method
	 * they call.
	 */
	public static boolean getItem(long nClientID,String strKey,long nMinItemID)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.getItem(strKey, nMinItemID);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean getItemAndDelete(long nClientID,String strKey,long nMinItemID)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.getItemAndDelete(strKey, nMinItemID);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean getItemAll(long nClientID,String strKey,long nMinItemID)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.getItemAll(strKey, nMinItemID);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean getItemAllAndDelete(long nClientID,String strKey,long nMinItemID)throws Exception{
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			throw new Exception("无效的句柄nClientID："+nClientID);
		}
		try {
			if(!socketIO.isLogonFlag()){
				return false;
			}
			return socketIO.getItemAllAndDelete(strKey, nMinItemID);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns null for an unknown handle; unlike the commands above it skips the logon check.
	 */
	public static byte[] getData(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return null;
		}
		return socketIO.getData();
	}
	
	/**
	 * Returns 0 for an unknown handle, also without a logon check.
	 */
	public static long getItemID(long nClientID){
		SocketIO socketIO = pool.get(nClientID);
		if(socketIO==null){
			return 0;
		}
		return socketIO.getItemID();
	}
}
