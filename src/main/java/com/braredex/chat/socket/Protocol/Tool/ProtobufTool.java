/*
 * Translates between the gateway's protobuf command messages and the app's chat beans. Incoming
 * MessageBag payloads in bag.data are parsed either directly with a generated parseFrom or
 * reflectively through receiveProtocObject. The parsed fields are then copied into MessageChat,
 * SyncChatState, SystemNotify, ServerRecvChatRspToRsp and similar beans, and the two inflate
 * methods share the copying of single and group message bodies. Reflection helpers match a bag's
 * major and minor command ids against a message class and build an instance carrying only those
 * ids. Outgoing helpers build Property, UserDevice and PushText messages. All methods are static
 * and keep no state; protobuf parse failures are printed and give a default, empty or null result
 * instead of throwing.
 */
package com.braredex.chat.socket.Protocol.Tool;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.braredex.chat.socket.Bean.ConnectVertifyRspCmd;
import com.braredex.chat.socket.Bean.GroupForceRead;
import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.MessageChat.ChatType;
import com.braredex.chat.socket.Bean.MessageChat.MessageType;
import com.braredex.chat.socket.Bean.PushText;
import com.braredex.chat.socket.Bean.RevocationMsg;
import com.braredex.chat.socket.Bean.ServerRecvChatRspToRsp;
import com.braredex.chat.socket.Bean.SyncChatState;
import com.braredex.chat.socket.Bean.SystemNotify;
import com.braredex.chat.socket.Bean.UserReadSysNotify;
import com.braredex.chat.socket.Bean.UserState;
import com.braredex.chat.socket.Bean.UserStatePkg;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Protocol.GatewayCommand;
import com.braredex.chat.socket.Protocol.GatewayCommand.AbortMsg;
import com.braredex.chat.socket.Protocol.GatewayCommand.ConnectVerifyRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.FileAttr;
import com.braredex.chat.socket.Protocol.GatewayCommand.GroupForcedReadMsgCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.GroupMsg;
import com.braredex.chat.socket.Protocol.GatewayCommand.Msg;
import com.braredex.chat.socket.Protocol.GatewayCommand.NotifyMsg;
import com.braredex.chat.socket.Protocol.GatewayCommand.OfflineGroupMsgCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.OfflineMsgCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.OfflineSystemNotifyCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.QueryUserRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerReadGFRMsgToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvChatRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvGFRRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvGroupChatRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvOfflineChatRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvOfflineGroupChatRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvOfflineSysNotifyRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerRecvSysNotifyRspToRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.ServerSubScriptionReadRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncAuthenticationMsgReadCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncDelChatRecordCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncGroupForcedReadCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncNonActiveRelationCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncSubScriptionReadRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncSystemMsgDeleteCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncUserReadSysNotifyRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncUserRecvChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SyncUserRecvGroupChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.SystemSendNotifyCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserDelChatRecordRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvAbortChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserRecvGroupChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendAbortChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendAbortChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendGroupChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendGroupChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendPublicChatCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSendPublicChatRspCmd;
import com.braredex.chat.socket.Protocol.GatewayCommand.UserSynChatCmd;
import com.braredex.chat.socket.Protocol.IBaseCommand.MAJOR_ID;
import com.braredex.chat.socket.Protocol.IBaseCommand.MINOR_ID;
import com.braredex.chat.socket.Protocol.IBaseCommand.MessageProperty.Property;
import com.braredex.chat.socket.Protocol.IBaseCommand.UserDevice;
import com.braredex.chat.socket.Util.MessagehelpUtil;
import com.braredex.chat.socket.Util.UtilDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * protobuf工具 请求协议包的消息正文数据协议封装
 *
 */
public class ProtobufTool {

    /**
     * Log tag for the match result printed by isClassProperty; it is the fully qualified class
     * name, not the simple name.
     */
    private static final String TAG = ProtobufTool.class.getName();
    
    /**
     * Value of a message's abort flag that marks it as withdrawn. Both inflate methods compare
     * getAbortFlag() with it and, on a match, replace the mapped message type with
     * MessageType.Revocation.
     */
    private static final int RevocationFlag = 1; //撤回标示
    
