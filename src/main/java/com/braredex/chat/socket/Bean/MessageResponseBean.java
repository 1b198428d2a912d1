/*
 * Turns a server response held in public fields into outgoing protobuf acknowledgement packets. A
 * caller fills msgResponseType and userInfo, plus info, notify or the read fields msgId, groupId,
 * okType and original_read_sender depending on the type, then calls getMessageBagBySelf, which
 * picks one builder by type. Each builder creates a command, attaches the head from getHead and
 * the user name, serializes the command into a MessageBag's data and sets bag.property from the
 * command's major and minor command numbers. Live and read acknowledgements name a single message.
 * Offline acknowledgements send the id range from the first to the last element of info or notify.
 */
package com.braredex.chat.socket.Bean;

import com.braredex.chat.socket.Protocol.GatewayCommand;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;

import java.util.LinkedList;
import java.util.List;

public class MessageResponseBean extends BaseInfo{

	private static final long serialVersionUID = 1L;
	/**
	 * Receipt states. isReceipt returns true for the three positive values and false for
	 * everything else, so the revocation state -1 is not a receipt.
	 */
	public static final int OKReadAllMessage = 3;
	public static final int OKReadSingleMessage = 2;
	public static final int OKReceiveMessage = 1;
	public static final int OKRevocationMessage = -1;

	public static final boolean isReceipt(final int state){
		switch (state) {
		case OKReadAllMessage:
		case OKReadSingleMessage:
		case OKReceiveMessage:
			return true;
		default:
			return false;
		}
	}
	public String original_read_sender;
	public String msgId;
	public String groupId;
	public UserInfo userInfo;
	public int msgResponseType;
	public int  okType;

	
	public LinkedList<SystemNotify> notify;

	public LinkedList<MessageChat> info;
	/**
	 * Returns a new list on each call. For types 1, 2, 3, 5, 6, 7, 9 and 15 the list holds exactly
	 * one element. For 1, 2, 3, 5 and 6 that element is null when the list it reads (info or
	 * notify) is null or empty, so callers may see a null bag.
	 */
	public List<MessageBag> getMessageBagBySelf(){
		List<MessageBag> bags = new LinkedList<MessageBag>();
		MessageBag bag = null;
		switch (msgResponseType) {
		case 1:
			bag = getBagByUserRecvChatRspCmd();
			bags.add(bag);
			break;
		case 3:
			bag = getBagByUserRecvGroupChatRspCmd();
			bags.add(bag);
			break;
		case 5:
			bag = getBagByUserRecvSysNotifyRspCmd();
			bags.add(bag);
			break;
		case 2:
			bag = getBagByUserRecvOfflineChatRspCmd();
			bags.add(bag);
			break;
		// Type 4 replaces the whole list with the offline group result. That result holds zero
		// bags when info is empty and one bag otherwise.
		case 4:
			bags = getBagByUserRecvOfflineGroupChatRspCmd();
			break;
		case 6:
			bag=getBagByUserRecvOfflineSysNotifyRspCmd();
			bags.add(bag);
			break;
		case 7:
			bag = getMessageBagForReadSingleMsg();
			bags.add(bag);
			break;
		case 9:
			bag = getMessageBagForReadGroupMsg();
			bags.add(bag);
			break;
		case 15:
			bag = getMessageBagForReadSubScriptionMsg();
			bags.add(bag);
			break;
		// Any other type yields an empty list. This includes 8 and every value above 9 except 15.
		default:
			break;
		}
		return bags;
	}

