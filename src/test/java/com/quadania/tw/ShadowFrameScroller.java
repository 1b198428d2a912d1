package com.quadania.tw;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * Test host: a scroll that re-posts itself each step (the pull-to-refresh header) reads a clock that stands
 * still while Robolectric's paused looper idles, so it never ends. Each step here lets one frame (16 ms) pass,
 * as it does on a device between two posts.
 */
@Implements(Scroller.class)
public class ShadowFrameScroller {
	@RealObject
	private Scroller real;

	@Implementation
	protected boolean computeScrollOffset() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		return reflector(ScrollerReflector.class, real).computeScrollOffset();
	}

	@ForType(Scroller.class)
	interface ScrollerReflector {
		@Direct
		boolean computeScrollOffset();
	}
}
