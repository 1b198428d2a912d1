/*
 * Picks the server address the app sends its requests to, and saves it. httpGetServerList asks one
 * endpoint with the device id and adopts the single "ip" it returns. httpGetServerList2 instead
 * fetches a list of servers and passes it to getBestServer. That method times a request to each
 * server's speed-test path in turn on a background thread, sorts the servers by delay and adopts
 * the fastest. Both paths end the same way: the address and the fetch time go to SharedHelper, and
 * the address is also set on HttpAddress.
 */
package com.quadania.tw.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.GlobalConfig;
import com.quadania.tw.URLList;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.ServerIpModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhoneUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器列表地址相关逻辑
 * 
 * @ClassName: IPListHelper
 */
public class IPListHelper {
    private static String HTTP_HEAD = "http://";
    private static String PING_URL = "/rest/network/networkspeed.json";

    public static void httpGetServerList(final Context mContext) {
        // No request is sent when checkHttp reports false, so the stored address stays as it was.
        if (!XHttpHelper.checkHttp(mContext, false)) {
            return;
        }
        String url = GlobalConfig.URL_GET_SERVERLIST;
        XHttpParams params = new XHttpParams(mContext);
        params.put("deviceId", PhoneUtils.getDeviceId(mContext));
        XHttpHandler handler = new XHttpHandler(mContext, false, null, false, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Only a response that checkError accepts updates the address; on a rejected body
                // the previous address is kept.
                JSONObject rlt = XHttpHelper.checkError(mContext, content, false);
                if (null != rlt) {
                    String ipAddr = rlt.optString("ip");
                    SharedHelper.setServerAddress(mContext, ipAddr);
                    SharedHelper.setLastGetServerAddress(mContext, System.currentTimeMillis());
                    HttpAddress.setServerAddress(ipAddr);
                }
            }
        };
        XHttpClient.post(url, params, true, true, 8000, handler);
    }
    
    /**
     * 获取服务器ip列表
     * @param context
     */
    public static void httpGetServerList2(final Context context) {
        if (!XHttpHelper.checkHttp(context, false)) {
            return;
        }
        String url = URLList.getFullUrl("/rest/network/server-list.json");
        XHttpParams params = new XHttpParams(context);
        XHttpHandler handler = new XHttpHandler(context, false, null, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // An absent or non-array "serverList" ends the flow without touching the stored
                // address.
                JSONObject rlt = XHttpHelper.checkError(context, content, null, false);
                if (null != rlt) {
                    JSONArray serverList = rlt.optJSONArray("serverList");
                    if (null != serverList) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ServerIpModel>>() {
                        }.getType();
                        // Gson maps each JSON entry onto a ServerIpModel, whose location and delay
                        // fields getBestServer reads and writes.
                        List<ServerIpModel> ipServerList = gson.fromJson(serverList.toString(), type);
                        getBestServer(context, ipServerList);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
            }
        };
        XHttpClient.post(url, params, handler);
    }

    /**
     * An empty or null list returns at once, so the sort and the get(0) below always see at least
     * one entry.
     */
    private static void getBestServer(final Context context, final List<ServerIpModel> ipServerList) {
        if (null == ipServerList || ipServerList.isEmpty()) {
            return;
        }
        // The pings block while each request runs, so they are done on a new thread rather than
        // the caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Entries are pinged one after another, and each post must finish before the loop
                // moves on, because the sort below reads every model's delay.
                for (final ServerIpModel model : ipServerList) {
                    if (null != model) {
                        String url = HTTP_HEAD + model.getLocation() + PING_URL;
                        XHttpParams params = new XHttpParams(context);
                        XHttpHandler handler = new XHttpHandler(context, false, null, false) {
                            // Each model gets its own handler, so every start time stays tied to
                            // its own request and timings never mix.
                            private long startTime;

                            @Override
                            public void onStart() {
                                super.onStart();
                                startTime = System.currentTimeMillis();
                                LogUtils.e("Check IP delay start:" + model.getLocation() + " at " + startTime);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String content) {
                                super.onSuccess(statusCode, headers, content);
                                JSONObject rlt = XHttpHelper.checkError(context, content, null, false);
                                if (null != rlt) {
                                    long endTime = System.currentTimeMillis();
                                    LogUtils.e("Check IP delay end:" + model.getLocation() + " at " + endTime);
                                    // Delay is wall-clock milliseconds from onStart to a
                                    // successful response; for example, a start at 1000 and an end
                                    // at 1120 give 120.
                                    long delay = endTime - startTime;
                                    LogUtils.d("" + delay);
                                    model.setDelay(delay);
                                } else {
                                    model.setDelay((long) 9999);// 测速失败，默认为9999
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                                super.onFailure(statusCode, headers, content, error);
                                model.setDelay((long) 9999);// 测速失败，默认为9999
                            }
                        };
                        // 同步请求
                        XHttpClient.post(url, params, false, handler);
                    }
                }
                // 从小到大排序
                Collections.sort(ipServerList, new Comparator<ServerIpModel>() {
                    @Override
                    public int compare(ServerIpModel model1, ServerIpModel model2) {
                        return model1.getDelay().compareTo(model2.getDelay());
                    }
                });
                for (ServerIpModel model : ipServerList) {
                    LogUtils.d("ip:" + model.getLocation() + " , delay;" + model.getDelay() + "ms");
                }
                // The lowest-delay server wins and replaces the address in both the preferences
                // and HttpAddress.
                String ipAddr = ipServerList.get(0).getLocation();
                SharedHelper.setServerAddress(context, ipAddr);
                SharedHelper.setLastGetServerAddress(context, System.currentTimeMillis());
                HttpAddress.setServerAddress(ipAddr);
            }
        }).start();
    }

}
