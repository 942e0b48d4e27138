/*
 * Converts between byte arrays and uppercase hexadecimal text with two digits per byte, in both
 * directions.
 */
package com.garlelin.memcacheclient;

/**
 * 
 * <b>类名称：HexUtil.java<br/> 
 * 类描述：  <br/>
 *            16进制表现形式的工具类
 */
public class HexUtil {
	
	public static String toString(byte[] buf){
		if(buf == null)
			return null;
		final StringBuilder sb = new StringBuilder();
		for(final byte b : buf)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
	public static String toString(byte[] buf,int pos, int length){
		if(buf == null)
			return null;
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i< length; i++){
			int t =buf[pos + i] & 0xFF;
			sb.append(String.format("%02X", t));
		}
		return sb.toString();
	}
	//将HEX转换为字节数组
	public static byte[] toBytes(String hexStr,int pos,int length){
		// length counts hex characters, so it must be even; for example pos 2 and length 4 on
		// "00AB01" read "AB" and "01" into two bytes.
		if (length % 2 !=0)
			throw new RuntimeException("HexUtil::toHex() length参数错误，必须为偶数");
		int len= length /2;
		byte[] buf = new byte[len];
		for(int i=0; i < len; i++){
			String hex = hexStr.substring(pos +i * 2 ,pos + i*2 + 2);
			// Parsing as a short accepts "FF" as 255, which the cast then wraps to byte -1.
			buf[i] = (byte) Short.parseShort(hex,16);
		}
		return buf;
	}
	//把整个字符串全部转为字节数组
	public static byte[] toBytes(String hexStr){
		return toBytes(hexStr,0,hexStr.length());
	}
}
