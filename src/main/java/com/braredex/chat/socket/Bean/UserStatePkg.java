/*
 * Collects accounts into UserState entries and packs them into a protobuf query that asks the
 * server for their states. Callers add entries with either add method, set userInfo, then call
 * getCheckUserStateForMessageBag. That method returns null while the list is empty, and isValid
 * reports the same emptiness.
 */
package com.braredex.chat.socket.Bean;

import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserStatePkg extends BaseInfo{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Never null and created with this object. getUserState returns this same list, so changes
	 * made through it affect both isValid and the query.
	 */
	private ArrayList<UserState> list = new ArrayList<UserState>();
	public UserInfo userInfo;
	
	public boolean isValid(){
		return !list.isEmpty();
	}
	
	public List<UserState> getUserState(){
		return list;
	}
	
	/**
	 * Ignores null or empty input. Entries are appended without duplicate or validity checks.
	 */
	public void addListUserStates2List(final List<UserState> temp){
		if(temp==null || temp.isEmpty()){
			return;
		}
		list.addAll(temp);
	}
	

	/**
	 * accounts must be non-null. Null or empty strings are skipped, so ["a", "", null] adds one
	 * state.
	 */
	public void addStringUserStates2List(final List<String> accounts){
		for (String temp : accounts) {
			UserState userState = new UserState();
			userState.account = temp;
			if(userState.isValid()){
				list.add(userState);
			}
		}
	}
	
	/**
	 * Each entry contributes only its account; os_type and state are not sent. userInfo must be
	 * non-null, because its user_name is read directly.
	 */
	public MessageBag getCheckUserStateForMessageBag(){
		MessageBag bag = null;
		if(!list.isEmpty()){
			final List<com.braredex.chat.socket.Protocol.GatewayCommand.UserState> tempList = new LinkedList<com.braredex.chat.socket.Protocol.GatewayCommand.UserState>();
			
			for(final UserState item :list){
				final com.braredex.chat.socket.Protocol.GatewayCommand.UserState gcUserState = com.braredex.chat.socket.Protocol.GatewayCommand.UserState.newBuilder()
						.setAccount(item.account)
						.build();
				tempList.add(gcUserState);
			}
			final com.braredex.chat.socket.Protocol.GatewayCommand.QueryUserCmd.Property property = ProtobufTool.getProperty(com.braredex.chat.socket.Protocol.GatewayCommand.QueryUserCmd.Property.class);
			final com.braredex.chat.socket.Protocol.GatewayCommand.QueryUserCmd cmd = com.braredex.chat.socket.Protocol.GatewayCommand.QueryUserCmd.newBuilder()
					.setHead(getHead())
					.setProperty(property)
					.setUserName(userInfo.user_name)
					.addAllStateArray(tempList)
					.build();
			bag = new MessageBag();
			bag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
			bag.data = cmd.toByteArray();
		}
		return bag;
	}
	
	/**
	 * Sets only the app id from userInfo.app_info. Returns null when userInfo is null.
	 */
	private IBaseCommand.Head getHead(){
		IBaseCommand.Head head = null;
		if(userInfo!=null){
			head = IBaseCommand.Head.newBuilder()
			.setAppId(userInfo.app_info)
			.build();
		}
		return head;
	}
	
	
}
