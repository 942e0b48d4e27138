package com.garlelin.memcacheclient;

import java.util.Date;

/**
 * 
 * <b>类名称：ByteUtil.java<br/> 
 * 类描述：  字节转换类 <br/>
 */
public class ByteUtil {
	
	/**
	 * 将Byte转换成byte[1]
	 * @deprecated 不推荐使用
	 * @param value
	 * @return
	 */
	public static byte[] encode(Byte value){
		byte[] b = new byte[1];
		b[0] = value;
		return b;
	}	
	
	/**
	 * 将Boolean转换成byte[1]
	 * @param value
	 * @return
	 */
	public static byte[] encode(Boolean value){
		byte[] b = new byte[1];		
		// Unboxing a null Boolean throws NullPointerException. 1 is the only byte decodeBoolean
		// reads as true.
		if(value){
			b[0] = (byte)1;
		}else{
			b[0] = (byte)0;
		}
		return b;
	}
	
	/**
	 * 将Int转换成byte[4] <br/>
	 * 主机字节顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址
	 * @param value
	 * @return
	 */
	public static byte[] encodeIntegerToHost(int value){
		// Host order here always means little-endian, whatever the byte order of the machine
		// running the code.
		return encodeIntegerToLittleEndian(value);
	}
	
	/**
	 * 将Int转换成byte[4] <br/>
	 * 低位字节顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址  <br/>
	 * 和encodeIntegerToHost实际上是结果是完全一致的，这个方法只是提供了名称上的区别。
	 * @param value
	 * @return
	 */
	public static byte[] encodeIntegerToLittleEndian(int value){
		byte[] b = new byte[4];
		
		// Least significant byte first: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
		b[0] = (byte)((value>>0) & 0xFF);
		b[1] = (byte)((value>>8) & 0xFF);
		b[2] = (byte)((value>>16) & 0xFF);
		b[3] = (byte)((value>>24) & 0xFF);
		
		return b;
	}
	
	/**
	 * 将Int转换成byte[4] <br/>
	 * 网络字节顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址 <br/>
	 * 和encodeIntegerToBigEndian实际上是结果是完全一致的，这个方法只是提供了名称上的区别。
	 * @param value
	 * @return
	 */
	public static byte[] encodeIntegerToNetwork(int value){
		return encodeIntegerToBigEndian(value);
	}
	
	/**
	 * 将Int转换成byte[4] <br/>
	 * 网络字节顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址  <br/>
	 * 和encodeIntegerToNetwork实际上是结果是完全一致的，这个方法只是提供了名称上的区别。
	 * @param value
	 * @return
	 * 
	 */
	public static byte[] encodeIntegerToBigEndian(int value){
		byte[] b = new byte[4];
		
		// Most significant byte first: 0x12345678 becomes {0x12,0x34,0x56,0x78}.
		b[3] = (byte)((value>>0) & 0xFF);
		b[2] = (byte)((value>>8) & 0xFF);
		b[1] = (byte)((value>>16) & 0xFF);
		b[0] = (byte)((value>>24) & 0xFF);
		
		return b;
	}
	
	/**
	 * 将Long转换成byte[8] <br/>
	 * 主机顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址
	 * @param value
	 * @return
	 */
	public static byte[] encodeLongToHost(long value){
		return encodeLongToLittleEndian(value);
	}
	
	/**
	 * 将Long转换成byte[8]<br/>
	 * 网络字符顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址
	 * @param value
	 * @return
	 */
	public static byte[] encodeLongToNetwork(long value){
		return encodeLongToBigEndian(value);
	}
	
	/**
	 * 将Long转换成byte[8]<br/>
	 * 低位字节顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址
	 * @param value
	 * @return
	 */
	public static byte[] encodeLongToLittleEndian(long value){
		byte[] b = new byte[8];
		
		// Least significant byte first: 1L becomes {1,0,0,0,0,0,0,0}.
		b[0] = (byte)((value>>0)&0xFF);
		b[1] = (byte)((value>>8)&0xFF);
		b[2] = (byte)((value>>16)&0xFF);
		b[3] = (byte)((value>>24)&0xFF);
		b[4] = (byte)((value>>32)&0xFF);
		b[5] = (byte)((value>>40)&0xFF);
		b[6] = (byte)((value>>48)&0xFF);
		b[7] = (byte)((value>>56)&0xFF);
		
		return b;
	}
	
