/*
 * Uploads chat message attachments over HTTP POST through one shared NetCore, with a shared
 * counter limiting how many requests are outstanding. Each public upload method checks the
 * message, picks a file extension and passes a SmallStreamMessage to dealwithSmallStream, which
 * either queues it or starts handlerSmallStream. That background task reads the whole stream,
 * compresses it and signs the compressed bytes with an MD5. When a temp path is configured, it
 * also writes compressed and raw copies to disk. dealWithPicStream then builds the form fields and
 * sendPicture2Net posts them, and each completion or failure notifies listeners, cleans cached
 * files and pulls the next queued message.
 */
package com.braredex.chat.socket.Component.Upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Bean.Json.UploadImgJson;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;
import com.braredex.chat.socket.Util.ThreadPoolUtil;
import com.braredex.chat.socket.Util.ZLibToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         用于小数据文件传输，如图片、音频、视频、普通文件等
 */
public class SmallStreamUpload
{
	private final static String TAG = SmallStreamUpload.class.getName();

	/**
	 * Holds the context from the latest newInstance call; it is used for AudioFactory lookups and
	 * shared-preference reads.
	 */
	private Context context;

	// 用于数据流参数传递的缓冲区字节数组
	private byte[] buffer = new byte[1024];

	// net core for small stream
	private NetCore netCore;
	/**
	 * The one shared receiver of final results, set through setOnSmallStreamUploadEventLisenter;
	 * it may be null, in which case results are only logged.
	 */
	private onSmallStreamUploadEventLisenter smallStreamListener;

	// cache target
	private LinkedList<SmallStreamMessage> msgCache;

	// instance
	private static SmallStreamUpload imageUpload;
	/**
	 * Supplies the upload URL that sendPicture2Net reads for each request.
	 */
	private NetIPInfo netIPInfo;

	// instance for config info
	private ConfigueDownLoadInfo configueInfo;

	// log builder
	private GatherErrorLog gatherErrorLog;

	// valve value
	private int currentNumber = 0;

	/**
	 * Runs only from newInstance when no instance exists yet: it starts the small-stream NetCore
	 * service so that doPost can be used, and creates the empty wait queue.
	 */
	private SmallStreamUpload()
	{
		netCore = NetCore.newInstance(NetCore.STREAM.SMALLSTREAM);
		netCore.startService();
		msgCache = new LinkedList<SmallStreamMessage>();

		netIPInfo = NetIPInfo.newInstance();

		// network log
		gatherErrorLog = GatherErrorLog.newInstance();
	}

	public void setOnSmallStreamUploadEventLisenter(
			onSmallStreamUploadEventLisenter item)
	{
		this.smallStreamListener = item;
	}

	/**
	 * 单例模式，保证上下文统一性
	 * 
	 * @param context
	 * @return
	 */
	public static SmallStreamUpload newInstance(Context context)
	{
		// Creates the single instance lazily; every call, not just the first, replaces the stored
		// context with the caller's.
		if (imageUpload == null)
		{
			imageUpload = new SmallStreamUpload();
		}
		imageUpload.setContext(context);
		return imageUpload;
	}

