/*
 * Callback that receives the result array of a file upload, possibly null.
 */
package com.quadania.tw.richtext.http;

import org.json.JSONArray;

public interface OnUploadFileListener {
	void onSuccess(JSONArray jsonArray);
}
