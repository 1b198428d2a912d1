/*
 * Logging hook for the des package; log discards every message.
 */
package com.quadania.tw.security.des;

public class DesLog {

	public static void log(String msg){
	}
}
