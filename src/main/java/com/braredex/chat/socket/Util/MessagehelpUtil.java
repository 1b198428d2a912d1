/*
 * Builds and parses length-prefixed socket frames, and maps between the two message-type enums and
 * integer codes 1 to 6. On the send path, MessageBag2ByteArray copies the bag's bytes, runs them
 * through encodeMessageBag, and hands them to getFullMessageByteArray, which prepends the payload
 * length as four little-endian bytes. On the receive path, getMessagePkg reverses the same four
 * bytes to read the length, slices the payload with a bounds check, passes it through
 * decodeMessageBag, and parses a protobuf MessageProperty from it. Encoding and decoding each
 * apply only while Java2CSecureUtil reports encryption as on, so both ends must see the same flag.
 */
package com.braredex.chat.socket.Util;

import com.google.protobuf.InvalidProtocolBufferException;
import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.MessageChat.MessageType;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Protocol.GatewayCommand.MSG_TYPE;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Secure.Java.Java2CSecureUtil;

import java.nio.ByteBuffer;

public class MessagehelpUtil {
	private static final String TAG = "MessagehelpUtil";

	/**
	 * 一个int类型被分成两部分，高的前面两个字节，低的后面的两个字节
	 * 例如：int val=0x11ff22ff
	 * 那么 part1=0x11ff part2=0x22ff
	 * 
	 * @param val
	 * @return
	 */
	private static byte[] int2ByteArray(int val) {
		// ByteBuffer is big-endian by default, so 0x11ff22ff becomes {0x11, 0xff, 0x22, 0xff}.
		ByteBuffer bBuffer = ByteBuffer.allocate(4);
		bBuffer.putInt(val);
		return bBuffer.array();
	}
	
	/**
	 * 获取第二部分的字节数组 见int2ByteArray
	 * @param val
	 * @return
	 */
	@SuppressWarnings("unused")
	private static byte[] getPart2ByteArray(int val) {
		byte[] fullArray = int2ByteArray(val);
		byte[] secondArray = new byte[2];
		secondArray[0] = fullArray[2];
		secondArray[1] = fullArray[3];
		return secondArray;
	}
	
	/**
	 * 以第二部分的的字节数组获取一个int型的实际值
	 * @param buf
	 * @return
	 */
	@SuppressWarnings("unused")
	private static int getPart2Length(byte[] buf) {
		// Zeroing the two high bytes makes the result an unsigned 16-bit value, so {0x22, 0xff}
		// gives 0x22ff = 8959; buf needs at least two bytes.
		byte[] bBuffer = new byte[4];
		bBuffer[0] = 0;
		bBuffer[1] = 0;

		bBuffer[2] = buf[0];
		bBuffer[3] = buf[1];
		return byteArray2Int(bBuffer);
	}

	/**
	 * 将字节数组转成int类型的值
	 * @param array
	 * @return
	 */
	public static int byteArray2Int(byte[] array) {
		// Reads the first four bytes as a big-endian int and ignores any extra bytes; fewer than
		// four bytes throws BufferUnderflowException.
		ByteBuffer bBuffer = ByteBuffer.wrap(array);
		return bBuffer.getInt();
	}

	/**
	 * 将C++的数据包装成一个可以发送的字节数组对象
	 * @param bag
	 * @return
	 */
	public static byte[] MessageBag2ByteArray(MessageBag bag) {
		
		// The payload is copied into a new array of the same length before encoding; a null
		// bag.data throws NullPointerException.
		ByteBuffer bBuffer = ByteBuffer.allocate(bag.data.length);
		bBuffer.put(bag.data);
		
		byte[] part3 = encodeMessageBag(bBuffer.array());
		return getFullMessageByteArray(part3);
	}
	
	/**
	 * 解码
	 * @param part3
	 * @return
	 */
	
	public static byte[] decodeMessageBag(byte[] part3){
		// Decodes only when the encryption flag is on, so it undoes encodeMessageBag only if both
		// calls see the same flag value.
		Java2CSecureUtil jcUtil = Java2CSecureUtil.newInstance();
		return jcUtil.getIsEncrypt()?jcUtil.decode(part3):part3;
		
	}
	
