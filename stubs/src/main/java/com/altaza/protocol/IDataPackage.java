/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 */
package com.altaza.protocol;

import java.nio.ByteBuffer;

/**
 * 一个协议数据包. The buffers hold one whole packet from its 4-byte total length on.
 */
public interface IDataPackage {

	/** 整个包的长度, 含包头 */
	int getPackageLength();

	/** 写入恰好 getPackageLength() 个字节 */
	void writePackage(ByteBuffer buf) throws Exception;

	/** 从包长字段开始读取整个包 */
	void readPackage(ByteBuffer buf) throws Exception;

	int getSeqNum();
}
