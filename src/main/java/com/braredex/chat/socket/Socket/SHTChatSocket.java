/*
 * Maintains one client TCP connection to the chat server and relays its traffic to an
 * OnSHTChatSocketEventLisenter. start connects on a thread-pool task with a 10-second timeout; on
 * success handlerSuccess hands the socket's streams to the read and write threads, reports
 * onConnected and schedules the heartbeat. Timing runs through mHandler codes: 3 sends a heartbeat
 * and arms the 30-second timeout 4, a client heartbeat read back cancels 4 and schedules the next
 * 3, and 4 tears the link down. Received messages (2) and send results (5 failed, 6 sent) reach
 * the listener on mHandler's thread.
 */
package com.braredex.chat.socket.Socket;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.MessageBag;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Protocol.IBaseCommand;
import com.braredex.chat.socket.Protocol.Tool.ProtobufTool;
import com.braredex.chat.socket.Thread.ReadThread;
import com.braredex.chat.socket.Thread.WriteThread;
import com.braredex.chat.socket.Util.ThreadPoolUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 用于连接socket服务器，sdk核心类
 */
public class SHTChatSocket implements Handler.Callback {
	private static SHTChatSocket mShtChatSocket ;
	private Socket mSocket ;
	private ReadThread mReadTh ;
	private WriteThread mWriteTH ;
	private OnSHTChatSocketEventLisenter _l;
	/**
	 * Bound to the Looper of the thread that constructs this object; its messages carry the codes
	 * handled in handleMessage.
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * Only handlerSuccess sets CONNECT, and start refuses to run unless this is NONE, so a state
	 * set through setIsConnect also blocks reconnecting until stop or a failure resets it.
	 */
	private State isConnect = State.NONE ;
	private static final String TAG = SHTChatSocket.class.getName();

	/**
	 * 是否正在连接
	 */
	private boolean isStarting = false;
	private NetIPInfo netIPInfo = NetIPInfo.newInstance();
	/**
	 * 连接失败的次数
	 */
	private int errorNum;
	private GatherErrorLog errorlog = GatherErrorLog.newInstance();
	private GatherUserLog userLog = GatherUserLog.newInstance();

	/**
	 * 当前连接socket的状态
	 */
	public enum State{
		NONE , CONNECT , VERTIFY , INITCONFIGUE , LOGIN;
	}

	public SHTChatSocket(){
		BnLog.d(TAG,"SHTChatSocket constrcuct");
	}

	public static SHTChatSocket newInstance(){
		if (mShtChatSocket == null) {
			mShtChatSocket = new SHTChatSocket();
		}

		return mShtChatSocket ;
	}

	public void setOnSHTChatSocketEventLisenter(OnSHTChatSocketEventLisenter lisent){
		this._l = lisent ;
	}

