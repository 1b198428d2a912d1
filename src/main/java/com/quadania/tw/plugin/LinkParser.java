/*
 * Turns a tapped LinkSpan into an action based on the span's type code. It either opens the text
 * in CommonWebViewActivity, or shows a two-item dialog whose choices dial or email the text or
 * copy it to the clipboard with a toast. Callers use the shared instance from getInstance and read
 * the boolean from directTo to learn whether the span was handled.
 */
package com.quadania.tw.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quadania.component.link.LinkSpan;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.utils.ClipboardUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.PhoneUtils;

public class LinkParser {

	private static LinkParser instance;
	
	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static LinkParser getInstance() {
		if (null == instance) {
			instance = new LinkParser();
		}
		
		return instance;
	}

	/**
	 * Returns true only for types 1, 2 and 4; a null span or any other type starts nothing and
	 * returns false.
	 */
	public boolean directTo(final Context context,LinkSpan span) {
		boolean parsed = false;
		
		if (span != null) {
			
			final CharSequence url = span.getContent();
			
			if (1 == span.getType()) {
				//跳转
				Intent intent = new Intent();
				intent.setClass(context, CommonWebViewActivity.class);
				intent.setData(Uri.parse(url.toString()));
				context.startActivity(intent);
				
				parsed = true;
				
			}else if (4 == span.getType()) {
				// Item order matters: the listener below maps index 0 to dialing and index 1 to
				// copying.
				CharSequence[] items = {"呼叫","复制"};
				
				 DialogUtils.createListDialog(context,
						 0, url.toString(), items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: //呼叫
									PhoneUtils.toCall(context, url.toString());
									break;
								case 1://复制
									ClipboardUtils.copy(context, url.toString());
									Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
									break;

								default:
									break;
								}
							}
						}).show();
				
				parsed = true;
				
	        }else if (2 == span.getType()) {
				CharSequence[] items = {"发送邮件","复制"};
	        	
	        	DialogUtils.createListDialog(context,
						 0, url.toString(), items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: //发邮件
									PhoneUtils.toMail(context, url.toString());
									break;
								case 1://复制
									ClipboardUtils.copy(context, url.toString());
									Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
									break;

								default:
									break;
								}
							}
						}).show();
				
				parsed = true;
			}
			

		}
		
		return parsed;
	}
	
}