    /**
     * 判定Bag是否协议格式
     * 
     * @param bag
     * @param fromClass
     * @return
     */
    public static boolean isClassProperty(MessageBag bag, Class fromClass) {
        // Reports whether the bag carries the command that fromClass stands for. It calls the
        // static newBuilder() of fromClass, takes the builder's default instance and reads its
        // majorCmd and minorCmd, then compares them with the bag's Property. The match therefore
        // depends on those two fields having default values in the message definition. A null bag,
        // a null property or any reflection failure leaves the result false.
        boolean flag = false;

        if (bag != null) {
            Property property = bag.property;
            
            if (property != null) {
                Method newBuilderMethod = null;
                try {
                    // getMethod only finds public methods, declared or inherited; a class without
                    // a public newBuilder raises NoSuchMethodException, which is caught below and
                    // keeps flag false.
                    newBuilderMethod = fromClass.getMethod("newBuilder");
                    if (newBuilderMethod != null && Modifier.isStatic(newBuilderMethod.getModifiers())) {
                        // Passing null as the receiver works here because the static check just
                        // above ensures newBuilder is a class method.
                        Object builderObject = newBuilderMethod.invoke(null);
                        Object instanceObject = null;
                        
                        if (builderObject != null) {
                            Class builderClass = builderObject.getClass();
                            if (builderClass != null) {
                                // getDefaultInstanceForType returns the message's default
                                // instance, so no payload is parsed here; only the default command
                                // ids are read from it.
                                Method defaultInstanceForTypeMethod = builderClass.getMethod("getDefaultInstanceForType");
                                if (defaultInstanceForTypeMethod != null) {
                                    instanceObject = defaultInstanceForTypeMethod.invoke(builderObject);
                                }
                            }
                            
                            if (instanceObject != null) {
                                Class insClass = instanceObject.getClass();
                                MAJOR_ID insMajor = null;
                                MINOR_ID insMinor = null;
                                if (insClass != null) {
                                    Method getMajorCmdMethod = insClass.getMethod("getMajorCmd");
                                    if (getMajorCmdMethod != null) {
                                        insMajor = (MAJOR_ID) getMajorCmdMethod.invoke(instanceObject);
                                    }
                                
                                    Method getMinorCmdMethod = insClass.getMethod("getMinorCmd");
                                    if (getMinorCmdMethod != null) {
                                        insMinor = (MINOR_ID) getMinorCmdMethod.invoke(instanceObject);
                                    }
                                }
                                
                                // Both ids must match for true. Example: a class whose defaults
                                // are the pair (A, X) matches a bag whose property holds (A, X)
                                // but not one holding (A, Y). Enum constants are single instances,
                                // so == is enough.
                                if (insMajor == property.getMajorCmd() && insMinor == property.getMinorCmd()) {
                                    flag = true;
                                }
                            }
                            
                        }
                        
                    }
                } catch (SecurityException e) {
                    // Every reflection failure is only printed; execution continues to the log
                    // line and the method returns false.
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                
                
                // Logged only when the bag had a property, whatever the outcome of the reflection
                // above.
                BnLog.d(TAG, fromClass.getName().toString() + " : " + flag);

            }
        }

        return flag;
    }
    
    /**
     * 从指定类中获取property
     * @param fromClass
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getProperty(Class<T> fromClass) {
        // Builds a new T whose only set fields are majorCmd and minorCmd, copied from the default
        // instance of fromClass. It follows the same newBuilder and getDefaultInstanceForType path
        // as isClassProperty, then builds a second message through the instance class's own static
        // newBuilder. The result is null when either id is null, when a needed method is missing,
        // or when any reflective call fails.
        Object property = null;
        Method newBuilderMethod = null;
        try {
            newBuilderMethod = fromClass.getMethod("newBuilder");
            if (newBuilderMethod != null && Modifier.isStatic(newBuilderMethod.getModifiers())) {
                Object builderObject = newBuilderMethod.invoke(null);
                Object instanceObject = null;
                
                if (builderObject != null) {
                    Class builderClass = builderObject.getClass();
                    if (builderClass != null) {
                        Method defaultInstanceForTypeMethod = builderClass.getMethod("getDefaultInstanceForType");
                        if (defaultInstanceForTypeMethod != null) {
                            instanceObject = defaultInstanceForTypeMethod.invoke(builderObject);
                        }
                    }
                    
                    if (instanceObject != null) {
                        Class insClass = instanceObject.getClass();
                        MAJOR_ID insMajor = null;
                        MINOR_ID insMinor = null;
                        if (insClass != null) {
                            Method getMajorCmdMethod = insClass.getMethod("getMajorCmd");
                            if (getMajorCmdMethod != null) {
                                insMajor = (MAJOR_ID) getMajorCmdMethod.invoke(instanceObject);
                            }
                            
                            Method getMinorCmdMethod = insClass.getMethod("getMinorCmd");
                            if (getMinorCmdMethod != null) {
                                insMinor = (MINOR_ID) getMinorCmdMethod.invoke(instanceObject);
                            }
                            
                            // insClass is the runtime class of the default instance, so this
                            // newBuilder call creates a fresh builder for that message type
                            // instead of reusing the builder whose default instance was read.
                            Method m_newInsBuilderMethod = insClass.getMethod("newBuilder");
                            if (m_newInsBuilderMethod != null && Modifier.isStatic(m_newInsBuilderMethod.getModifiers())) {
                                Object m_insBuilderObject = m_newInsBuilderMethod.invoke(null);
                                Class I_insBuilderClass = m_insBuilderObject.getClass();
                                
                                if (I_insBuilderClass != null) {
                                    // getMethod needs the exact parameter types, so the setters
                                    // are looked up with MAJOR_ID.class and MINOR_ID.class.
                                    Method setMajorMethod = I_insBuilderClass.getMethod("setMajorCmd", MAJOR_ID.class);
                                    Method setMinorMethod = I_insBuilderClass.getMethod("setMinorCmd", MINOR_ID.class);
                                    // Both ids must have been read; otherwise nothing is built and
                                    // property stays null.
                                    if (setMajorMethod != null && setMinorMethod != null && insMajor != null && insMinor != null) {
                                        setMajorMethod.invoke(m_insBuilderObject, insMajor);
                                        setMinorMethod.invoke(m_insBuilderObject, insMinor);
                                        
                                        Method buildMeth = I_insBuilderClass.getMethod("build");
                                        if (buildMeth != null) {
                                            // Any exception thrown inside build() arrives wrapped
                                            // in InvocationTargetException and is caught below, so
                                            // the method then returns null.
                                            property = buildMeth.invoke(m_insBuilderObject);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                }
                
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        // Unchecked cast: T must be the message class that was passed in, otherwise a
        // ClassCastException appears at the caller's assignment, not here.
        return (T) property;
    }

    /**
     * 须要转换的协议对象 由协议转化对应的对象
     * 
     * @param fromClass
     * @param bag
     * @return
     */
    public static Object receiveProtocObject(Class fromClass, MessageBag bag) {
        // Parses bag.data into an instance of fromClass by calling its static parseFrom(byte[])
        // through reflection. A null bag or null data returns null without trying. An
        // InvalidProtocolBufferException thrown by parseFrom arrives wrapped in
        // InvocationTargetException, so malformed bytes also give null. Every caller in this class
        // casts the result to the class it passed and tests it for null.
        Object fromObject = null;
        if (bag != null && bag.data != null) {
            Method parseFromMethod = null;
            try {
                // The byte[].class argument selects the parseFrom overload that takes a byte array
                // from among the generated overloads.
                parseFromMethod = fromClass.getMethod("parseFrom", byte[].class);
                if (parseFromMethod != null && Modifier.isStatic(parseFromMethod.getModifiers())) {
                    // A byte[] is not an Object[], so bag.data is passed as the single argument
                    // rather than being spread out as varargs.
                    fromObject = parseFromMethod.invoke(null, bag.data);
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return fromObject;
    }
    
    /**
     * 由数据bag转为连接验证返回对象
     * @param bag
     * @return
     */
    public static ConnectVertifyRspCmd getConnectVertifyRspCmdByBag(MessageBag bag) {
        // Converts the connect-verify response into a ConnectVertifyRspCmd carrying the timestamp
        // and the key bytes. It returns null when the bytes fail to parse. bag itself must be
        // non-null because bag.data is read without a check.
        ConnectVertifyRspCmd cmd = null;
        
        try {
            ConnectVerifyRspCmd rspCmd = ConnectVerifyRspCmd.parseFrom(bag.data);
            cmd = new ConnectVertifyRspCmd();
            cmd.timestamp = rspCmd.getTimestamp();
            // toByteArray copies the ByteString into a new array, so the stored key does not share
            // storage with the parsed message.
            byte[] keyPkg = rspCmd.getKey().toByteArray();
            cmd.encriptKey = keyPkg;
            
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return cmd;
    }
    
    /**
     * Builds the Property header that carries a command's major and minor ids, the same pair that
     * isClassProperty compares with a bag's property.
     */
    public static Property getBaseProperty(MAJOR_ID major, MINOR_ID minor) {
        return Property.newBuilder()
                .setMajorCmd(major)
                .setMinorCmd(minor)
                .build();
    }
    
    /**
     * Builds the UserDevice record sent with the account and app type. Most values are read from
     * UtilDevice for the given context. The OS type is fixed at 1, the uid at 0, the jailbroken
     * and pirated flags at 0, and the device id at a literal. The token, camera, screen, ICCID and
     * MEID fields are empty strings.
     */
    public static UserDevice getUserDevice(Context c, String account, int appType) {
        UtilDevice utilDevice = UtilDevice.newInstance(c);
        
        return UserDevice.newBuilder()
                .setUserAccount(account)
                .setAppType(appType)
                .setOsType(1)
                .setUid(0)
                .setDeviceType(utilDevice.getDeviceType())
                .setDeviceId("dd")
                .setMac(utilDevice.getMacAddress())
                .setImei(utilDevice.getIMEI())
                .setOs(utilDevice.getSdkVersion())
                .setResolution(utilDevice.getWeithAndHeight())
                .setCarrierOperator(utilDevice.getNetWorkOpertor())
                .setNewworkIngmode(utilDevice.getNetType())
                .setBlueTooth(utilDevice.getBluetooth())
                .setAppVersion(utilDevice.getVersionName())
                .setDeviceToken("")
                .setImsi(utilDevice.getIMSI())
                .setCpu(utilDevice.getCpuName())
                .setMemory(utilDevice.getTotalMemory())
                .setMainCamera("")
                .setFrontCamera("")
                .setDisplayScreen("")
                .setIccid("")
                .setMeid("")
                .setIsJailbroken(0)
                .setIsPirated(0)
                .build();
    }
       
    /**
     * Parses a received group message. A MessageChat is always returned, holding defaults if
     * parsing fails. receiverId is first taken from the command's recver and then overwritten by
     * inflateMessageChatByGroupMsg with the group name, so callers see the group name.
     */
    public static MessageChat receiveMessageGroupChat(MessageBag bag) {
        MessageChat messageChat = new MessageChat();
        
        try {
            UserRecvGroupChatCmd rspCmd = UserRecvGroupChatCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                messageChat.receiverId = rspCmd.getRecver();
                GroupMsg msg = rspCmd.getMsg();
                // The serial number comes from the command head, not from the inner message, and
                // the inflate call leaves it unchanged.
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");                
                inflateMessageChatByGroupMsg(messageChat, msg);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }        
        
        return messageChat;
    }
    
    /**
     * Converts a UserSynChatCmd into a MessageChat. The receiverId from getOriginalRecver is
     * replaced by the inner message's recver inside inflateMessageChatByMsg, while the serial
     * number set here is kept.
     */
    public static MessageChat receiveMessageSingleChatBySync(MessageBag bag) {
        MessageChat messageChat = new MessageChat();
        
        try {
            UserSynChatCmd rspCmd = UserSynChatCmd.parseFrom(bag.data);
            
            if (rspCmd != null) {
                messageChat.receiverId = rspCmd.getOriginalRecver();
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");                
                
                Msg msg = rspCmd.getMsg();   
                inflateMessageChatByMsg(messageChat, msg);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        
        return messageChat;
    }
    
    /**
     * Wraps a synced single-chat receipt in a SyncChatState. The chat is marked isFakeMsg before
     * parsing, and state.chat and state.type are set only after a successful parse, so a parse
     * failure returns a state with no chat attached.
     */
    public static SyncChatState receiveMessageSingleRecvChatBySync(MessageBag bag) {
        SyncChatState state = new SyncChatState();
        MessageChat messageChat = new MessageChat();
        messageChat.isFakeMsg = true;
        
        try {
            SyncUserRecvChatRspCmd rspCmd = SyncUserRecvChatRspCmd.parseFrom(bag.data);
            
            if (rspCmd != null) {
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");
                
                Msg msg = rspCmd.getMsgInfo();   
                inflateMessageChatByMsg(messageChat, msg);
                state.chat = messageChat;
                state.type = rspCmd.getType();
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return state;
    }
    
    /**
     * Group counterpart of receiveMessageSingleRecvChatBySync, with the same isFakeMsg marking and
     * the same rule that chat and type stay unset on a parse failure. The body is filled through
     * inflateMessageChatByGroupMsg, so chatType becomes Group and receiverId the group name.
     */
    public static SyncChatState receiveMessageGroupRecvChatBySync(MessageBag bag) {
        SyncChatState state = new SyncChatState();
        MessageChat messageChat = new MessageChat();
        messageChat.isFakeMsg = true;
        
        try {
            SyncUserRecvGroupChatRspCmd rspCmd = SyncUserRecvGroupChatRspCmd.parseFrom(bag.data);
            
            if (rspCmd != null) {
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");
                
                GroupMsg msg = rspCmd.getMsgInfo();  
                inflateMessageChatByGroupMsg(messageChat, msg);
                state.chat = messageChat;
                state.type = rspCmd.getType();
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return state;
    }
    
    /**
     * Converts a relation sync into an isFakeMsg MessageChat holding only the user, the relation
     * and the timestamp; no message body is copied.
     */
    public static MessageChat receiveNonActiveRelationBySync(MessageBag bag) {
        MessageChat messageChat = new MessageChat();
        messageChat.isFakeMsg = true;
        
        try {
            SyncNonActiveRelationCmd rspCmd = SyncNonActiveRelationCmd.parseFrom(bag.data);
            
            if (rspCmd != null) {
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");
                messageChat.senderId = rspCmd.getUserName();
                // relationType 1 maps to Single and 2 to Group; every other value, for example 0
                // or 3, falls back to SYSTEM.
                messageChat.chatType = (rspCmd.getRelationType() == 1 ? ChatType.Single : (rspCmd.getRelationType() == 2) ? ChatType.Group : ChatType.SYSTEM);
                messageChat.receiverId = rspCmd.getRelationName();
                messageChat.timestamp = rspCmd.getTimestamp();
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return messageChat;
    }
    
    /**
     * Same relation mapping and isFakeMsg marking as receiveNonActiveRelationBySync, with the
     * msgId of the deleted message added.
     */
    public static MessageChat receiveDelChatRecordBySync(MessageBag bag) {
        MessageChat messageChat = new MessageChat();
        messageChat.isFakeMsg = true;
        
        try {
            SyncDelChatRecordCmd rspCmd = SyncDelChatRecordCmd.parseFrom(bag.data);
            
            if (rspCmd != null) {
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "");
                messageChat.senderId = rspCmd.getUserName();
                messageChat.chatType = (rspCmd.getRelationType() == 1 ? ChatType.Single : (rspCmd.getRelationType() == 2) ? ChatType.Group : ChatType.SYSTEM);
                messageChat.receiverId = rspCmd.getRelationName();
                messageChat.msgId = rspCmd.getMsgId();
                messageChat.timestamp = rspCmd.getTimestamp();
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return messageChat;
    }
    
    /** 解析用户的在线状态 */
    public static UserStatePkg receiveQueryUserRspCmd2UserStatePkg(MessageBag bag) {
        // Copies each protobuf UserState into the bean UserState of the same simple name, which is
        // why the protobuf type is written with its full name. The server's order is kept. On a
        // parse failure the package is returned with no states added.
        UserStatePkg pkg = new UserStatePkg();
        
        try {
            QueryUserRspCmd rspCmd = QueryUserRspCmd.parseFrom(bag.data);
            List< com.braredex.chat.socket.Protocol.GatewayCommand.UserState > statesTmp = rspCmd.getStateArrayList();
            List<UserState> states = new ArrayList<UserState>();
            for(com.braredex.chat.socket.Protocol.GatewayCommand.UserState temp : statesTmp) {
            	UserState state = new UserState();
            	state.account = temp.getAccount();
            	state.state = temp.getState();
            	state.os_type = temp.getOsType();
            	states.add(state);
            }
            pkg.addListUserStates2List(states);
            
            return pkg;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return pkg;
    }
	
	/**
	 * 解析撤回\删除的状态
	 *
	 * @param bag
	 *            数据包
	 * @return RevocationMsg
	 */
	public static RevocationMsg receiveUserSendAbortChatRspCmd2RevocationMsg(MessageBag bag) {
	    // Builds a RevocationMsg from the abort reply. backState and errorMsg come from the reply
	    // itself, and msg.chat is a MessageChat of type Revocation describing the withdrawn
	    // message. On a parse failure msg.chat is never assigned.
	    RevocationMsg msg = new RevocationMsg();

	    try {
	        UserSendAbortChatRspCmd rspCmd = UserSendAbortChatRspCmd
	                .parseFrom(bag.data);
	        AbortMsg abort = rspCmd.getMsg();

	        MessageChat chat = new MessageChat();
	        chat.type = MessageType.Revocation; // 类型为撤销

	        msg.backState = rspCmd.getRetCode();
	        // RevocationMsg.getChatTypeByFlag turns the numeric relation type into a ChatType;
	        // each of the three abort parsers in this class uses the same call.
	        chat.chatType = RevocationMsg
	                .getChatTypeByFlag(abort.getRelationType());
	        chat.senderId = abort.getSender();
	        chat.receiverId = abort.getRelationId();
	        chat.msgId = abort.getMsgId();
	        chat.timestamp = abort.getTimestamp();
	        msg.errorMsg = rspCmd.getErrorMsg();

	        chat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead()
	                .getSerialNumber() : "");
	        msg.chat = chat;
	    } catch (InvalidProtocolBufferException e) {
	        e.printStackTrace();
	    }

	    return msg;
	}
    
    /**
     * Converts a received abort notice into a MessageChat of type Revocation that carries the
     * sender, relation, time and id of the message to withdraw. A parse failure returns the
     * default MessageChat.
     */
    public static MessageChat receiveUserRecvAbortChatCmd(MessageBag bag) {
        MessageChat messageChat = new MessageChat();
        
        try {
            UserRecvAbortChatCmd rspCmd = UserRecvAbortChatCmd.parseFrom(bag.data);
            
            AbortMsg abort = rspCmd.getMsg();
            
            messageChat.senderId = abort.getSender();
            messageChat.receiverId = abort.getRelationId();
            messageChat.chatType = RevocationMsg.getChatTypeByFlag(abort.getRelationType());
            messageChat.type = MessageType.Revocation;
            messageChat.timestamp = abort.getTimestamp();
            messageChat.msgId = abort.getMsgId();
            messageChat.senderNickName = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "" );
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        
        return messageChat;
    }

    /**
     * Parses an incoming single chat. The recver set first is replaced by the inner message's
     * recver during inflation, and a parse failure gives a default MessageChat.
     */
    public static MessageChat receiveMessageSingleChat(MessageBag bag) {
        MessageChat messageChat = new MessageChat();

        try {
            UserRecvChatCmd rspCmd = UserRecvChatCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                messageChat.receiverId = rspCmd.getRecver();
                Msg msg = rspCmd.getMsg();
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                        .getHead().getSerialNumber() : "");
                inflateMessageChatByMsg(messageChat, msg);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return messageChat;
    }
    
    /***
     * 处理网络返回的单聊 回执信息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessageSingleChatFromNet(MessageBag bag) {
        // Turns the server's reply to a sent single chat into a MessageChat. The original message
        // is copied first, and the fields written after inflateMessageChatByMsg (receipt type,
        // msgId, receiverId, senderId, msgContent, CCD) replace what inflation wrote.
        // receiveProtocObject returns null for a null bag or bad bytes, and then an empty
        // MessageChat is returned.
        MessageChat messageChat = new MessageChat();
        UserSendChatRspCmd rspCmd = (UserSendChatRspCmd) receiveProtocObject(UserSendChatRspCmd.class, bag);
        if (rspCmd != null) {
            // Which getSingleRspSendCmdErrorCode overload runs depends on whether getErrorCode
            // returns the enum or an int. The int overload also maps RECEIVER_NOT_EXIST to 7; in
            // both, a success code gives 5 and an unknown code gives -2.
            messageChat.msgState = getSingleRspSendCmdErrorCode(rspCmd.getErrorCode());
            messageChat.exceptionMsg = rspCmd.getErrormsg();
            Msg msg = rspCmd.getOriginalMsg();
            messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                    .getHead().getSerialNumber() : "");
            inflateMessageChatByMsg(messageChat, msg);
            messageChat.reciptType = rspCmd.getType();
            messageChat.msgId = rspCmd.getMsgId();
            messageChat.receiverId = rspCmd.getRecver();
            messageChat.senderId = rspCmd.getRecver();
            messageChat.msgContent = "1";
            messageChat.CCD = rspCmd.getCCD();
        }
        
        return messageChat;
    }
        
    /***
     * 处理网络返回的公共room聊天 回执信息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessagePublicChatFromNet(MessageBag bag) {
        // Builds a public-room MessageChat from the send reply. No original message is copied;
        // type is fixed to Charcter and chatType to Public.
        MessageChat messageChat = new MessageChat();
        UserSendPublicChatRspCmd rspCmd = (UserSendPublicChatRspCmd) receiveProtocObject(UserSendPublicChatRspCmd.class, bag);
        if (rspCmd != null) {
        	// Example: error code 0 gives msgState 5, the value the other mappings use for
        	// success; any other code, such as 3, gives 4.
        	messageChat.msgState = rspCmd.getErrorCode() == 0 ? 5 : 4;
        	messageChat.msgId = rspCmd.getMsgId();
        	messageChat.serialNumber = rspCmd.getHead().getSerialNumber();
        	messageChat.timestamp = rspCmd.getTimestamp();
            messageChat.receiverId = rspCmd.getRecver();
            messageChat.chatType = ChatType.Public;
            messageChat.type = MessageType.Charcter;
            messageChat.msgContent = "a";
        }
        
        return messageChat;
    }

    /***
     * 处理网络返回的群聊 回执信息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessageGroupChatFromNet(MessageBag bag) {
        // Group counterpart of callBackMessageSingleChatFromNet. msgState is set before inflation,
        // which does not write msgState. msgId, receiverId, senderId, msgContent and CCD are
        // written after it, so they replace the group message's values, including the group-name
        // receiverId.
        MessageChat messageChat = new MessageChat();
        UserSendGroupChatRspCmd rspCmd = (UserSendGroupChatRspCmd) receiveProtocObject(UserSendGroupChatRspCmd.class, bag);
        if (rspCmd != null) {
            GroupMsg msg = rspCmd.getOriginalMsg();
            messageChat.exceptionMsg = rspCmd.getErrormsg();
            messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                    .getHead().getSerialNumber() : "");
            // Group codes map SUCCESS to 5, NOT_GROUP_MEMBER to 3 and SYS_BUG to 2; anything else
            // gives -2.
            messageChat.msgState = getGroupRspSendCmdErrorCode(rspCmd.getErrorCode());
            inflateMessageChatByGroupMsg(messageChat, msg);
            messageChat.msgId = rspCmd.getMsgId();
            messageChat.receiverId = rspCmd.getRecver();
            messageChat.senderId = rspCmd.getRecver();
            messageChat.msgContent = "1";
            messageChat.CCD = rspCmd.getCCD();
        }
        
        return messageChat;
    }
    
    /**
     * 单聊消息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessageSingleChat(MessageBag bag) {
        // Parses a UserSendChatCmd into a MessageChat. Inflation replaces the receiverId taken
        // from getRecver with the inner message's recver, and a parse failure returns the default
        // MessageChat.
        MessageChat messageChat = new MessageChat();

        try {
            UserSendChatCmd rspCmd = UserSendChatCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                messageChat.receiverId = rspCmd.getRecver();
                Msg msg = rspCmd.getMsg();
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                        .getHead().getSerialNumber() : "");
                inflateMessageChatByMsg(messageChat, msg);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return messageChat;
    }

    /**
     * 群聊消息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessageGroupChat(MessageBag bag) {
        // Parses a UserSendGroupChatCmd; every body field, including receiverId as the group name,
        // comes from inflateMessageChatByGroupMsg.
        MessageChat messageChat = new MessageChat();

        try {
            UserSendGroupChatCmd rspCmd = UserSendGroupChatCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                        .getHead().getSerialNumber() : "");
                GroupMsg msg = rspCmd.getMsg();
                inflateMessageChatByGroupMsg(messageChat, msg);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return messageChat;
    }
    
    /**
     * 撤回消息
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessageRevocationChat(MessageBag bag) {
        // Parses a UserSendAbortChatCmd into a Revocation MessageChat with the same field mapping
        // as the received abort notice, storing the head's serial number in serialNumber.
        MessageChat messageChat = new MessageChat();

        try {
            UserSendAbortChatCmd rspCmd = UserSendAbortChatCmd.parseFrom(bag.data);
            
            AbortMsg abort = rspCmd.getMsg();
            
            messageChat.type = MessageType.Revocation;

            messageChat.chatType = RevocationMsg.getChatTypeByFlag(abort.getRelationType());
            messageChat.senderId = abort.getSender();
            messageChat.receiverId = abort.getRelationId();
            messageChat.msgId = abort.getMsgId();
            messageChat.timestamp = abort.getTimestamp();
            messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd.getHead().getSerialNumber() : "" );
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }


        return messageChat;
    }

    /**
     * 公共room聊天
     * 
     * @param bag
     * @return
     */
    public static MessageChat callBackMessagePublicChat(MessageBag bag) {
        // Parses a UserSendPublicChatCmd into a MessageChat; a parse failure returns the default
        // MessageChat.
        MessageChat messageChat = new MessageChat();

        try {
            UserSendPublicChatCmd rspCmd = UserSendPublicChatCmd.parseFrom(bag.data);

            Msg msg = rspCmd.getMsg();
            inflateMessageChatByMsg(messageChat, msg);
            // This must follow inflateMessageChatByMsg, which always writes Single; swapping the
            // two steps would leave a public-room chat typed as Single.
            messageChat.chatType = ChatType.Public;
            messageChat.serialNumber = (rspCmd.getHead() != null ? rspCmd
                    .getHead().getSerialNumber() : "");
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return messageChat;
    }

    /***
     * 将群聊消息的公有属性 赋予chat
     * 
     * @param messageChat
     * @param msg
     */
    public static void inflateMessageChatByGroupMsg(MessageChat messageChat,
            GroupMsg msg) {
        // Copies the fields shared by every group message into messageChat; every group parser in
        // this class calls it. Nothing happens when either argument is null. receiverId is always
        // overwritten with the group name and chatType with Group, so a caller that needs another
        // receiver or chat type must assign it after this call.
        if (msg != null && messageChat != null) {
            messageChat.receiverId = msg.getGroupName(); // 接收者群名
            messageChat.msgContent = msg.getContent(); // 消息正文
            messageChat.senderId = msg.getSender(); // 发送者..
            messageChat.seq = msg.getSeq(); // 序列号
            messageChat.chatType = ChatType.Group; // 群聊消息...
            messageChat.senderNickName = msg.getSenderNickname(); // 发送者群昵称
            messageChat.groupNickName = msg.getGroupNickname(); // 群名片
            // MessagehelpUtil maps the wire message type number to a MessageType; the abort check
            // at the end may still replace it.
            messageChat.type = MessagehelpUtil.getMessageTypeByInt(msg
                    .getMsgType()); // 消息类型
            messageChat.timestamp = msg.getTimestamp(); // 消息发送时间
            messageChat.msgId = msg.getMsgId(); // 消息的ID
            messageChat.sizeInfo = msg.getMsgSize(); // 消息正文大小
            messageChat.CCD = msg.getCCD();
            // msgLen is stored as pic_height and msgWide as pic_width.
            messageChat.pic_height = msg.getMsgLen();
            messageChat.pic_width = msg.getMsgWide();
            messageChat.remarkTag = msg.getRemark(); // 备注标签
            messageChat.syncRespType = msg.getSyncRespType();
            messageChat.forcedReadFlag = msg.getForcedReadFlag();
            messageChat.forcedReadObject = msg.getForcedReadObject();
            
            // The file name and image type are copied whenever an attribute object is returned;
            // when the attribute is unset on the wire they hold the protobuf defaults.
            FileAttr attr = msg.getFileAttr();
            if (attr != null) {
                messageChat.localFileName = attr.getFileName();
                messageChat.image_type = attr.getImageType();
            }
            
            // getPushTextByGatewayCommand returns null only for a null input, so a push-text bean
            // is set whenever the message supplies one.
            messageChat.setPushText(ProtobufTool.getPushTextByGatewayCommand(msg.getPushText()));
            
            // This check must stay after the type assignment above. A withdrawn message keeps its
            // other fields but is reported as Revocation whatever its original type; for example,
            // an image message with abort flag 1 ends up with type Revocation.
            if (msg.getAbortFlag() == RevocationFlag) {
                messageChat.type = MessageType.Revocation; // 撤回
            }
        }
    }
    
    /**
     * 将单聊消息的公有属性 赋予chat
     * 
     * @param messageChat
     * @param msg
     */
    public static void inflateMessageChatByMsg(MessageChat messageChat, Msg msg) {
        // Single-chat counterpart of inflateMessageChatByGroupMsg. receiverId comes from the
        // message's recver and chatType is always Single, so callers such as
        // callBackMessagePublicChat reassign chatType afterwards. The group nickname and
        // forced-read fields are not touched.
        if (msg != null && messageChat != null) {
            messageChat.msgContent = msg.getContent(); // 消息正文
            messageChat.senderId = msg.getSender(); // 发送者..
            messageChat.receiverId = msg.getRecver(); // 接收者.
            messageChat.seq = msg.getSeq(); // 序列号
            messageChat.senderNickName = msg.getSenderNickname(); // 发送者昵称
            messageChat.chatType = ChatType.Single; // 单聊消息...
            messageChat.sizeInfo = msg.getMsgSize(); // 消息正文大小
            messageChat.type = MessagehelpUtil.getMessageTypeByInt(msg
                    .getMsgType());
            messageChat.timestamp = msg.getTimestamp(); // 消息发送时间
            messageChat.msgId = msg.getMsgId();
            messageChat.CCD = msg.getCCD();
            messageChat.pic_height = msg.getMsgLen();
            messageChat.pic_width = msg.getMsgWide();
            messageChat.remarkTag = msg.getRemark(); // 消息的备注标签
            messageChat.syncRespType = msg.getSyncRespType();
            
            FileAttr attr = msg.getFileAttr();
            if (attr != null) {
                messageChat.localFileName = attr.getFileName();
                messageChat.image_type = attr.getImageType();
            }
            
            messageChat.setPushText(ProtobufTool.getPushTextByGatewayCommand(msg.getPushText()));
            
            // The chat is logged before the abort check, so for a withdrawn message the logged
            // type is the original one, not Revocation.
            BnLog.d("inflateMessageChatByMsg", "inflateMessageChatByMsg chat value : " + messageChat.toString());
            // Same override as in the group inflater: an abort flag equal to RevocationFlag wins
            // over the mapped type.
            if (msg.getAbortFlag() == RevocationFlag) {
                messageChat.type = MessageType.Revocation; // 撤回
            }
        }
    }

    /**
     * 解析GFR消息的接收回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvGFRRspToRspCmd(MessageBag bag) {
        // Maps a GFR receive receipt to ServerRecvChatRspToRsp with msgResponseType 8, storing the
        // start message id both as msgId and as original_read_sender. It returns null when the bag
        // is null or cannot be parsed.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvGFRRspToRspCmd rspCmd = (ServerRecvGFRRspToRspCmd) receiveProtocObject(ServerRecvGFRRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getStartMsgId();
            rsp.original_read_sender = rspCmd.getStartMsgId();
            rsp.msgResponseType = 8;
        }
        
        return rsp;
    }
    
    public static ServerRecvChatRspToRsp receiveServerReadGFRMsgToRspCmd(MessageBag bag) {
        // Maps a GFR read receipt with type 7. The result is non-null whenever parsing succeeds,
        // but its fields are filled only when the ids join into a non-empty string; for example,
        // ids ["a","b"] give "a,b" in both msgId and original_read_sender.
        ServerRecvChatRspToRsp rsp = null;
        
        ServerReadGFRMsgToRspCmd rspCmd = (ServerReadGFRMsgToRspCmd) receiveProtocObject(ServerReadGFRMsgToRspCmd.class, bag);
        if (rspCmd != null) {        
            rsp = new ServerRecvChatRspToRsp();
            String ids = getGFMsgIds(rspCmd.getMsgIdList());
            if (!TextUtils.isEmpty(ids)) {
                rsp.msgId = ids;
                rsp.original_read_sender = ids;
                rsp.msgResponseType = 7;
            }
        }
        return rsp;
    }

    public static String getGFMsgIds(List<String> listIds) {
        // Joins the ids with commas by adding a trailing comma to each and cutting the last
        // character at the end: ["m1","m2"] builds "m1,m2," and returns "m1,m2". A null or empty
        // list returns "", and a null element is appended as the text "null" by string
        // concatenation.
        String ids = "";
        
        if (listIds != null && !listIds.isEmpty()) {
            for (String key : listIds) {
                ids += key + ",";
            }
        }
        
        // The substring is reached only for a non-empty string, so length() - 1 is at least 0; a
        // list holding one empty id builds "," and returns "".
        return TextUtils.isEmpty(ids) ? "" : ids.substring(0, ids.length() - 1);
    }

    /***
     * 解析离线单聊消息的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvOfflineChatRspToRspCmd(
            MessageBag bag) {
        // Offline single-chat receipt, type 4. recvType is copied from the command, and the start
        // message id fills both msgId and original_read_sender.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvOfflineChatRspToRspCmd rspCmd = (ServerRecvOfflineChatRspToRspCmd) receiveProtocObject(
                ServerRecvOfflineChatRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getStartMsgId();
            rsp.recvType = rspCmd.getType();
            rsp.original_read_sender = rspCmd.getStartMsgId();
            rsp.msgResponseType = 4;
        }
        
        return rsp;
    }

    /***
     * 解析离线群聊消息的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvOfflineGroupChatRspToRspCmd(
            MessageBag bag) {
        // Offline group-chat receipt, type 5, built the same way as the offline single-chat
        // receipt.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvOfflineGroupChatRspToRspCmd rspCmd = (ServerRecvOfflineGroupChatRspToRspCmd) receiveProtocObject(
                ServerRecvOfflineGroupChatRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getStartMsgId();
            rsp.recvType = rspCmd.getType();
            rsp.original_read_sender = rspCmd.getStartMsgId();
            rsp.msgResponseType = 5;
        }
        
        return rsp;
    }

    /***
     * 解析离线系统通知的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvOfflineSysNotifyRspToRspCmd(
            MessageBag bag) {
        // Offline system-notify receipt, type 6; recvType is not assigned here, so it keeps the
        // bean's default.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvOfflineSysNotifyRspToRspCmd rspCmd = (ServerRecvOfflineSysNotifyRspToRspCmd) receiveProtocObject(
                ServerRecvOfflineSysNotifyRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getStartMsgId();
            rsp.original_read_sender = rspCmd.getStartMsgId();
            rsp.msgResponseType = 6;
        }
        
        return rsp;
    }

    /****
     * 用户删除消息回执记录
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveUserDelChatRecordRspCmd(
            MessageBag bag) {
        // Delete-record receipt, type 10; the deleted message id fills both msgId and
        // original_read_sender.
        ServerRecvChatRspToRsp rsp = null;
        UserDelChatRecordRspCmd rspCmd = (UserDelChatRecordRspCmd) receiveProtocObject(
                UserDelChatRecordRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getMsgId();
            rsp.original_read_sender = rspCmd.getMsgId();
            rsp.msgResponseType = 10;
        }
        return rsp;
    }

    /**
     * 处理服务订阅读取消息回执
     * 
     * @param bag
     * @return
     */
    public static MessageChat receiveSyncSubScriptionReadRspCmd(
            MessageBag bag) {
        // Converts a subscription read sync into a MessageChat through inflateMessageChatByMsg, so
        // chatType is Single and no head serial number is copied. An empty MessageChat is returned
        // when receiveProtocObject gives null.
        SyncSubScriptionReadRspCmd rspCmd = (SyncSubScriptionReadRspCmd) receiveProtocObject(
                SyncSubScriptionReadRspCmd.class, bag);
        MessageChat messageChat = new MessageChat();
        if (rspCmd != null) {
            Msg msg = rspCmd.getMsgInfo();
            inflateMessageChatByMsg(messageChat, msg);
        }
        return messageChat;
    }

    /**
     * 处理服务订阅消息读取回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvSubScriptionRspToRspCmd(
            MessageBag bag) {
        // Subscription read receipt, type 9; here original_read_sender holds the user name rather
        // than a message id.
        ServerRecvChatRspToRsp rsp = null;
        ServerSubScriptionReadRspCmd rspCmd = (ServerSubScriptionReadRspCmd) receiveProtocObject(
                ServerSubScriptionReadRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getMsgId();
            rsp.recvType = rspCmd.getType();
            rsp.original_read_sender = rspCmd.getUserName();
            rsp.msgResponseType = 9;
        }
        
        return rsp;
    }

    /**
     * 解析单聊消息的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvChatRspToRspCmd(
            MessageBag bag) {
        // Single-chat receipt, type 1; original_read_sender is the original sender of the
        // acknowledged message.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvChatRspToRspCmd rspCmd = (ServerRecvChatRspToRspCmd) receiveProtocObject(
                ServerRecvChatRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getMsgId(); // 消息ID
            rsp.recvType = rspCmd.getType();
            rsp.original_read_sender = rspCmd.getOriginalSender();
            // msgResponseType tells apart the receipt parsers in this class: 1 single, 2 group, 3
            // system notify, 4 offline single, 5 offline group, 6 offline notify, 7 GFR read, 8
            // GFR receive, 9 subscription read, 10 delete record.
            rsp.msgResponseType = 1;
        }
        
        return rsp;

    }

    /**
     * 解析群聊消息的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvGroupChatRspToRspCmd(
            MessageBag bag) {
        // Group-chat receipt, type 2; original_read_sender holds the original group name instead
        // of a user.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvGroupChatRspToRspCmd rspCmd = (ServerRecvGroupChatRspToRspCmd) receiveProtocObject(
                ServerRecvGroupChatRspToRspCmd.class, bag);

        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getMsgId(); // 消息ID
            rsp.recvType = rspCmd.getType();
            rsp.original_read_sender = rspCmd.getOriginalGroupName(); // 群名
            rsp.msgResponseType = 2;
        }
        
        return rsp;

    }

    /**
     * 解析系统通知的回执
     * 
     * @param bag
     * @return
     */
    public static ServerRecvChatRspToRsp receiveServerRecvSysNotifyRspToRspCmd(
            MessageBag bag) {
        // System-notify receipt, type 3; original_read_sender is set to the fixed label
        // "SystemMessage" rather than to a value from the command.
        ServerRecvChatRspToRsp rsp = null;
        ServerRecvSysNotifyRspToRspCmd rspCmd = (ServerRecvSysNotifyRspToRspCmd) receiveProtocObject(
                ServerRecvSysNotifyRspToRspCmd.class, bag);
        if (rspCmd != null) {
            rsp = new ServerRecvChatRspToRsp();
            rsp.msgId = rspCmd.getMsgId();
            rsp.original_read_sender = "SystemMessage";
            rsp.msgResponseType = 3;
        }
        
        return rsp;

    }

    /**
     * 处理用户在别的设备删除系统消息的回执
     * 
     * @param bag
     * @return
     */
    public static String receiveSyncSystemMsgDeleteCmd(MessageBag bag) {
        // Returns the deleted system message id, or "" when the bag is null, cannot be parsed, or
        // carries an empty id, so callers can test the result with TextUtils.isEmpty.
        String deleteMsgId = "";
        SyncSystemMsgDeleteCmd rspCmd = (SyncSystemMsgDeleteCmd) receiveProtocObject(
                SyncSystemMsgDeleteCmd.class, bag);
        if (rspCmd != null && !TextUtils.isEmpty(rspCmd.getMsgId())) {
            deleteMsgId = rspCmd.getMsgId();
        }
        
        return deleteMsgId;
    }

    /**
     * 处理用户在别的设备已读验证消息的同步
     * 
     * @param bag
     * @return
     */
    public static String receiveSyncAuthenticationMsgReadCmd(MessageBag bag) {
        // Returns the user name from the read-sync command, or "" for a null bag, bad bytes or an
        // empty name.
        String userId = "";
        SyncAuthenticationMsgReadCmd rspCmd = (SyncAuthenticationMsgReadCmd) receiveProtocObject(
                SyncAuthenticationMsgReadCmd.class, bag);
        if (rspCmd != null && !TextUtils.isEmpty(rspCmd.getUserName())) {
            userId = rspCmd.getUserName();
        }
        
        return userId;
    }

    /**
     * 系统通知同步回复
     * 
     * @param bag
     * @return
     */
    public static UserReadSysNotify receiveSyncUserReadSysNotifyRspCmd(MessageBag bag) {
        // Returns null when the bag is null or cannot be parsed; otherwise a UserReadSysNotify
        // with the message id and the message type.
        UserReadSysNotify sysNotify = null;
        SyncUserReadSysNotifyRspCmd rspCmd = (SyncUserReadSysNotifyRspCmd) receiveProtocObject(
                SyncUserReadSysNotifyRspCmd.class, bag);
        if (rspCmd != null) {
            sysNotify = new UserReadSysNotify();
            sysNotify.messageId = rspCmd.getMsgId();
            sysNotify.messageType = rspCmd.getMessageType();
        }
        
        return sysNotify;
    }
    

    
    public static GroupForceRead receiveSyncGroupForcedReadMsgCmd(MessageBag bag) {
        // Always returns a GroupForceRead; messageIds and userName are set only after a successful
        // parse, and messageIds holds the list returned by the parsed command.
        GroupForceRead fReadRsp = new GroupForceRead();
        
        try {
            SyncGroupForcedReadCmd rspCmd = SyncGroupForcedReadCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                fReadRsp.messageIds = rspCmd.getMsgIdList();
                fReadRsp.userName = rspCmd.getUserName();
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return fReadRsp;
    }
    
    public static List<MessageChat> receiveGroupForcedReadMsgCmd(
            MessageBag bag) {
        // Converts each forced-read group message into its own MessageChat. receiverId is set from
        // the command's recver before inflation, which then replaces it with the group name. A
        // parse failure or an empty array returns an empty list.
        List<MessageChat> messages = new ArrayList<MessageChat>();
        
        try {
            GroupForcedReadMsgCmd rspCmd = GroupForcedReadMsgCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                List<GroupMsg> groupMsgs = rspCmd.getMsgArrayList();
                for (GroupMsg item : groupMsgs) {
                    MessageChat messageChat = new MessageChat();
                    messageChat.receiverId = rspCmd.getRecver();
                    inflateMessageChatByGroupMsg(messageChat, item);
                    messages.add(messageChat);
                }
                
                return messages;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return messages;
    }
        
    /**
     * 系统通知消息
     * 
     * @param bag
     * @return
     */
    public static SystemNotify receiveSystemNotifyCmd(MessageBag bag) {
        // Returns null for a null bag or bad bytes; otherwise one SystemNotify filled from the
        // command's message, without the isValid filter used for offline notifies.
        SystemNotify sysNotify = null;
        SystemSendNotifyCmd rspCmd = (SystemSendNotifyCmd) receiveProtocObject(
                SystemSendNotifyCmd.class, bag);
        if (rspCmd != null) {
            sysNotify = new SystemNotify();
            NotifyMsg msg = rspCmd.getMsg();
            inflateSystemNotifyByMsg(msg, sysNotify);
            
        }
        
        return sysNotify;
    }

    /**
     * 离线系统通知
     * 
     * @param bag
     * @return
     */
    public static LinkedList<SystemNotify> receiveOfflineSystemNotifyCmd(
            MessageBag bag) {
        // Converts a batch of offline notifies into a list, skipping any notify whose isValid() is
        // false. Each notify's isHasOfflineNotify is true while the server reports the batch as
        // unfinished; finish=false marks every kept notify that way. An empty or null batch
        // returns an empty list.
        LinkedList<SystemNotify> listSysNotify = new LinkedList<SystemNotify>();
        OfflineSystemNotifyCmd rspCmd = (OfflineSystemNotifyCmd) receiveProtocObject(
                OfflineSystemNotifyCmd.class, bag);
        if (rspCmd != null) {
            List<NotifyMsg> list = rspCmd.getMsgList();    /** 这里做了消息的批量处理 **/
            if (list != null && !list.isEmpty()) {
                for (NotifyMsg notifyMsg : list) {
                    SystemNotify sysNotify = new SystemNotify();
                    inflateSystemNotifyByMsg(notifyMsg, sysNotify);
                    if (sysNotify.isValid()) { // 合法有效才加进去
                        listSysNotify.add(sysNotify);
                    }
                    // The flag is set after the add, which still reaches the listed object because
                    // the list holds the same reference; notifies rejected by isValid also receive
                    // it but are dropped.
                    sysNotify.isHasOfflineNotify = !rspCmd.getFinish();
                }
                
            } else {
                SystemNotify sysNotify = new SystemNotify();
                sysNotify.isFakeNotify = true;
                sysNotify.isHasOfflineNotify = (!rspCmd.getFinish() ? true : false);
            }

        }
        
        return listSysNotify;
    }

    /**
     * Copies one NotifyMsg into a SystemNotify and does nothing if either argument is null. The
     * two account lists are copied into new LinkedLists only when non-empty, so an empty wire list
     * leaves the bean's existing value in place.
     */
    private static void inflateSystemNotifyByMsg(NotifyMsg msg,
            SystemNotify sysNotify) {
        if (msg != null && sysNotify != null) {
            sysNotify.group_code = msg.getGroupCode();
            if (msg.getNotifyAccountsList() != null
                    && !msg.getNotifyAccountsList().isEmpty()
                    ) {
                sysNotify.notify_accounts = new LinkedList<String>(msg
                        .getNotifyAccountsList());
            }
            sysNotify.notify_group = msg.getNotifyGroup();
            sysNotify.notify_text = msg.getNotifyText();
            sysNotify.notifyScope = msg.getNotifyScope();
            sysNotify.notifyType = msg.getNotifyType();
            sysNotify.timestamp = msg.getTimestamp();
            sysNotify.msgId = msg.getMsgId();
            sysNotify.readFlag = msg.getReadFlag();
            sysNotify.countFlag = msg.getCountFlag();
            sysNotify.messageType = msg.getMessageType();
            if (msg.getUserAccountsList() != null
                    && !msg.getUserAccountsList().isEmpty()
                    ) {
                sysNotify.user_accounts = new LinkedList<String>(msg
                        .getUserAccountsList());
            }
        }
    }
    
    /***
     * 接收离线单聊消息 没有离线单聊消息时返回一条占位消息
     * 
     * @param bag
     * @return
     */
    public static LinkedList<MessageChat> receiveOfflineSingleChat(
            MessageBag bag) {
        // Converts a batch of offline single chats. Each message gets serialNumber "1", which
        // inflation leaves alone, and a receiverId from the command, which inflation replaces with
        // the message's recver; only messages passing isValid() are kept. An empty batch yields
        // one MessageChat marked isFakeMsg, while a parse failure yields an empty list.
        LinkedList<MessageChat> listOfflineMsg = new LinkedList<MessageChat>();
        try {
            OfflineMsgCmd rspCmd = OfflineMsgCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                List<com.braredex.chat.socket.Protocol.GatewayCommand.Msg> list = rspCmd
                        .getMsgArrayList();
                if (list != null && !list.isEmpty()) {
                    for (com.braredex.chat.socket.Protocol.GatewayCommand.Msg msg : list) {
                        MessageChat messageChat = new MessageChat();
                        messageChat.receiverId = rspCmd.getRecver();
                        messageChat.serialNumber = "1";
                        inflateMessageChatByMsg(messageChat, msg);
                        if (messageChat.isValid()) {
                            listOfflineMsg.add(messageChat);
                        } 
                        // isHasOffLineMsg is true while the server reports more offline messages
                        // (finish false); it is written after the add, on the same object the list
                        // holds.
                        messageChat.isHasOffLineMsg = !rspCmd.getFinish();
                    }
                } else {
                    MessageChat messageChat = new MessageChat();
                    messageChat.isFakeMsg = true;
                    listOfflineMsg.add(messageChat);

                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return listOfflineMsg;

    }

    /***
     * 接收离线群聊消息 没有离线群聊消息时返回一条占位消息
     * 
     * @param bag
     * @return
     */
    public static LinkedList<MessageChat> receiveOfflineGroupChat(
            MessageBag bag) {
        // Group counterpart of receiveOfflineSingleChat, with the same serial number "1", isValid
        // filter and single isFakeMsg entry for an empty batch; receiverId ends up as each
        // message's group name after inflation.
        LinkedList<MessageChat> listOfflineMsg = new LinkedList<MessageChat>();
        try {
            OfflineGroupMsgCmd rspCmd = OfflineGroupMsgCmd.parseFrom(bag.data);
            if (rspCmd != null) {
                List<GroupMsg> list = rspCmd.getMsgArrayList();
                if (list != null && !list.isEmpty()) {
                    for (GroupMsg msg : list) {
                        MessageChat messageChat = new MessageChat();
                        messageChat.receiverId = rspCmd.getRecver();
                        messageChat.serialNumber = "1";
                        inflateMessageChatByGroupMsg(messageChat, msg);
                        if (messageChat.isValid()) {
                            listOfflineMsg.add(messageChat);
                        } 
                    }
                } else {
                    MessageChat messageChat = new MessageChat();
                    messageChat.isFakeMsg = true;
                    listOfflineMsg.add(messageChat);
                }
            }            
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        
        return listOfflineMsg;
    }

    /***
     * 从获取服务器统一rsp里面获取错误码
     * 
     * @param statusCode
     * @return 返回-2表示 未知的错误码
     */
    private static int getSingleRspSendCmdErrorCode(
            UserSendChatRspCmd.ErrorCode statusCode) {
        // Maps the single-chat send result enum to the app's message state: SUCCESS gives 5,
        // NOT_FRIEND 1, SYS_BUG 2, and null or any other constant gives -2. compareTo on enum
        // constants compares their ordinals, so a result of 0 means the same constant.
        int code = -2;
        if (statusCode != null) {
            if (UserSendChatRspCmd.ErrorCode.SUCCESS.compareTo(statusCode) == 0) { // 发送成功
                code = 5;
            } else if (UserSendChatRspCmd.ErrorCode.NOT_FRIEND
                    .compareTo(statusCode) == 0) { // 不是好友
                code = 1;
            } else if (UserSendChatRspCmd.ErrorCode.SYS_BUG
                    .compareTo(statusCode) == 0) { // 系统错误
                code = 2;
            }
        }
        return code;
    }

    /***
     * 这里的状态码由硬编码定义
     * @param statusCode
     * @return
     */
    private static int getSingleRspSendCmdErrorCode(int statusCode) {
        // Int form of the same mapping, compared with each constant's wire number; it also maps
        // RECEIVER_NOT_EXIST to 7. Example: a status equal to NOT_FRIEND's number returns 1, and
        // an unlisted number returns -2.
        if (UserSendChatRspCmd.ErrorCode.SUCCESS.getNumber() == statusCode) {// 发送成功
            return 5;
        }

        if (UserSendChatRspCmd.ErrorCode.NOT_FRIEND.getNumber() == statusCode) {// 不是好友
            return 1;
        }

        if (UserSendChatRspCmd.ErrorCode.SYS_BUG.getNumber() == statusCode) {// 系统错误
            return 2;
        }
        
        if (UserSendChatRspCmd.ErrorCode.RECEIVER_NOT_EXIST.getNumber() == statusCode) {// 账号不存在
            return 7;
        }
        return -2;
    }
    
    /***
     * 从获取服务器统一rsp里面获取群聊错误码
     * @param statusCode
     * @return 返回-2表示 未知的错误码
     */
    private static int getGroupRspSendCmdErrorCode(
            UserSendGroupChatRspCmd.ErrorCode statusCode) {
        // Group version: SUCCESS gives 5, NOT_GROUP_MEMBER 3, SYS_BUG 2, and null or anything else
        // gives -2; codes 5 and 2 match the single-chat mapping.
        int code = -2;
        if (statusCode != null) {
            if (UserSendGroupChatRspCmd.ErrorCode.SUCCESS.compareTo(statusCode) == 0) { // 发送成功
                code = 5;
            } else if (UserSendGroupChatRspCmd.ErrorCode.NOT_GROUP_MEMBER
                    .compareTo(statusCode) == 0) { // 不是群成员
                code = 3;
            } else if (UserSendGroupChatRspCmd.ErrorCode.SYS_BUG
                    .compareTo(statusCode) == 0) { // 系统错误
                code = 2;
            }
        }
        return code;
    }

    /***
     * 这里的群聊状态码由硬编码定义
     * @param statusCode
     * @return
     */
    private static int getGroupRspSendCmdErrorCode(int statusCode) {
        // Int form of the group mapping, matched on wire numbers with the same results; it has no
        // receiver-not-found case.
        if (UserSendGroupChatRspCmd.ErrorCode.SUCCESS.getNumber() == statusCode) {// 发送成功
            return 5;
        }

        if (UserSendGroupChatRspCmd.ErrorCode.NOT_GROUP_MEMBER.getNumber() == statusCode) {// 不是群成员
            return 3;
        }

        if (UserSendGroupChatRspCmd.ErrorCode.SYS_BUG.getNumber() == statusCode) {// 系统错误
            return 2;
        }
        return -2;
    }

    
    /**
     * Builds the outgoing PushText message from the bean. A null bean returns null; when
     * isNeedPush is false only needPush=false is set, and text, cType and cValue stay at their
     * defaults.
     */
    public static GatewayCommand.PushText getGatewayCommandPushText(PushText pushTxt) {
        GatewayCommand.PushText pushText = null;
        
        if (pushTxt != null) {
            if (!pushTxt.isNeedPush) {
                pushText = GatewayCommand.PushText.newBuilder()
                        .setNeedPush(false)
                        .build();
            } else {
                // The generated setText throws NullPointerException for a null string, so
                // pushContent must be set whenever isNeedPush is true.
                pushText = GatewayCommand.PushText.newBuilder()
                        .setNeedPush(true)
                        .setText(pushTxt.pushContent)
                        .setCtype(pushTxt.cType)
                        .setCvalue(pushTxt.cValue)
                        .build();
            }
        }
        
        return pushText;
    }
    
    
    /**
     * Reverse of getGatewayCommandPushText. A null input returns null; otherwise isNeedPush
     * mirrors getNeedPush, and text, cType and cValue are copied only when a push is needed, so a
     * non-push item yields a bean with those fields at their defaults.
     */
    public static PushText getPushTextByGatewayCommand(GatewayCommand.PushText item) {
        PushText pushText = new PushText();

        if (item != null) {
            pushText.isNeedPush = true;
            if (item.getNeedPush()) {
                pushText.isNeedPush = true;
                pushText.cType = item.getCtype();
                pushText.cValue = item.getCvalue();
                pushText.pushContent = item.getText();
            } else {
                pushText.isNeedPush = false;
            }
        } else {
            pushText = null;
        }
        
        return pushText;
    }
}