	/**
	 * 将Long转换成byte[8] <br/>
	 * 网络字节顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址
	 * @param value
	 * @return
	 */
	public static byte[] encodeLongToBigEndian(long value){
		byte[] b = new byte[8];
		
		// Most significant byte first: 1L becomes {0,0,0,0,0,0,0,1}.
		b[7] = (byte)((value>>0)&0xFF);
		b[6] = (byte)((value>>8)&0xFF);
		b[5] = (byte)((value>>16)&0xFF);
		b[4] = (byte)((value>>24)&0xFF);
		b[3] = (byte)((value>>32)&0xFF);
		b[2] = (byte)((value>>40)&0xFF);
		b[1] = (byte)((value>>48)&0xFF);
		b[0] = (byte)((value>>56)&0xFF);
		
		return b;
	}
	
	/**
	 * 获取输入参数的byte数组信息
	 * @param value
	 * @return
	 * @deprecated 不推荐使用
	 */
	public static byte[] encode(byte[] value){
		// Returns the caller's array itself, so a change through either reference shows in both.
		return value;
	}
	
	
	
	/**
	 * 获取Date的字节数组
	 * @param value
	 * @return
	 */
	public static byte[] encode(Date value){
		// Written big-endian through getBytes(long), not little-endian like encodeLongToHost;
		// decodeDate reads it back with toLong, which is big-endian too. A null Date throws
		// NullPointerException.
		return getBytes(value.getTime());
	}
		
	/**
	 * 获取String的字节数组
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static byte[] encode(String value)throws Exception {
		// decodeString must use the same charset for the bytes to map back to the same text.
		// Throws UnsupportedEncodingException if the runtime has no charset named gbk.
		return value.getBytes("gbk");
	}
	
	/**
	 * 获取StringBuffer的字节数组
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static byte[] encode(StringBuffer value)throws Exception {
		return encode(value.toString());
	}
	
	/**
	 * 获取float的字节数组
	 * @param value
	 * @return
	 * @throws Exception
	 */
    public static byte[] encodeFloat(float value)throws Exception {
		// The float bits are written little-endian, the order decodeFloat reads them in.
		// Float.floatToIntBits maps every NaN to one bit pattern.
		return encodeIntegerToHost(Float.floatToIntBits(value));
	}
    
    /**
     * 将Short转换成byte[2] <br/>
	 * 主机字节顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址
     * @param value
     * @return
     */
    public static byte[] encodeShortToHost(short value){
    	return encodeShortToLittleEndian(value);
    }
    
    
    /**
     * 将Short转换成byte[2] <br/>
	 * 网络字节顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址
     * @param value
     * @return
     */
    public static byte[] encodeShortToNetwork(short value){
    	return encodeShortToBigEndian(value);
    }
    
    /**
     * 将Short转换成byte[2] <br/>
     * 低位字节顺序：低位字节存放在内存的地址，高位字节存放在内存的高地址
     * @param value
     * @return
     */
    public static byte[] encodeShortToLittleEndian(short value){
    	byte[] b = new byte[2];
		
		// The short is widened to a sign-extended int before the shift, and the mask keeps one
		// byte: (short)0x1234 becomes {0x34,0x12}.
		b[0] = (byte)((value>>0) & 0xFF);
		b[1] = (byte)((value>>8) & 0xFF);
		
		return b;
    }
    
    /**
     * 将Short转换成byte[2] <br/>
	 * 网络字节顺序：高位字节存放在内存的低地址，低位字节存放在内存的高地址
     * @param value
     * @return
     */
    public static byte[] encodeShortToBigEndian(short value){
    	byte[] b = new byte[2];
		
		b[1] = (byte)((value>>0) & 0xFF);
		b[0] = (byte)((value>>8) & 0xFF);
		
		return b;
    }
		
