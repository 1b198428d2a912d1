/*
 * Builds a SquareCommentPageModel from server-shaped JSON with Gson and puts it into an Intent.
 * The Intent is flattened into a Parcel and a new Intent is read from it. The two models are then
 * compared by their Gson output, so any field the Parcelable code drops or alters fails the test.
 */
package com.quadania.tw.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page of square comments handed on in an Intent, as another screen reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SquareCommentPageModelTest {

	@Test
	public void aPageReadBackFromAnIntentHoldsWhatWasPutIn() {
		Gson gson = new Gson();
		SquareCommentPageModel page = gson.fromJson("{\"lastPageNumber\":\"3\",\"pageNumber\":\"2\",\"pageSize\":\"20\","
				+ "\"total\":\"41\",\"firstPage\":false,\"lastPage\":true,"
				+ "\"listComments\":[{\"id\":\"c1\",\"username\":\"李雷\",\"content\":\"说得好\"}]}", SquareCommentPageModel.class);
		Parcel parcel = Parcel.obtain();
		new Intent().putExtra("page", page).writeToParcel(parcel, 0);
		// Rewinds the parcel so the Intent is read from the start of what was written.
		parcel.setDataPosition(0);
		Intent read = Intent.CREATOR.createFromParcel(parcel);
		// The extras are unparcelled with this loader when first read, so it is set before the
		// extra is taken.
		read.setExtrasClassLoader(SquareCommentPageModel.class.getClassLoader());
		SquareCommentPageModel back = read.getParcelableExtra("page");
		assertEquals(gson.toJson(page), gson.toJson(back));
	}
}