	/**
	 * 配置读取文件阵列位置等信息，若未配置，小量数据流传输到网络不会缓存文件
	 * 
	 * @param item
	 */
	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item)
	{
		// Without this config, or with an empty temp path, uploads send uncompressed bytes from
		// memory, and no cache files are written, renamed or deleted.
		this.configueInfo = item;
	}

	/**
	 * 保存上下文
	 * 
	 * @param context
	 */
	private void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * 上传图片流到网络
	 * 
	 * @param msg
	 *            发送的消息实体
	 */
	public void uploadPicture2Net(MessageChat msg)
	{
		// An invalid message, or one without an input stream, goes straight to the failure
		// callback, which also closes inputSM when present; the extension here is fixed as jpg.
		if (msg.isValid() && msg.inputSM != null)
		{
			SmallStreamMessage smmsg = new SmallStreamMessage();
			smmsg.msg = msg;
			smmsg.streamType = "jpg";
			smmsg.isNoZLib = msg.isNoZLib;
			dealwithSmallStream(smmsg);
		} else
		{
			callBack2ShtManager(-1, msg, "No_InputStream");
		}
	}

	/**
	 * 上传Audio流到网络
	 * 
	 * @param msg
	 *            发送的消息实体
	 */
	public void uploadAudio2Net(MessageChat msg)
	{
		if (msg.isValid() && msg.inputSM != null)
		{
			SmallStreamMessage smmsg = new SmallStreamMessage();
			smmsg.msg = msg;
			// The extension follows the AudioFactory setting at upload time: m4a for the M4A
			// environment and spx for anything else.
			smmsg.streamType = AudioFactory.newInstance(context)
					.getAudioType() == AudioFactory.AudioEnviroment.M4A ? "m4a"
					: "spx";
			smmsg.isNoZLib = msg.isNoZLib;
			dealwithSmallStream(smmsg);
		} else
		{
			callBack2ShtManager(-1, msg, "No_InputStream");
		}
	}

	/**
	 * 上传Video流到网络
	 * 
	 * @param msg
	 *            发送的消息实体
	 */
	public void uploadVideo2Net(MessageChat msg)
	{
		if (msg.isValid() && msg.inputSM != null)
		{
			SmallStreamMessage smmsg = new SmallStreamMessage();
			smmsg.msg = msg;
			smmsg.streamType = "mp4";
			smmsg.isNoZLib = msg.isNoZLib;
			dealwithSmallStream(smmsg);
		} else
		{
			callBack2ShtManager(-1, msg, "No_InputStream");
		}
	}

	/**
	 * 上传File流到网络
	 * 
	 * @param msg
	 * 
	 */
	public void uploadFile2Net(MessageChat msg)
	{
		if (msg.isValid() && msg.inputSM != null)
		{
			// The extension is the text after the last dot. For example, report.tar.gz gives gz
			// and .profile gives profile, while a name with no dot, or one ending in a dot, splits
			// to a single element and fails.
			String[] fileInfos = msg.localFileName.split("\\.");
			if (fileInfos.length >= 2)
			{
				String streamType = fileInfos[fileInfos.length - 1];
				SmallStreamMessage smmsg = new SmallStreamMessage();
				smmsg.msg = msg;
				smmsg.streamType = streamType;
				smmsg.isNoZLib = msg.isNoZLib;
				dealwithSmallStream(smmsg);
			} else
			{
				callBack2ShtManager(-1, msg, "No_InputStream");
			}
		} else
		{
			callBack2ShtManager(-1, msg, "No_InputStream");
		}
	}

	/**
	 * 开始处理上传流，保证系统不会因为多线程阻塞崩溃，添加简单的阀值保护
	 * 
	 * @param msg
	 */
	private void dealwithSmallStream(SmallStreamMessage msg)
	{
		BnLog.d(TAG, "queue number is : " + msgCache.size());
		BnLog.d(TAG, "Valve value is : " + currentNumber);
		// currentNumber counts requests posted and not yet finished; it rises in sendPicture2Net
		// and falls in handlerMsgFromQueue. With three or more outstanding, the message waits in
		// msgCache until a finished upload pulls it out.
		if (currentNumber >= 3)
		{
			msgCache.add(msg);
			BnLog.d(TAG, "msg add in queue");
		} else
		{
			handlerSmallStream(msg);
		}
	}

	/**
	 * 异步请求数据文件的压缩、写出文件和计算MD5值操作
	 * 
	 * @param msg
	 */
	private void handlerSmallStream(final SmallStreamMessage msg)
	{
		// 开始异步处理原始的数据流，压缩、写出文件和计算MD5值操作
		AsyncTask<Void, Void, InputStream> asyncTask = new AsyncTask<Void, Void, InputStream>()
		{
			// Set in doInBackground and read in onPostExecute; it stays null if compression
			// returns null, and in that case the returned stream is null too.
			private String md5;

			@Override
			protected InputStream doInBackground(Void... params)
			{
				String serialNumber = msg.msg.serialNumber;
				String name = msg.msg.senderId;
				InputStream is = null;
				// getParamByteArray drains and closes the message's original stream, so every
				// later upload stream is rebuilt from these bytes.
				byte[] orginal = getParamByteArray(msg.msg.inputSM);
				final byte[] zlibArray = ZLibToolUtil.zlibCompress(orginal);
				if (zlibArray != null)
				{
					// The signature is always taken over the compressed bytes, even when isNoZLib
					// sends the raw ones.
					md5 = getParamMd5Secure(name, zlibArray);

					// With isNoZLib the raw bytes are sent from memory, and the disk cache is
					// skipped entirely.
					if (msg.isNoZLib)
					{
						is = new ByteArrayInputStream(orginal);
					} else if (configueInfo != null
							&& !TextUtils.isEmpty(configueInfo.getTempPath()))
					{
						FileOutputStream tempFos = null;
						FileOutputStream smallFos = null;
						try
						{
							// The compressed copy goes to the temp path under the serial number
							// and is reopened as the upload stream. The raw copy goes to the
							// small-stream path under the same name, where modifyName later
							// renames it or a failed reply removes it. An exception before the
							// reopen leaves is null.
							tempFos = new FileOutputStream(new File(
									configueInfo.getTempPath() + File.separator
											+ serialNumber));
							tempFos.write(zlibArray);
							tempFos.flush();

							is = new FileInputStream(new File(
									configueInfo.getTempPath() + File.separator
											+ serialNumber));

							smallFos = new FileOutputStream(new File(
									configueInfo.getSmallStreamPath()
											+ File.separator + serialNumber));
							smallFos.write(orginal);
							smallFos.flush();
						} catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						} finally
						{
							if (tempFos != null)
							{
								try
								{
									tempFos.close();
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							if (smallFos != null)
							{
								try
								{
									smallFos.close();
								} catch (IOException e)
								{
								}
							}
						}
					}

					// 如果文件流为空或者读取失败的情况
					if (is != null)
					{
						try
						{
							// An empty or unreadable stream is replaced by the raw bytes, so the
							// upload falls back to uncompressed data.
							if (is.available() <= 0)
							{
								is = new ByteArrayInputStream(orginal);
							}
						} catch (Exception e)
						{
							is = new ByteArrayInputStream(orginal);
						}
					} else
					{
						is = new ByteArrayInputStream(orginal);
					}
				}

				// This is null only when compression returned null, and dealWithPicStream treats
				// that as a failure.
				return is;
			}

			@Override
			protected void onPostExecute(InputStream result)
			{
				// AsyncTask runs this on the main thread, so dealWithPicStream starts there.
				dealWithPicStream(msg, result, md5);
				super.onPostExecute(result);
			}

		};

		// Runs on the shared ThreadPoolUtil executor instead of AsyncTask's serial default, so
		// several messages can be compressed at once; doInBackground ignores the three null Void
		// arguments.
		asyncTask.executeOnExecutor(
				ThreadPoolUtil.getInstance().getThreadPoolExecutor(),
				new Void[3]);
	}

	/**
	 * 发出网络请求前的参数设置，并开始上传过程
	 * 
	 * @param msg
	 * @param is
	 * @param md5
	 */
	private void dealWithPicStream(final SmallStreamMessage msg,
			InputStream is, String md5)
	{
		// A null stream counts up here so that handlerMsgFromQueue's count-down stays balanced,
		// since sendPicture2Net, which counts up, never ran.
		if (is == null)
		{
			MessageChat omsg = msg.msg;
			callBack2ShtManager(-1, omsg, "No_InputStream");
			currentNumber++;

			// get next from queue
			handlerMsgFromQueue();
			BnLog.d(TAG, "onAsyncFailed queue number is : " + msgCache.size());
			BnLog.d(TAG, "onAsyncFailed Valve value is : " + currentNumber);
			deleteFileFromTemp(omsg.serialNumber);
		} else
		{
			// 设置文件流参数
			MessageChat omsg = msg.msg;
			// The new stream replaces the one drained in doInBackground; the POST reads it, and
			// callBack2ShtManager closes it later.
			omsg.inputSM = is;
			String name = msg.msg.senderId;

			// 设置网络请求参数
			Map<String, String> params = new HashMap<String, String>();
			// The form fields are the sender id, the MD5 signature, a fresh getSerialNumber value
			// and the extension; only picture messages also get a file_name, such as the current
			// milliseconds followed by .jpg.
			params.put("user_name", name);
			params.put("file_sign", md5);
			params.put("temp", CommonHelpUtil.getSerialNumber());
			String fileType = msg.streamType;
			params.put("file_ext", fileType);
			if (omsg.type == MessageChat.MessageType.Picture)
			{
				params.put("file_name",
						new StringBuilder(String.valueOf(System
								.currentTimeMillis())).append(".")
										.append(fileType).toString());
			}

			sendPicture2Net(params, omsg);
		}
	}

	/**
	 * 回调外部方法、回调参数扩展
	 * 
	 * @param k
	 * @param msg
	 * @param why
	 *            失败原因，暂未使用
	 */
	private void callBack2ShtManager(int k, MessageChat msg, String why)
	{
		// The message's stream is closed on every outcome before the listener sees the result;
		// callers here pass k as 0 for success and -1 for failure.
		if (msg != null && msg.inputSM != null)
		{
			try
			{
				msg.inputSM.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (smallStreamListener != null)
		{
			smallStreamListener.onCallbackStateEventLisenter(k, msg);
		}
	}

	/**
	 * 获取失败信息
	 * 
	 * @param failKey
	 * @param failAction
	 * @param failWhy
	 * @return
	 */
	private String getFailContent(String failKey, String failAction,
			String failWhy)
	{
		// Builds a JSON string from failKey, failAction and failWhy; if a put throws, the keys
		// added so far are still returned.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("failKey", failKey);
			obj.put("failAction", failAction);
			obj.put("failWhy", failWhy);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 发送多媒体附件到后台
	 * 
	 * @param params
	 *            发送的文件参数
	 * @param msg
	 */
	private void sendPicture2Net(Map<String, String> params,
			final MessageChat msg)
	{
		// The message travels as the request tag, and each callback recovers it from netParams.
		// This count-up pairs with the single count-down in handlerMsgFromQueue, which both
		// onAsyncComplished and onAsyncFailed reach.
		NetParamsReg np = NetParamsReg.build(netIPInfo.getUploadStreamUrl(),
				params);
		np.put("file", msg.inputSM);
		np.setTag(msg);
		currentNumber++;

		netCore.doPost(np, new AsyncStringProcessEventListener<String>()
		{
			@Override
			public void onAsyncStart(NetParamsReg netParams)
			{
				MessageChat msg = (MessageChat) netParams.getTag();
				if (msg != null)
				{
					onUploadStreamEventLisenter item = msg
							.getOnUploadStreamEventLisenter();
					if (item != null)
					{
						item.onStart(msg);
					}
				}
			}

			@Override
			public void onAsyncUpBufferd(NetParamsReg netParams, long bufferd,
					long step, long total)
			{
				MessageChat msg = (MessageChat) netParams.getTag();
				if (msg != null)
				{
					onUploadStreamEventLisenter item = msg
							.getOnUploadStreamEventLisenter();
					if (item != null)
					{
						// Progress above 98% of total is scaled by 0.98 and, if it is still below
						// total, raised by one. For example, with total 1000, a bufferd of 1000
						// reports 981 and a bufferd of 990 reports 971.
						if (bufferd > total * 0.98)
						{
							bufferd = (long) (bufferd * 0.98);
							if (bufferd < total)
								bufferd++;
						}
						item.upBufferd(msg, bufferd, step, total);
					}
				}
			}

			@Override
			public void onAsyncComplished(NetParamsReg netParams,
					String paramT)
			{
				// here call back msg interface
				MessageChat msg = (MessageChat) netParams.getTag();
				gatherErrorLog.d(msg.serialNumber,
						"Message Picure complish, back result : " + paramT);
				// Success needs a non-empty reply that parses to a successful UploadImgJson with a
				// non-empty file_id. Every other outcome reports -1 and removes the raw cached
				// copy.
				if (!TextUtils.isEmpty(paramT))
				{
					try
					{
						JSONObject jobj = new JSONObject(paramT);
						UploadImgJson imgJson = new UploadImgJson(jobj);
						if (imgJson != null && imgJson.isSuccess()
								&& !TextUtils.isEmpty(imgJson.file_id))
						{
							// 转存到对应"文件"名
							msg.msgContent = imgJson.file_id;
							// 针对视频保存封面图(第一帧)
							msg.remarkTag = imgJson.videoFirstFrameImage;

							// The raw copy cached under the serial number is renamed to
							// MD5(senderId#file_id), a name tied to the server's file id.
							String md5 = Md5Util.strMD5(new StringBuilder()
									.append(msg.senderId).append("#")
									.append(imgJson.file_id).toString());
							modifyName(msg.serialNumber, md5);
							BnLog.d(TAG, "upload : " + msg.senderId + "#"
									+ imgJson.file_id);
							BnLog.d(TAG, "upload md5 : " + md5);
							callBack2ShtManager(0, msg, "Pic_Success");
						} else // 后台处理失败
						{
							callBack2ShtManager(-1, msg, "Error_Back_Info");
							deleteFileFromSmallStream(msg.serialNumber);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						callBack2ShtManager(-1, msg, "Error_JSON");
						deleteFileFromSmallStream(msg.serialNumber);
					}
				} else // 后台返回为空
				{
					callBack2ShtManager(-1, msg, "Return_Null");
					deleteFileFromSmallStream(msg.serialNumber);
				}

				// The compressed temp copy is removed on success and failure alike, before the
				// next queued message starts.
				deleteFileFromTemp(msg.serialNumber);

				handlerMsgFromQueue();
				BnLog.d(TAG,
						"onAsyncComplished queue number is : "
								+ msgCache.size());
				BnLog.d(TAG,
						"onAsyncComplished Valve value is : " + currentNumber);
			}

			@Override
			public void onAsyncFailed(NetParamsReg netParams, Exception paramV)
			{
				BnLog.d(TAG, "upload error");
				MessageChat msg = (MessageChat) netParams.getTag();
				callBack2ShtManager(-1, msg,
						"Net_Fail:" + (paramV != null ? paramV.getMessage()
								: ""));

				// A network failure removes only the temp copy and leaves the raw small-stream
				// copy in place.
				handlerMsgFromQueue();
				BnLog.d(TAG,
						"onAsyncFailed queue number is : " + msgCache.size());
				BnLog.d(TAG, "onAsyncFailed Valve value is : " + currentNumber);
				deleteFileFromTemp(msg.serialNumber);
			}
		});
	}

	/**
	 * 小文件目录中的文件重命名
	 * 
	 * @param original
	 *            原文件名
	 * @param des
	 *            新文件名
	 */
	private void modifyName(String original, String des)
	{
		// This checks the temp path, the same condition under which doInBackground wrote the raw
		// copy into the small-stream path.
		if (configueInfo != null
				&& !TextUtils.isEmpty(configueInfo.getTempPath()))
		{
			File oFile = new File(configueInfo.getSmallStreamPath()
					+ File.separator + original);
			if (oFile.exists() && oFile.isFile())
			{
				oFile.renameTo(new File(configueInfo.getSmallStreamPath()
						+ File.separator + des));
			}
		}
	}

	/**
	 * 删除临时目录中的文件
	 * 
	 * @param serialNumber
	 *            流水号
	 */
	private void deleteFileFromTemp(String serialNumber)
	{
		// Removes the compressed temp copy named by the serial number, and skips a missing file.
		if (configueInfo != null
				&& !TextUtils.isEmpty(configueInfo.getTempPath()))
		{
			File file = new File(configueInfo.getTempPath() + File.separator
					+ serialNumber);
			if (file.exists() && file.isFile())
			{
				file.delete();
			}
		}
	}

	/**
	 * 删除小文件列表文件
	 * 
	 * @param serialNumber
	 *            流水号
	 */
	private void deleteFileFromSmallStream(String serialNumber)
	{
		// Like modifyName, this checks the temp path, the condition under which the raw copy was
		// written.
		if (configueInfo != null
				&& !TextUtils.isEmpty(configueInfo.getTempPath()))
		{
			File file = new File(configueInfo.getSmallStreamPath()
					+ File.separator + serialNumber);
			if (file.exists() && file.isFile())
			{
				file.delete();
			}
		}
	}

	/**
	 * 从缓存队列里取出一个，开始读取流文件
	 */
	private void handlerMsgFromQueue()
	{
		// The decrement comes first, so each call frees one slot even when the queue is empty.
		// Only one message is polled per call, and a polled message that fails isValid is dropped
		// without any callback.
		currentNumber--;
		if (!msgCache.isEmpty())
		{
			SmallStreamMessage tempMsg = msgCache.poll();
			BnLog.d(TAG, "msg from queue");
			if (tempMsg != null && tempMsg.isValid())
			{
				handlerSmallStream(tempMsg);
			}
		}
	}

	/**
	 * 获取MD5安全校验字符串："test001" + name + MD5(压缩后的内容)
	 * 
	 * @param name
	 * @param byteArray
	 * @return
	 */
	private String getParamMd5Secure(String name, byte[] byteArray)
	{
		// For example, name u1 signs as the MD5 of test001 + u1 + the hex MD5 of the bytes; a null
		// name is concatenated as the text null.
		String part3 = Md5Util.strMD5(byteArray);
		BnLog.d(TAG, "content part3 MD5 : " + part3);
		String content = "test001" + name + part3;
		return Md5Util.strMD5(content);
	}

	/**
	 * 获取当前用户名
	 * 
	 * @return user_name
	 */
	@SuppressWarnings("unused")
	private String getParamUserName()
	{
		// Returns an empty string when no base info is stored; stored info that is not a UserInfo
		// makes the cast throw ClassCastException.
		BaseInfo baseInfo = SharePrefrenceUtil.getBaseInfo(context);
		String name = "";
		if (baseInfo != null)
		{
			UserInfo userInfo = (UserInfo) baseInfo;
			name = userInfo.user_name;
		}

		BnLog.d(TAG, "name value is : " + name);
		return name;
	}

	/**
	 * 从流中读取全部byte数据
	 * 
	 * @param is
	 * @return
	 */
	private byte[] getParamByteArray(InputStream is)
	{
		// Returns null for a null stream or a read error; otherwise it returns every byte up to
		// the end of the stream.
		byte[] temp = null;
		if (is != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				int len;
				byte[] buffer = new byte[1024];
				// Uses a local buffer, so concurrent background reads do not share it;
				// the stream is always closed, and a read error returns null.
				while ((len = is.read(buffer)) != -1)
				{
					bos.write(buffer, 0, len);
				}
				temp = bos.toByteArray();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return temp;
	}

	@SuppressWarnings("unused")
	private String getParamFileBuffer()
	{
		return null;
	}

	/**
	 * Receives the final state of each upload: k is 0 with the updated message on success, or -1
	 * on failure.
	 */
	public interface onSmallStreamUploadEventLisenter
	{
		public void onCallbackStateEventLisenter(int k, MessageChat msg);
	}
}