	/**
	 * 获取double的字节数组
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static byte[] encodeDouble(double value)throws Exception {
        // Little-endian like encodeFloat, so decodeDouble reads it back.
        return encodeLongToHost(Double.doubleToLongBits(value));
    }
	
	/**
	 * 获取StringBuilder的字节数组
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static byte[] encode(StringBuilder value)throws Exception {
		return encode(value.toString());
	}
		
	/**
	 * @deprecated 不推荐使用
	 * long转字节数字（高位字节在前）
	 * @param value
	 * @return
	 */
	public static byte[] getBytes(long value) {
		// Big-endian, while getBytes(int) below is little-endian; toLong is the matching reader.
		byte[] b = new byte[8];
		
		b[7] = (byte)((value>>0)&0xFF);
		b[6] = (byte)((value>>8)&0xFF);
		b[5] = (byte)((value>>16)&0xFF);
		b[4] = (byte)((value>>24)&0xFF);
		b[3] = (byte)((value>>32)&0xFF);
		b[2] = (byte)((value>>40)&0xFF);
		b[1] = (byte)((value>>48)&0xFF);
		b[0] = (byte)((value>>56)&0xFF);
		
		return b;
	}
	
	/**
	 * @deprecated 不推荐使用
	 * int转字节数字（低位字节在前）
	 * @param value
	 * @return
	 */
	public static byte[] getBytes(int value) {
		byte[] b = new byte[4];
		
		// Little-endian, the same bytes as encodeIntegerToLittleEndian.
		b[0] = (byte)((value>>0) & 0xFF);
		b[1] = (byte)((value>>8) & 0xFF);
		b[2] = (byte)((value>>16) & 0xFF);
		b[3] = (byte)((value>>24) & 0xFF);
		
		return b;
	}
	
	
	
	/**
	 * @deprecated 不推荐使用
	 * @param b
	 * @return
	 */
	public static Byte decodeByte(byte[] b){
		// Reads only b[0]; an empty array throws ArrayIndexOutOfBoundsException.
		return new Byte(b[0]);
	}
	
	/**
	 * 获取字节数组中第一个字节表示的boolean类型的信息
	 * @param b
	 * @return
	 */
	public static boolean decodeBoolean(byte[] b){
		return decodeBoolean(b, 0);
	}
	
