/*
 * Receives a whole list of converted sessions in a single callback.
 */
package com.quadania.tw.persistent.convert;

import com.quadania.tw.model.session.SessionModel;

import java.util.List;

public interface OnSessionListConvertListener {
	void onConvert(List<SessionModel> sessions);
}
