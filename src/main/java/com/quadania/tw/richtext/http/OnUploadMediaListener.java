/*
 * Callbacks for media uploads: one for a single recording, one for image URL lists.
 */
package com.quadania.tw.richtext.http;

import java.util.ArrayList;

public interface OnUploadMediaListener {
	void onSuccess(String path, String id);

	void onSuccess(ArrayList<String> list);
}