	/**
	 * Builds a single-chat read receipt from the read fields rather than from info. okType becomes
	 * the command type, msgId the message that was read and original_read_sender the sender.
	 * userInfo must be set, since its user_name is read directly.
	 */
	public MessageBag getMessageBagForReadSingleMsg() {
		final GatewayCommand.UserRecvChatRspCmd.Property property = ProtobufTool.getProperty(GatewayCommand.UserRecvChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.
		GatewayCommand.UserRecvChatRspCmd cmd=com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatRspCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setType(okType)
				.setUserName(userInfo.user_name)
				.setMsgId(msgId)
				.setOriginalSender(original_read_sender)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	/**
	 * Builds the same read receipt for a group chat and adds groupId as the original group name.
	 */
	public MessageBag getMessageBagForReadGroupMsg() {
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.Property property = ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd cmd = com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setOriginalGroupName(groupId)
				.setType(okType)
				.setUserName(userInfo.user_name)
				.setMsgId(msgId)
				.setOriginalSender(original_read_sender)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	
	/**
	 * Builds a read receipt for a subscription message. The command type is fixed at 2, okType is
	 * not used, and no sender or group is sent.
	 */
	public MessageBag getMessageBagForReadSubScriptionMsg() {
		final com.braredex.chat.socket.Protocol.GatewayCommand.SubScriptionReadCmd.Property property 
		= ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.SubScriptionReadCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.SubScriptionReadCmd cmd 
		= com.braredex.chat.socket.Protocol.GatewayCommand.SubScriptionReadCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setType(2)
				.setUserName(userInfo.user_name)
				.setMsgId(msgId)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}

	/**
	 * Condenses info into at most one range. For messages with ids a, b and c the range runs from
	 * a to c. The group name comes from the first message's receiverId, and the receivers of later
	 * entries are not checked.
	 */
	private List<GroupChatRsp> getGroupChatRsp(){
		List<GroupChatRsp> groupChat = new LinkedList<GroupChatRsp>();
		if(isMessageChatValid()){
			GroupChatRsp rsp = new GroupChatRsp();
			rsp.startMsgId=info.get(0).msgId;
			rsp.endMsgId = info.get(info.size()-1).msgId;
			rsp.groupName=info.get(0).receiverId;
			groupChat.add(rsp);
		}
		return groupChat;
	}

	/**
	 * Produces one offline group acknowledgement per range. Because getGroupChatRsp yields zero or
	 * one range, the result has zero or one bag.
	 */
	private List<MessageBag> getBagByUserRecvOfflineGroupChatRspCmd() {
		List<GroupChatRsp> cache = getGroupChatRsp();
		List<MessageBag> bags = new LinkedList<MessageBag>();
		for (GroupChatRsp item : cache) {
			bags.add(getBagByGroupChatRsp(item));
		}
		return bags;
	}

	private MessageBag getBagByGroupChatRsp(GroupChatRsp item) {
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineGroupChatRspCmd.Property property = ProtobufTool.getProperty(
				com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineGroupChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineGroupChatRspCmd cmd 
		= com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineGroupChatRspCmd.newBuilder()
		.setHead(getHead())
		.setProperty(property)
		.setUserName(userInfo.user_name)
		.setStartMsgId(item.startMsgId)
		.setEndMsgId(item.endMsgId)
		.setOriginalGroupName(item.groupName)
		.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}

	/**
	 * Needs a non-empty notify list, since get(0) fails otherwise. A single entry gives the same
	 * id as both start and end.
	 */
	private String[] getNotifyStartEndMsgId(){
		String start = notify.get(0).msgId;
		String end = notify.get(notify.size()-1).msgId;
		String[] back={start,end};
		return back;
	}
	/**
	 * Computes the same first-to-last range over info and needs isMessageChatValid to hold first.
	 */
	private String[] getMessageStartEndMsgId(){
		String start = info.get(0).msgId;
		String end = info.get(info.size()-1).msgId;
		String[] back={start,end};
		return back;
	}
	/**
	 * Builds an offline system-notification acknowledgement covering ids from the first to the
	 * last notify entry. Returns null when notify is null or empty.
	 */
	private MessageBag getBagByUserRecvOfflineSysNotifyRspCmd() {
		if(!isSystemNotifyValid()){
			return null;
		}
		String[] back = getNotifyStartEndMsgId();
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineSysNotifyRspCmd.Property property=ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineSysNotifyRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineSysNotifyRspCmd cmd 
		= com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineSysNotifyRspCmd.newBuilder()
		.setHead(getHead())
		.setProperty(property)
		.setUserName(userInfo.user_name)
		.setStartMsgId(back[0])
		.setEndMsgId(back[1])
		.build();
		MessageBag  bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	/**
	 * Builds an offline single-chat acknowledgement over the first-to-last id range of info.
	 * Returns null when info is null or empty.
	 */
	private MessageBag getBagByUserRecvOfflineChatRspCmd() {
		if(!isMessageChatValid()){
			return null;
		}
		String[] back = getMessageStartEndMsgId();

		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineChatRspCmd.Property property=ProtobufTool.getProperty( com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineChatRspCmd cmd 
		=com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvOfflineChatRspCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setUserName(userInfo.user_name)
				.setStartMsgId(back[0])
				.setEndMsgId(back[1])
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}

	private boolean isMessageChatValid(){
		boolean flag = false;
		if(info!=null&&!info.isEmpty()){
			flag = true;
		}
		return flag;
	}
	private boolean isSystemNotifyValid(){
		boolean flag = false;
		if(notify!=null&&!notify.isEmpty()){
			flag = true;
		}
		return flag;
	}
	/**
	 * Acknowledges one live single-chat message using only info.get(0). The type is fixed at 1,
	 * the same value as OKReceiveMessage, and the message's senderId becomes the original sender.
	 */
	private MessageBag getBagByUserRecvChatRspCmd() {
		MessageChat item = null;
		if(!isMessageChatValid()){
			return null;
		}
		{
			item =info.get(0);
		}
		
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatRspCmd.Property property = ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatRspCmd cmd = com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatRspCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setUserName(userInfo.user_name)
				.setMsgId(item.msgId)
				.setType(1)
				.setOriginalSender(item.senderId)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	/**
	 * Builds a live group-chat receipt from the first message. It sends receiverId as the group
	 * name, together with msgId and senderId, and sets no type.
	 */
	private MessageBag getBagByUserRecvGroupChatRspCmd() {
		MessageChat item = null;
		if(!isMessageChatValid()){
			return null;
		}
		{
			item=info.get(0);
		}

		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.Property property = ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd cmd = com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatRspCmd.newBuilder()
				.setHead(getHead())
				.setProperty(property)
				.setOriginalGroupName(item.receiverId)
				.setUserName(userInfo.user_name)
				.setMsgId(item.msgId)
				.setOriginalSender(item.senderId)
				.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	/**
	 * Builds a live system-notification receipt that carries only the first notify entry's msgId.
	 */
	private MessageBag getBagByUserRecvSysNotifyRspCmd() {
		SystemNotify item =null;
		if(!isSystemNotifyValid()){
			return null;
		}
		{
			item=notify.get(0);
		}

		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvSysNotifyRspCmd.Property property 
		= ProtobufTool.getProperty( com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvSysNotifyRspCmd.Property.class);
		final com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvSysNotifyRspCmd cmd 
		= com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvSysNotifyRspCmd.newBuilder()
		.setHead(getHead())
		.setProperty(property)
		.setUserName(userInfo.user_name)
		.setMsgId(item.msgId)
		.build();
		MessageBag bag = new MessageBag();
		bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		bag.data = cmd.toByteArray();
		return bag;
	}
	/**
	 * The head carries the app id from userInfo.app_info and os type 1. Returns null when userInfo
	 * is null.
	 */
	private IBaseCommand.Head getHead(){
		IBaseCommand.Head head = null;
		if(userInfo!=null){
			head = IBaseCommand.Head.newBuilder()
			.setAppId(userInfo.app_info)
			.setOsType(1)
			.build();
		}
		return head;
	}
}