	/**
	 * Synchronized like handlerFailure, which the read thread runs when this closes its stream.
	 */
	public synchronized void stop(){
		// The heartbeat and its timeout end with the connection; handlerSuccess starts them again.
		deleteFailureSendHeartBag();
		if(mReadTh != null ){
			mReadTh.stop();
			mReadTh = null ;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(mWriteTH != null ){
			mWriteTH.stop();
			mWriteTH = null;
		}
		try {
			if(mSocket != null )mSocket.close();
			// onClose(2) is reported only if a socket was open and a listener is set; state and
			// mSocket are reset even when close throws.
			if(_l != null && mSocket != null ){
				isConnect = State.NONE ;
				_l.onClose(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		isConnect = State.NONE ;
		mSocket = null ;

	}

	public boolean isStarting(){
		return isStarting;
	}

	public  void start(){
		BnLog.d(TAG, "NetInfo netAddress : "+netIPInfo.getNetAddress(getIpPosition())+"/n"+
				" + netPort : "+netIPInfo.getNetPort()+" /n uploadIp + "+netIPInfo.getUploadStreamUrl()+"/n downloadIP "+netIPInfo.getDownloadStreamURL());
		userLog.d("start initConnect", "socket connect", "", "");
		BnLog.i(TAG,"开始连接Socket");
		// Three guards make the call a no-op: no listener, a connect already in flight, or a state
		// other than NONE.
		if(_l == null ){
			BnLog.d(TAG,"OnSHTChatSocketEventLisenter cannt null");
			userLog.d("OnSHTChatSocketEventLisenter cannt null", "socket connect", "", "");
			return ;
		}else if(isStarting){
			BnLog.d(TAG,"now is staring.....");
			userLog.d("now is staring.....", "socket connect", "", "");
			return ;
		}else if(isConnect != State.NONE){
			BnLog.d(TAG,"now connect state is : "+isConnect);
			userLog.d("now connect state is : "+isConnect, "socket connect", "", "");
			return ;
		}
		// 把启动socket的操作放到线程池里面处理
		AsyncTask<Void , Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the calling thread inside executeOnExecutor, so isStarting
				// is already true before start returns.
				isStarting = true ;
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String msg =null ;
				BnLog.d(TAG, "doInBackGround : ip "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort());
				try {
					SocketAddress address = new InetSocketAddress(netIPInfo.getNetAddress(getIpPosition()),netIPInfo.getNetPort());
					mSocket = new Socket() ;
					mSocket.connect(address,10000);
				} catch (Exception e) {
					msg = e.getMessage();
					BnLog.d(TAG,"Exception Msg : "+msg);
					// Replaced by a fixed string because getMessage may return null, which
					// onPostExecute would take as success.
					msg = "fail";
					mSocket = null ;
					errorlog.d("Socket connect", "Socket Connect fail ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort());
					userLog.d("Socket Connect fail ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort(), "socket connect", "", "");
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(TextUtils.isEmpty(result) && mSocket != null ){
					try {
						// 连接成功时，连接的socket
						errorlog.d("Socket connect", "Socket Connect success ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort());
						userLog.d("Socket Connect success ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort(), "socket connect", "", "");
						BnLog.i(TAG,"连接Socket成功");
						errorNum =0;
						// Stream setup errors from handlerSuccess are caught here, so isStarting
						// is still cleared below.
						handlerSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					errorlog.d("doInBackground", "Socket Connect fail ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort());
					userLog.d("Socket Connect fail ip : "+netIPInfo.getNetAddress(getIpPosition())+"port : "+netIPInfo.getNetPort(), "socket connect", "", "");
					// 连接socket失败时返回给上层

					BnLog.i(TAG, "连接Socket失败");
					if(_l != null ){
						// Status 1 marks a connect that never succeeded, unlike 2 for closing an
						// open one; errorNum counts this failure only when a listener is set.
						_l.onClose(1);
						isConnect = State.NONE;
						errorNum++;
					}
				}
				isStarting = false ;
			}
		};
		task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);

	}

	/**
	 * 移除心跳失败的消息，重新开始心跳
	 */
	public void deleteFailSendHeartBagFunc(){
		// Removing code 4 cancels the pending heartbeat timeout, so the connection stays up while
		// replies keep arriving.
		mHandler.removeMessages(4);
		startHeartBag();
	}



	private void handlerSuccess() throws IOException{
		// The read and write threads are created once and kept across reconnects; each new socket
		// only hands them its streams and calls process.
		if( mReadTh == null ){
			mReadTh = new ReadThread();
			mReadTh.setonReadThreadLisenter(new ReadThread.onReadThreadLisenter() {

				// A client heartbeat read from the socket is the reply the timeout waits for, a
				// server heartbeat is echoed back, and anything else goes through mHandler as code
				// 2.
				@Override
				public void onReadMsg(MessageBag bag) {
					// 收到心跳包时，去掉发送失败的消息
					if (ProtobufTool.isClassProperty(bag, IBaseCommand.ClientHeartCmd.Property.class)){
						userLog.d("heart get", "ClientHeartCmd", "", "");
						deleteFailSendHeartBagFunc();
					} else if (ProtobufTool.isClassProperty(bag, IBaseCommand.ServerHeartCmd.Property.class)){
						//收到服务器过来的心跳 回写给服务器
						sendMessageBag(bag);
					} else{
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = bag;
						mHandler.sendMessage(msg);
					}

				}
				@Override
				public void onHandlerFail() {
					userLog.d("mReadTh", "onHandlerFail", "", "");
					// A failed read ends the connection, so its heartbeat ends too.
					deleteFailureSendHeartBag();
					handlerFailure();
				}
			});
			mReadTh.start();
		}
		mReadTh.setInputStream(mSocket.getInputStream());
		mReadTh.process();
		if(mWriteTH == null ){
			mWriteTH = new WriteThread();
			mWriteTH.setOnWriteSocketEventLisenter(new WriteThread.OnWriteSocketEventLisenter() {

				@Override
				public void onWriteReceipt(int stype, MessageBag bag) {
					// 不是心跳包
					if (!ProtobufTool.isClassProperty(bag, IBaseCommand.ClientHeartCmd.Property.class) &&
						!ProtobufTool.isClassProperty(bag, IBaseCommand.ServerHeartCmd.Property.class)){
						Message msg = mHandler.obtainMessage();
						if(stype == -1){
							msg.what = 5;
						}else if(stype == 0){
							msg.what = 6;

						}
						msg.obj  = bag;
						mHandler.sendMessage(msg);
					}
					

				}
				@Override
				public void onHandlerFail() {
					handlerFailure();
				}
			});
			mWriteTH.start();
		}
		mWriteTH.setOutputStream(mSocket.getOutputStream());
		mWriteTH.process();
		// Without a listener the state stays NONE and nothing is reported, yet the heartbeat still
		// starts.
		if(_l != null){
			isConnect = State.CONNECT ;
			_l.onConnected();
		}
		// A heartbeat timeout left from an earlier connection is dropped, and the first heartbeat
		// is sent 10 seconds after connecting.
		deleteFailSendHeartBagFunc();
	}

	private void startHeartBag(){
		BnLog.d(TAG,"start Heart");
		//连接成功之后  定时发送心跳包到服务器
		mHandler.removeMessages(3);
		mHandler.sendEmptyMessageDelayed(3, 10000L);
	}

	public State getisConnect(){
		return isConnect ;
	}

	public void setIsConnect(State item){
		this.isConnect = item;
	}

	@Override
	public boolean handleMessage(Message arg0) {
		int s = arg0.what;
		MessageBag bean = (MessageBag) arg0.obj ;
		switch(s){
			// 发送心跳包
			case 3:
				// One cycle: the heartbeat goes out 10 s after the last reply or connect, and the
				// link fails unless a client heartbeat comes back within 30 s of sending.
				MessageBag heartBag = createClientHeart();
				sendMessageBag(heartBag);
				handlerFailureSendHeartBag();
				break;
			// 心跳超时
			case 4:
				handlerFailure();
				break ;
			// 收到消息
			case 2:
				BnLog.d(TAG, "....................Start : "+System.currentTimeMillis());
				if(bean != null&& _l != null ){
					_l.onRecMessage(bean);
				}
				break ;
			// 消息发送失败
			case 5:
				if(bean != null&& _l != null ){
					_l.onCallBackSendMsg(-1 , bean);
				}
				break ;
			// 消息发送成功
			case 6:
				if(bean != null&& _l != null ){
					_l.onCallBackSendMsg(0,bean);
				}
			default:break ;
		}
		return false;
	}

	private MessageBag createClientHeart(){
		userLog.d("heart send", "ClientHeartCmd", "", "");
		MessageBag heartBag = new MessageBag();
		IBaseCommand.ClientHeartCmd.Property property = ProtobufTool.getProperty(IBaseCommand.ClientHeartCmd.Property.class);
	 	IBaseCommand.ClientHeartCmd cmd = IBaseCommand.ClientHeartCmd.newBuilder().setProperty(property).build();
		// The property comes from ProtobufTool built with the command's major and minor codes, and
		// data holds the serialized command.
		heartBag.property = ProtobufTool.getBaseProperty(cmd.getProperty().getMajorCmd(), cmd.getProperty().getMinorCmd());
		heartBag.data = cmd.toByteArray();
		return heartBag ;
	}



	/**
	 * This is synchronized because both the read and write threads call it through onHandlerFail,
	 * while the main thread may be in stop.
	 */
	private synchronized void handlerFailure(){
		BnLog.d(TAG, "onHanlderFailure2Heart");
		userLog.d("heart fail", "ClientHeartCmd", "", "");

		try {
			if(mReadTh != null )	mReadTh.breakReadInputStream();
			if(mWriteTH != null )	mWriteTH.breakWriteOutputStream();
			// Since mSocket is nulled at the end, a second failure reported by the other thread
			// finds no socket and neither posts onClose nor raises errorNum.
			if(mSocket != null ){
				mSocket.close();
				if(_l != null && mSocket != null ){
					isConnect = State.NONE ;
					// The listener is told on the main thread, like its other callbacks.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							_l.onClose(2);
						}
					});
					errorNum++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		isConnect = State.NONE ;
		mSocket = null ;

	}

	private void handlerFailureSendHeartBag(){
		// Cleared by deleteFailSendHeartBagFunc when a reply arrives, or by
		// deleteFailureSendHeartBag on stop and read failure.
		mHandler.sendEmptyMessageDelayed(4, 30000L);
	}

	public void deleteFailureSendHeartBag(){
		if(mHandler != null){
			mHandler.removeMessages(4);
			mHandler.removeMessages(3);
		}

	}

	/**
	 * Without a write thread, as before any connect or after stop, the bag is reported as failed
	 * through code 5, i.e. onCallBackSendMsg(-1, bag).
	 */
	public void sendMessageBag(MessageBag bag) {
		if (mWriteTH != null) {
			mWriteTH.sendMessageBag(bag);
			mWriteTH.process();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 5;
			msg.obj = bag;
			mHandler.sendMessage(msg);
		}
	}
	private int getIpPosition(){
		// Each address gets three failures in a row: with 3 addresses, errorNum 0–2 gives 0, 3–5
		// gives 1, 6–8 gives 2 and 9 wraps to 0; no info or no addresses gives 0.
		if(netIPInfo==null|| netIPInfo.getNetAddressNum() == 0 ){
			return 0;
		}
		int itemNum = errorNum/3;
		if(itemNum ==0){
			return 0 ;
		}else{
			return itemNum % netIPInfo.getNetAddressNum();
		}
	}

	
	/**
	 * Status 1 in onClose means a connect attempt failed; 2 means an open socket was closed, by
	 * stop or by handlerFailure.
	 */
	public interface OnSHTChatSocketEventLisenter{
		public void onConnected();
		public void onClose(int status);
		public void onRecMessage(MessageBag data);
		public void onCallBackSendMsg(int status , MessageBag data);

	}
}
