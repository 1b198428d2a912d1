/*
 * Empty activity with no layout or behaviour, opened from the main menu.
 */
package com.quadania.component.test;

import android.app.Activity;

public class EmojiActivity  extends Activity{
}