	/**
	 * 获取指定偏移位置的字节数组中的boolean的信息
	 * @param b
	 * @param off 偏移量
	 * @return
	 */
	public static boolean decodeBoolean(byte[] b, int off){
		// Only the exact value 1 reads as true; 0, 2 or any other byte reads as false.
		if(b[off] == (byte)1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 从高到低读取4个字节数组的整型信息	
	 * @param b
	 * @return
	 */
	public static int decodeIntegerFromHost(byte[] b){
		return decodeIntegerFromLittleEndian(b, 0);
	}
	
	/**
	 * 从高到低读取4个字节数组的整型信息	
	 * @param b
	 * @param off
	 * @return
	 */
	public static int decodeIntegerFromHost(byte[] b, int off){
		return decodeIntegerFromLittleEndian(b, off);
	}
	
	/**
	 * 从高到低读取4个字节数组的整型信息	
	 * @param b
	 * @param off
	 * @return
	 */
	public static int decodeIntegerFromLittleEndian(byte[] b, int off){
		// The mask lifts each signed byte into 0..255 before shifting; without it (byte)0x80 would
		// sign-extend to -128 and spill into the higher bytes. The parts use disjoint bits, so +
		// gives the same as |. Example: {0x78,0x56,0x34,0x12} gives 0x12345678. Reads
		// b[off..off+3]; a shorter array throws ArrayIndexOutOfBoundsException.
		return ((b[off+0] & 0xFF) << 0) + 
			   ((b[off+1] & 0XFF) << 8 ) + 
			   ((b[off+2] & 0xFF) << 16) + 
			   ((b[off+3] & 0xFF) << 24);
	}
	
	/**
	 * 从低到高读取4个字节数组的整型信息
	 * @param b
	 * @return
	 */
	public static int decodeIntegerFromNetwork(byte[] b){
		return decodeIntegerFromBigEndian(b, 0);
	}
	
	/**
	 * 从低到高读取4个字节数组的整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static int decodeIntegerFromNetwork(byte[] b, int off){
		return decodeIntegerFromBigEndian(b, off);
	}
	
	/**
	 * 从低到高读取4个字节数组的整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static int decodeIntegerFromBigEndian(byte[] b, int off){
		// The byte at off is the most significant: {0x12,0x34,0x56,0x78} gives 0x12345678, and
		// {0x80,0,0,0} gives Integer.MIN_VALUE because the top shift reaches the sign bit.
		return ((b[off+3] & 0xFF) << 0) + 
			   ((b[off+2] & 0XFF) << 8 ) + 
			   ((b[off+1] & 0xFF) << 16) + 
			   ((b[off+0] & 0xFF) << 24);
	}
	
	/**
	 * 从高到底读取8个字节数组的长整型信息
	 * @param b
	 * @return
	 */
	public static long decodeLongFromHost(byte[] b){
		return decodeLongFromLittleEndian(b,0);
	}
	
	/**
	 * 从高到底读取8个字节数组的长整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static long decodeLongFromHost(byte[] b, int off){
		return decodeLongFromLittleEndian(b, off);
	}
	
	/**
	 * 从高到底读取8个字节数组的长整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static long decodeLongFromLittleEndian(byte[] b, int off){		
		// Each byte is cast to long before shifting, because an int shift uses only the low five
		// bits of the distance: shifting by 56 would act as 24. Byte off+7 is the most
		// significant, the order encodeLongToLittleEndian writes.
		return (((long)(b[off+7] & 0xFF)) << 56) + 
			   (((long)(b[off+6] & 0xFF)) << 48) + 
			   (((long)(b[off+5] & 0xFF)) << 40) + 
			   (((long)(b[off+4] & 0xFF)) << 32) +
			   (((long)(b[off+3] & 0xFF)) << 24) + 
			   (((long)(b[off+2] & 0xFF)) << 16) + 
			   (((long)(b[off+1] & 0XFF)) << 8)  + 
			   ( ((long)(b[off+0]) & 0xFF));
	}
	
	/**
	 * 从低到高读取8个字节数组的长整型信息
	 * @param b
	 * @return
	 */
	public static long decodeLongFromNetwork(byte[] b){
		return decodeLongFromBigEndian(b,0);
	}
	
	/**
	 * 从低到高读取8个字节数组的长整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static long decodeLongFromNetwork(byte[] b, int off){
		return decodeLongFromBigEndian(b, off);
	}
	
	/**
	 * 从低到高读取8个字节数组的长整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static long decodeLongFromBigEndian(byte[] b, int off){		
		return (((long)(b[off+0] & 0xFF)) << 56) + 
			   (((long)(b[off+1] & 0xFF)) << 48) + 
			   (((long)(b[off+2] & 0xFF)) << 40) + 
			   (((long)(b[off+3] & 0xFF)) << 32) +
			   (((long)(b[off+4] & 0xFF)) << 24) + 
			   (((long)(b[off+5] & 0xFF)) << 16) + 
			   (((long)(b[off+6] & 0XFF)) << 8)  + 
			   ( ((long)(b[off+7]) & 0xFF));
	}
	
	/**
	 * 获取字节数组的对应的String的信息
	 * @param b
	 * @return
	 * @throws Exception
	 */
	public static String decodeString(byte[] b) throws Exception{
		return new String(b, "gbk");
	}
	
	/**
	 * 获取字节数组的指定信息的String
	 * @param b
	 * @param off 指定的偏移量
	 * @param length 指定的长度
	 * @return
	 * @throws Exception
	 */
	public static String decodeString(byte[] b, int off, int length) throws Exception{
		// off and length count bytes, not characters; a GBK character can take two bytes, so a
		// range that cuts one in half decodes to a replacement character.
		return new String(b, off, length, "gbk");
	}
	
	/**
	 * 获取字节数组的Float类型信息
	 * @param b
	 * @return
	 */
	public static float decodeFloat(byte[] b){
		return decodeFloat(b, 0);
	}
	
	/**
	 * 获取字节数组指定位置开始的Float类型的信息
	 * @param b
	 * @param off 偏移量
	 * @return
	 */
	public static float decodeFloat(byte[] b, int off){
		// Reads b[off..off+3] little-endian, pairing with encodeFloat.
		int i = decodeIntegerFromHost(b, off);
	    return Float.intBitsToFloat(i);
	}
	
	/**
	 * 从高到底读取2个字节数组的短整型信息
	 * @param b
	 * @return
	 */
	public static short decodeShortFromHost(byte[] b){
		return decodeShortFromLittleEndian(b, 0);
	}
	
	/**
	 * 从高到底读取2个字节数组的短整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static short decodeShortFromHost(byte[] b, int off){
		return decodeShortFromLittleEndian(b, off);
	}
	
	/**
	 * 从高到底读取2个字节数组的短整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static short decodeShortFromLittleEndian(byte[] b, int off){
		// The sum is 0..65535 as an int, and the short cast keeps the low 16 bits, so {0xFF,0xFF}
		// becomes -1 and {0x00,0x80} becomes -32768.
		return (short)(((b[off + 0] & 0xFF) << 0) + 
			          ((b[off + 1] & 0XFF) << 8));
	}
	
	/**
	 * 从低到高读取2个字节数组的短整型信息
	 * @param b
	 * @return
	 */
	public static short decodeShortFromNetwork(byte[] b){
		return decodeShortFromBigEndian(b, 0);
	}
	
	/**
	 * 从低到高读取2个字节数组的短整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static short decodeShortFromNetwork(byte[] b, int off){
		return decodeShortFromBigEndian(b, off);
	}
	
	/**
	 * 从低到高读取2个字节数组的短整型信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static short decodeShortFromBigEndian(byte[] b, int off){
		return (short)(((b[off + 1] & 0xFF) << 0) + 
					   ((b[off + 0] & 0XFF) << 8 ));
	}
	
	
	/**
	 * 获取字节数组指定位置的Double的信息
	 * @param b
	 * @param off
	 * @return
	 */
	public static double decodeDouble(byte[] b, int off){
		// Reads eight bytes from off little-endian, pairing with encodeDouble.
		long l = decodeLongFromHost(b,off);
		return Double.longBitsToDouble(l);
	}
	
	/**
	 * 获取字节数组 对应的Double的信息
	 * @param b
	 * @return
	 */
	public static double decodeDouble(byte[] b){
		return decodeDouble(b, 0);
	}
	
	
	
	/**
	 * @deprecated 不推荐使用
	 * 将字节数组转换为Date对象
	 * @param b
	 * @return
	 */
	public static Date decodeDate(byte[] b){
		// Expects the eight big-endian bytes produced by encode(Date).
		return new Date(toLong(b));
	}
	
	/**
	 * 将字节数组转换为StringBuilder
	 * @param b
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static StringBuilder decodeStringBuilder(byte[] b) throws Exception{
		return new StringBuilder(decodeString(b));
	}
	
	/**
	 * 返回输入的字节数组
	 * @param b
	 * @return
	 * @deprecated 不推荐使用
	 */
	public static byte[] decodeByteArr(byte[] b){
		return b;
	}

	/**
	 * @deprecated 不推荐使用
	 * 将字节数组转换为int
	 * @param b
	 * @return
	 */
	public static int toInt(byte[] b){
		return ((b[3] & 0xFF) << 56) + 
			   ((b[2] & 0XFF) << 48) + 
			   ((b[1] & 0xFF) << 40) + 
			   ((b[0] & 0xFF) << 32);
	}

	/**
	 * @deprecated 不推荐使用
	 * 将字节数组转换为long	
	 * @param b
	 * @return
	 */
	public static long toLong(byte[] b){		
		// Same result as decodeLongFromBigEndian(b, 0); reads b[0..7] and pairs with
		// getBytes(long).
		return 	(((long)b[0] & 0xFF) << 56) + 
				(((long)b[1] & 0xFF) << 48) + 
				(((long)b[2] & 0xFF) << 40) + 
				(((long)b[3] & 0xFF) << 32) +
				(((long)b[4] & 0xFF) << 24) + 
				(((long)b[5] & 0xFF) << 16) + 
				(((long)b[6] & 0XFF) << 8)  + 
				(((long)b[7] & 0xFF));
	}
	

	public static void main(String[] args) {
		byte[] b = new byte[2];
		b[0] = 2;
        b[1] = 1;
        
        int off = 0;
        // Prints 2, then 256, then 258: {2,1} read little-endian is 2 + 1*256.
        System.out.println((b[off+0] & 0xFF));
        System.out.println((b[off+1] & 0XFF) << 8 );
        
        System.out.println((b[off+0] & 0xFF) + 
        	          ((b[off+1] & 0xFF) << 8));
        
        // 134217728 is 2^27 and 576460752303423488 is 2^59.
        int i = 134217728;
        long l = 576460752303423488L;
        System.out.println(i);
        System.out.println(l);
        
        
	}
	
	
}
