/*
 * Computes the Ogg page CRC from a 256-entry table filled once at class load. checksum() can be
 * chained by passing an earlier result back in as crc.
 */
package com.braredex.chat.socket.Component.Audio.Writer;

/**
 * Ogg 页校验和：CRC-32，多项式 0x04C11DB7，初值0，不反转、不取反
 */
public class OggCrc {
	private static final int[] crcLookup = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			// Byte i goes into the top eight bits because this CRC shifts left and works most
			// significant bit first.
			int r = i << 24;
			for (int j = 0; j < 8; j++) {
				r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
			}
			crcLookup[i] = r;
		}
	}

	/** 在 crc 的基础上继续计算 data[offset, offset+length) 的校验和 */
	public static int checksum(int crc, byte[] data, int offset, int length) {
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			crc = (crc << 8) ^ crcLookup[((crc >>> 24) & 0xff) ^ (data[i] & 0xff)];
		}
		return crc;
	}
}
