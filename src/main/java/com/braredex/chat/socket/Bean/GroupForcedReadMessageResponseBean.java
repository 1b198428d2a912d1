/*
 * Builds the protobuf acknowledgement for a batch of forced-read group messages.
 * getMessageBagForReadSingleMsg combines userInfo with the first and last msgId in info into a
 * RecvGroupForcedReadRspCmd. It serializes that command and wraps the bytes, together with the
 * command's major and minor property, in a MessageBag.
 */
package com.braredex.chat.socket.Bean;

import com.braredex.chat.socket.Protocol.GatewayCommand;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;

import java.util.LinkedList;

public class GroupForcedReadMessageResponseBean extends BaseInfo {

	public UserInfo userInfo;

	public LinkedList<MessageChat> info;

	public MessageBag getMessageBagForReadSingleMsg() {
		MessageBag bag = null;
		// Returns null when either field is missing; an empty info list still builds a command,
		// with empty strings as its start and end IDs.
		if (userInfo != null && info != null) {
			GatewayCommand.RecvGroupForcedReadRspCmd.Property property = ProtobufTool
					.getProperty(GatewayCommand.RecvGroupForcedReadRspCmd.Property.class);
			GatewayCommand.RecvGroupForcedReadRspCmd cmd = GatewayCommand.RecvGroupForcedReadRspCmd.newBuilder()
					.setHead(getHead()).setProperty(property).setUserName(userInfo.user_name)
					.setStartMsgId(getStratId()).setEndMsgId(getEndId()).build();
			bag = new MessageBag();

			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(),
					cmd.getProperty().getMinorCmd());
			// length and isEncrypt are left at their defaults of 0 and false.
			bag.data = cmd.toByteArray();
		}
		return bag;
	}

	private String getStratId() {
		return info != null && !info.isEmpty() ? info.get(0).msgId : "";
	}

	private String getEndId() {
		// With a single message in info, the start and end IDs are the same.
		return info != null && !info.isEmpty() ? info.get(info.size() - 1).msgId : "";
	}

	private IBaseCommand.Head getHead() {
		IBaseCommand.Head head = null;
		if (userInfo != null) {
			// osType 1: Android
			head = IBaseCommand.Head.newBuilder().setAppId(userInfo.app_info).setOsType(1).build();
		}
		return head;
	}

}
