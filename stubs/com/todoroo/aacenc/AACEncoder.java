/*
 * Stand-in for android-aac-enc's AACEncoder (com.todoroo.aacenc, not served), whose JNI library
 * ships only for armeabi. The app only creates one; its own AudioEncoder does the encoding, so
 * nothing is loaded here.
 */
package com.todoroo.aacenc;

public class AACEncoder {
}
