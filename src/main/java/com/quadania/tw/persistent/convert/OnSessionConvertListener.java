/*
 * Receives one converted session; MessageConvertImpl passes null for a missing private member or a
 * session type that is neither private nor group.
 */
package com.quadania.tw.persistent.convert;

import com.quadania.tw.model.session.SessionModel;

public interface OnSessionConvertListener {
	void onConvert(SessionModel sessionModel);
}
