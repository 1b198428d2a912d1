/*
 * Turns a JSON string holding a "server" array into a list of NetIPItemJson entries, one per array
 * element that has an "env" type and an "ip" object of server addresses and URLs. The constructor
 * does all the parsing and fills the list once, and getArray then hands out that same list. The
 * list is created before anything is parsed, so it is never null: a null or empty string, a
 * missing "server" key or malformed top-level JSON all leave it empty.
 */
package com.braredex.chat.socket.Bean.NetIP;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetIPJson {
	/**
	 * Entries keep the order of the "server" array, minus any skipped items.
	 */
	private LinkedList<NetIPItemJson> array;
	
	public NetIPJson(String json)
	{
		// A JSONException in one server item skips that item; any other JSONException stops parsing,
		// but items added before it stay in the list.
		try
		{
			array =  new LinkedList<NetIPItemJson>();
			
			if(!TextUtils.isEmpty(json))
			{
				JSONObject objJson = new JSONObject(json);
				
				if(objJson.has("server"))
				{
					JSONArray arrayJson = objJson.getJSONArray("server");
					
					for(int i=0;i<arrayJson.length();i++)
					{
						try
						{
						JSONObject itemJson = arrayJson.getJSONObject(i);
						
						if(itemJson!=null)
						{
							NetIPItemJson netIpItem = new NetIPItemJson();
							// Items without "env" are skipped entirely. A present "env" with no
							// "ip" object throws and skips only this item.
							if(itemJson.has("env"))
							{
								String env = itemJson.getString("env");
								
								netIpItem.setType(env);
								
								JSONObject ipObj = itemJson.getJSONObject("ip");
								
								if(ipObj!=null)
								{
									if(ipObj.has("im_server_ip"))
									{
										String im_server_ip = ipObj.getString("im_server_ip");
										netIpItem.setIm_server_ip(im_server_ip);
									}
									
									if(ipObj.has("im_server_ip_list"))
									{
										String im_server_ip_list = ipObj.getString("im_server_ip_list");
										netIpItem.setIm_server_ip_list(im_server_ip_list);
									}
									
									if(ipObj.has("im_server_port"))
									{
										// Throws if the value can't be read as an int, which skips
										// the whole item.
										int im_server_port = ipObj.getInt("im_server_port");
										netIpItem.setIm_server_port(im_server_port);
									}
									
									if(ipObj.has("server_ip_list"))
									{
										String server_ip_list = ipObj.getString("server_ip_list");
										netIpItem.setServer_ip_list(server_ip_list);
									}
									
									if(ipObj.has("file_server_url"))
									{
										String file_server_url = ipObj.getString("file_server_url");
										// The "file_server_url" value is stored through
										// setFile_server_ip.
										netIpItem.setFile_server_ip(file_server_url);
									}
									
									if(ipObj.has("image_server_url"))
									{
										String image_server_url = ipObj.getString("image_server_url");
										netIpItem.setImage_server_url(image_server_url);
									}
									
									if(ipObj.has("log_server_url"))
									{
										String log_server_url = ipObj.getString("log_server_url");
										netIpItem.setLogSubmitURL(log_server_url);
									}
									
									// Runs after every optional field is set, so validity is
									// judged on the complete item; an item that fails is dropped
									// silently.
									if(netIpItem.isValid())
									{
										array.add(netIpItem);
									}
								}
							}
						}
						}catch(JSONException e)
						{
							// Logs the error and moves on to the next index.
							e.printStackTrace();
						}
					}
				}
			}
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public LinkedList<NetIPItemJson> getArray() {
		return array;
	}
}
