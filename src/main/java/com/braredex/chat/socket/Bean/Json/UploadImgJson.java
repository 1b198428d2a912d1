package com.braredex.chat.socket.Bean.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgJson extends BaseJson {
	
	public String file_id;
	/**
	 * These hide the inherited fields, so the values parsed by the BaseJson constructor are
	 * copied into them after the superclass constructor runs.
	 */
	public String errcode;
	public String errmsg;
	public String videoFirstFrameImage;

	public UploadImgJson(JSONObject json) throws JSONException {
		super(json);
		errcode = super.errcode;
		errmsg = super.errmsg;
		// The data object is optional; without it file_id and videoFirstFrameImage stay null.
		if (json.has("data")) {
			JSONObject data = json.getJSONObject("data");
			if (data != null) {
				if (data.has("file_id")) {
					file_id = data.getString("file_id");
				}
				if (data.has("videoFirstFrameImage")) {
					videoFirstFrameImage = data.getString("videoFirstFrameImage");
				}
			}
		}
	}

}