	/**
	 * 编码
	 * @param part3
	 * @return
	 */
	public static byte[] encodeMessageBag(byte[] part3 ){
		Java2CSecureUtil jcUtil = Java2CSecureUtil.newInstance();
		return jcUtil.getIsEncrypt()?jcUtil.encode(part3):part3;
	}
	
	/**
	 * 获取完整的包信息的字节数组
	 * @param part3
	 * @return
	 */
	public static byte[] getFullMessageByteArray(byte[] part3) {
		// The prefix counts only the encoded payload, not its own four bytes: a 10-byte payload
		// gives {0,0,0,10}, reversed to {10,0,0,0}, in a 14-byte frame.
		int len3 = part3.length;
		byte[] part1 = int2ByteArray(len3);
		part1 = preHigh2preLow(part1);
		int len1 = part1.length;
		int totalLen = len1 + len3;
		
		ByteBuffer bBuffer = ByteBuffer.allocate(totalLen);
		bBuffer.put(part1);
		bBuffer.put(part3);
		return bBuffer.array();
	}

	/**
	 * 将前面高位的数组转换成前面低位的数组
	 * @param part1
	 * @return
	 */
	private static byte[] preHigh2preLow(byte[] part1) {
		// Reverses byte order, turning the big-endian result of int2ByteArray into little-endian;
		// the input must have four bytes.
		byte[] temp = new byte[4];
		for (int i = 0; i < 4; i++) {
			temp[i] = part1[3 - i];
		}
		return temp;
	}

	/**
	 * 将字节数组转换成 泛型方式发送的MessageBag对象
	 * @param buf
	 * @return
	 */
	public static MessageBag getMessagePkg(byte[] buf) {
		// 得到第一部分
		byte[] part1 = new byte[4];
		MessageBag msgPkg = new MessageBag();
		// Reversing the little-endian prefix lets byteArray2Int read it as big-endian; a buf
		// shorter than four bytes throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 4; i++) {
			part1[i] = buf[3 - i];
		}
		int len1 = MessagehelpUtil.byteArray2Int(part1);
		// The payload starts right after the prefix and bytes past 4 + len1 are ignored; a
		// negative or oversized length throws IndexOutOfBoundsException.
		byte[] part3 = MessagehelpUtil.getMessageByteArray(buf, 4, len1);

