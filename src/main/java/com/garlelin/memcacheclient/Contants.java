package com.garlelin.memcacheclient;

/**
 * 
 * <b>类名称：Contants.java<br/> 
 * 类描述：  <br/>
 */
public class Contants {
	/**
	 * 登录
	 */
	public static final byte CMD_LOGON = 0x01;
	
	/**
	 * 退出登录
	 */
	public static final byte CMD_LOGOUT = 0x02;
	
	/**
	 * 设置数据
	 */
	public static final byte CMD_SET = 0x10;
	
	/**
	 * 新增数据
	 */
	public static final byte CMD_ADD = 0x11;
	
	/**
	 * 替换数据
	 */
	public static final byte CMD_REPLACE = 0x12;
	
	/**
	 * 追加项
	 */
	public static final byte CMD_APPENDITEM = 0x13;
	
	/**
	 * 获取数据
	 */
	public static final byte CMD_GET = 0x20;
	
	/**
	 * 获取项
	 */
	public static final byte CMD_GETITEM = 0x21;
	
	/**
	 * 获取项并且删除数据
	 */
	public static final byte CMD_GETITEMANDDELETE = 0x22;
	
	/**
	 * 获取数据并删除数据
	 */
	public static final byte CMD_GETANDDELETE = 0x23;
	
	/**
	 * 获取全部项
	 */
	public static final byte CMD_GETITEMALL = 0x24;
	
	/**
	 * 获取全部项并且删除数据
	 */
	public static final byte CMD_GETITEMALLANDDELETE = 0x25;
	
	/**
	 * 返回最小的项流水号和最大项流水号
	 */
	public static final byte CMD_GETMINSERIALNO = 0x26;
	
	/**
	 * 删除命令
	 */
	public static final byte CMD_DELETE = 0x30;
	
	/**
	 * 全部更新命令
	 */
	public static final byte CMD_FLUSHALL = (byte) 0xAA;
	
	/**
	 * 成功
	 */
	public static final byte STATUS_SUCCESS = 0x00;
	
	/**
	 * 失败
	 */
	public static final byte STATUS_FAIL = 0x01;
	
	/**
	 * 指令不存在
	 */
	public static final byte STATUS_CMD_NOTEXIST = 0x02;
	
	/**
	 * 指令错误
	 */
	public static final byte STATUS_CMD_ERROR = 0x03;
	
	/**
	 * 服务器错误
	 */
	public static final byte STATUS_SERVER_ERROR = 0x04;
	
	/**
	 * 未存储
	 */
	public static final byte STATUS_NOT_STORED = 0x05;
	
	/**
	 * 未找到
	 */
	public static final byte STATUS_NOT_FOUND =  0x06;
	
	/**
	 * 未登录
	 */
	public static final byte STATUS_NOT_LOGON = 0x07;
	
	/**
	 * 开始字符
	 */
	public static final byte PACK_HEADER_CHAR = (byte)0xFE;
	
	/**
	 * 版本字符串
	 */
	public static final byte VERSION_CHAR = (byte) 0x10;
	
	/**
	 * 字符串结束标识
	 */
	public static final byte STRING_END_CHAR = (byte) 0x00;
}
