/*
 * Activity subclass that declares no members of its own.
 */
package com.quadania.component.media;

import android.app.Activity;

public class AudioFetchActivity extends Activity {
}
