/*
 * Holds the request fields and local file names for a resumable large-file download, and keeps its
 * progress between runs. The five-argument constructor derives fileMd5 from the request
 * identifiers and uses it to name both the data files and the progress record; it also takes the
 * download URL from NetIPInfo. The progress record lives at parentPath/fileMd5:
 * loadLocalConfiguerationInfo restores file_offset and total_bytes from it, uploadObjectInfo2Local
 * writes it, and clearConfiguerationInfo deletes it. In the same directory, getFile points at the
 * partial file, modifyFileName renames it to fileName, and isDownloadFile checks for that finished
 * name.
 */
package com.braredex.chat.socket.Net.BigStreamDownload;

import android.text.TextUtils;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Net.Interface.onBigStreamProcessEventLisnter;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

public class NetBigStreamParam implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String fileMd5;
	public String file_id;
	public String file_sign;
	/**
	 * Byte position to resume from; initParam sends it as file_offset, and it is saved to and
	 * restored from the progress record.
	 */
	public long file_offset;
	public String user_name;
	public long total_bytes;
	public String tag;
	public String fileName;
	public String temp_user_name;
	public String file_localPath;

	public boolean isCancel = false;

	/**
	 * Copies params into name-value pairs sorted by key, ignoring case; returns an empty list when
	 * params is null or empty.
	 */
	private List<BasicNameValuePair> getParamsList()
    {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

		if (params != null && !params.isEmpty())
        {
			List<Entry<String, String>> list = new LinkedList<Entry<String, String>>();
			Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}

			Collections.sort(list, new Comparator<Entry<String, String>>()
            {
				@Override
				public int compare(Entry<String, String> arg0,
						Entry<String, String> arg1) 
                {
					return arg0.getKey().compareToIgnoreCase(arg1.getKey());
				}
			});

			for (Entry<String, String> temp : list)
            {
				lparams.add(new BasicNameValuePair(temp.getKey(), temp
						.getValue()));
			}

			return lparams;
		}

		return lparams;
	}

	private static String ENCODING = "UTF-8";
	private onBigStreamProcessEventLisnter listener;
	public HashMap<String, String> params;

    public NetIPInfo ipInfo;
    public String url;

	public void setOnBigStreamProcessEventLisnter(
			onBigStreamProcessEventLisnter item)
    {
		this.listener = item;
	}

	public onBigStreamProcessEventLisnter getOnBigStreamProcessEventLisnter()
    {
		return listener;
	}

	private boolean isLisenter()
    {
		return listener != null;
	}

	private boolean isUrl()
    {
		return !TextUtils.isEmpty(url);
	}

	private boolean isFileName()
    {
		return !TextUtils.isEmpty(fileName);
	}

	private boolean isTag()
    {
		return !TextUtils.isEmpty(tag);
	}

	private boolean isFile_id()
    {
		return !TextUtils.isEmpty(file_id);
	}

	private boolean isUser_name()
    {
		return !TextUtils.isEmpty(user_name);
	}

	private boolean isFile_sign()
    {
		return !TextUtils.isEmpty(file_sign);
	}

	private boolean isFileMd5() {
		return !TextUtils.isEmpty(fileMd5);
	}

	/**
	 * file_sign is not among the checks, while a missing listener alone makes the parameter
	 * invalid.
	 */
	public boolean isValid()
    {
		return isUrl() && isFileName() && isTag() && isFile_id()
				&& isUser_name() && isFileMd5() && isLisenter();
	}

	/**
	 * Rebuilds params from the current fields, including the latest file_offset. The returned
	 * string is url with file_id appended directly: for example, url ending in "/get/" and id "42"
	 * give "/get/42".
	 */
	public String getUrlWithQueryString()
    {
		initParam();
		return url + file_id;
	}

	/**
	 * Leaves every field unset; uploadObjectInfo2Local uses it to build the stripped-down copy
	 * that gets saved.
	 */
	public NetBigStreamParam()
    {
	}

	public NetBigStreamParam(String id, String name
            , String sign, String file, String pre_flex)
    {
		user_name = name;
		fileName = file;
		file_id = id;
		file_sign = sign;
		tag = pre_flex;

		StringBuffer strB = new StringBuffer();
		strB.append(id).append(name).append(sign).append(pre_flex);
		// The same id, name, sign and prefix always give the same fileMd5, so a restarted download
		// finds its earlier record and partial file. For example, file "a.zip" becomes fileName
		// "<md5>_a.zip" and the partial file "<md5>_a.zip_temp".
		fileMd5 = Md5Util.strMD5(strB.toString());
		fileName = fileMd5 + "_" + file;
		temp_user_name = fileName + "_temp";
		ipInfo = NetIPInfo.newInstance();
		url = ipInfo.getDownloadStreamURL();
	}

	private void initParam()
    {
		params = new HashMap<String, String>();
		params.put("file_id", file_id);
		params.put("file_sign", file_sign);
		params.put("user_name", user_name);
		params.put("file_offset", file_offset + "");
		params.put("compress", "0");		
	}

	public void loadLocalConfiguerationInfo(String parentPath)
    {
		if (!TextUtils.isEmpty(parentPath))
        {
			String temp_path = parentPath + File.separatorChar + this.fileMd5;
			// Only file_offset and total_bytes are taken from the stored copy, and only when a
			// non-null object comes back.
			NetBigStreamParam tempCell = CommonHelpUtil.getObject(NetBigStreamParam.class, temp_path);
			if (tempCell != null) {
				this.file_offset = tempCell.file_offset;
				this.total_bytes = tempCell.total_bytes;
			}
		}
	}

	public void uploadObjectInfo2Local(String parentPath)
    {
		if (!TextUtils.isEmpty(fileMd5))
        {
			// The saved copy holds only the identifying fields, offset and total, so params, url,
			// ipInfo, tag and temp_user_name are not written.
			NetBigStreamParam tempCell = new NetBigStreamParam();
			tempCell.file_offset = this.file_offset;
			tempCell.file_id = this.file_id;
			tempCell.file_sign = this.file_sign;
			tempCell.fileMd5 = this.fileMd5;
			tempCell.fileName = this.fileName;
			tempCell.total_bytes = this.total_bytes;
			tempCell.user_name = this.user_name;
			// 将listener删除，不能让程序记录，不能和其耦合在一起

			if (!TextUtils.isEmpty(parentPath))
            {
				String temp_path = parentPath + File.separatorChar + this.fileMd5;
				CommonHelpUtil.writeObject2Local(temp_path, tempCell);
			}
		}
	}

	public void clearConfiguerationInfo(String parentPath) {

		if (!TextUtils.isEmpty(fileMd5))
        {
			String temp_path = parentPath + File.separatorChar + this.fileMd5;
			File file = new File(temp_path);
			if (file.exists() && file.isFile())
            {
				// Once the record is gone, loadLocalConfiguerationInfo finds nothing and leaves
				// the offset as it is.
				file.delete();
			}
		}
	}

	public HttpGet getHttpPost()
    {
		return new HttpGet(getUrlWithQueryString());
	}

	public File getFile(String paretnPath)
    {
		// As a side effect, also stores the partial file's path in file_localPath.
		file_localPath = paretnPath + File.separatorChar + temp_user_name;
		return new File(file_localPath);
	}

	public void modifyFileName(String paretnPath)
    {

		file_localPath = paretnPath + File.separatorChar + temp_user_name;
		File file = new File(file_localPath);
		// Runs only when the partial file exists; file_localPath then points at the final name,
		// and otherwise it stays at the partial path set above.
		if (file.exists() && file.isFile()) {

			String temp_file_localPath = paretnPath + File.separatorChar + fileName;
			File temp = new File(temp_file_localPath);
			file.renameTo(temp);
			file.delete();

			file_localPath = paretnPath + File.separatorChar + fileName;
		}
	}

	public boolean isDownloadFile(String paretnPath)
    {
		String path = paretnPath + File.separatorChar + fileName;
		File file = new File(path);
		// On success, file_localPath is set to the finished file; when false is returned, it is
		// left unchanged.
		if (file.exists() && file.isFile()) {
			file_localPath = paretnPath + File.separatorChar + fileName;
			return true;
		} else {
			return false;
		}

	}

}