		//解码
		part3 = decodeMessageBag(part3);
		// property is null when parsing fails, and the bag is still returned.
		IBaseCommand.MessageProperty.Property property = MessagehelpUtil.getMessagePropertyByBytes(part3);
		msgPkg.property = property;
		// length holds the header value, which is the payload size before decoding, and not
		// necessarily data.length.
		msgPkg.length = len1;
		msgPkg.data = part3;
		return msgPkg;
	}

	/**
	 * 将字节数组转换成对应的属性
	 * @param part3
	 * @return
	 */
	public static IBaseCommand.MessageProperty.Property getMessagePropertyByBytes(byte[] part3) {
		IBaseCommand.MessageProperty.Property property = null;
		try {
			// Every failure is printed and swallowed, so callers must handle a null result.
			property = IBaseCommand.MessageProperty.parseFrom(part3).getProperty();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e){
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return property;

	}

	/**
	 * 获取字节数组的真正传输包信息
	 * @param array
	 * @param offset
	 * @param len
	 * @return
	 */
	public static byte[] getMessageByteArray(byte[] array, int offset, int len) {
		BnLog.d(TAG, "len value is : " + len);
		// The test offset > array.length - len avoids the int overflow that offset + len could
		// hit; for example, a 10-byte array with offset 4 and len 7 gives 4 > 3 and throws.
		if (array == null || offset < 0 || len < 0 || offset > array.length - len) {
			throw new IndexOutOfBoundsException("len value is out of range : " + len);
		}
		ByteBuffer bBuffer = ByteBuffer.allocate(len);
		bBuffer.put(array, offset, len);
		return bBuffer.array();
	}

	/**
	 * 消息类型转成int
	 * @param type
	 * @return
	 */
	public static int getIntMSG_TYPE(MSG_TYPE type) {
		int numType = 0;

		// The body runs once and then breaks, so only the if-chain decides the result: voice maps
		// to 3 and video to 4, matching getMessageTypeByInt, and an unmatched type gives 0; a null
		// type throws NullPointerException in compareTo.
		for (MSG_TYPE message_type : MSG_TYPE.values()) {
			if (MSG_TYPE.CHARACTER_MSG.compareTo(type) == 0) {
				numType = 1;
			} else if (MSG_TYPE.PIC_MSG.compareTo(type) == 0) {
				numType = 2;
			} else if (MSG_TYPE.VIDEO_MSG.compareTo(type) == 0) {
				numType = 4;
			} else if (MSG_TYPE.VOICE_MSG.compareTo(type) == 0) {
				numType = 3;
			} else if (MSG_TYPE.SELF_MSG.compareTo(type) == 0){
				numType = 5;
			} else if (MSG_TYPE.FILE_MSG.compareTo(type) == 0){
				numType = 6;
			}
			break;
		}
		return numType;

	}

	/**
	 * 消息类型转成对应的帧消息
	 * @param type
	 * @return
	 */
	public static MSG_TYPE getMSG_TYPE(MessageChat.MessageType type) {
		MSG_TYPE msgType = null;
		
		// A null type throws NullPointerException in the switch, and any unlisted constant returns
		// null.
		switch (type) {
		case Charcter:
			msgType = MSG_TYPE.CHARACTER_MSG;
			break;
		case Picture:
			msgType = MSG_TYPE.PIC_MSG;
			break;
		case Audio:
			msgType = MSG_TYPE.VOICE_MSG;
			break;
		case Vedio:
			msgType = MSG_TYPE.VIDEO_MSG;
			break;
		case Custom:
			msgType = MSG_TYPE.SELF_MSG;
			break;
		case FileTransfer:
			msgType = MSG_TYPE.FILE_MSG;
			break;
		default:
			break;
		}
		return msgType;
	}

	/**
	 * 根据整型获取对应的消息类型
	 * @param type
	 * @return
	 */
	public static  MessageType getMessageTypeByInt(int type){
	 		MessageType tempType = null;
			// This is the inverse of getIntMSG_TYPE for codes 1 to 6; any other int returns null.
			switch (type){
				case 1:
					tempType = MessageType.Charcter;
					break;
				case 2:
					tempType = MessageType.Picture;
					break;
		 		case 3:
 					tempType = MessageType.Audio;
					break;
				case 4:
					tempType = MessageType.Vedio;
					break;
				case 5:
					tempType = MessageType.Custom;
					break;
				case 6:
					tempType = MessageType.FileTransfer;
					break;
				default:
					break;
			}
		return tempType;
	} 

	/**
	 * 得到对应的消息类型
	 * @param type
	 * @return
	 */
	public static MessageType getMessageType(MSG_TYPE type){
		MessageType tempType = null;
		
		// The chain runs once like the one in getIntMSG_TYPE, and an unmatched type returns null.
		for (MSG_TYPE message_type : MSG_TYPE.values()) {
			if (MSG_TYPE.CHARACTER_MSG.compareTo(type) == 0) {
				tempType = MessageType.Charcter;
			} else if (MSG_TYPE.PIC_MSG.compareTo(type) == 0) {
				tempType = MessageType.Picture;
			} else if (MSG_TYPE.VIDEO_MSG.compareTo(type) == 0) {
				tempType = MessageType.Vedio;
			} else if (MSG_TYPE.VOICE_MSG.compareTo(type) == 0) {
				tempType = MessageType.Audio;
			}else if(MSG_TYPE.SELF_MSG.compareTo(type) == 0 ){
				tempType = MessageType.Custom;
			} else if (MSG_TYPE.FILE_MSG.compareTo(type) == 0){
				tempType = MessageType.FileTransfer;
			}
			break;
		}
		return tempType;
	}
}
