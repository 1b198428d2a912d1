package com.quadania.tw.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.quadania.tw.URLList;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.security.TWcipher;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/** Login through XHttpClient/XHttpHelper against the backend stand-in, as LoginActivity does it. */
@RunWith(RobolectricTestRunner.class)
public class XHttpLoginTest {

	private Context context;
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		backend = Backend.start();
		// the app's own server setting, as LoginActivity's ip button sets it
		SharedHelper.setServerAddress(context, backend.getAddress());
		HttpAddress.setServerAddress(backend.getAddress());
		XHttpParamsWithToken.clear();
	}

	@After
	public void tearDown() {
		backend.stop();
		HttpAddress.setServerAddress("");
	}

	@Test
	public void loginStoresTheModelThatSharedHelperReads() throws Exception {
		String id = register("13800000001", "secret1").optJSONObject("user").optString("id");

		JSONObject payload = XHttpHelper.checkError(context, login("13800000001", "secret1"));
		String token = TWcipher.getInstantce().Des3Decrypt(payload.optString("__token"));
		SharedHelper.setAppToken(context, token);
		Gson gson = new Gson();
		LoginModel loginModel = gson.fromJson(payload.optJSONObject("user").toString(), LoginModel.class);
		loginModel.setImToken(payload.optString("__im_token"));
		loginModel.setToken(payload.optString("__token"));
		SharedHelper.setLoginInfo(context, gson.toJson(loginModel));

		assertEquals(id, SharedHelper.getLoginInfoModel(context).getId());
		// the stored token and user id now authorise XHttpParamsWithToken calls
		JSONObject info = XHttpHelper.checkError(context, post(URLList.URL_GET_USERINFO, new XHttpParamsWithToken(context)));
		assertEquals(id, info.optJSONObject("user").optString("id"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		register("13800000002", "secret2");

		String response = login("13800000002", "secret3");

		assertNull(XHttpHelper.checkError(context, response, false));
		assertEquals("用户名或密码错误", XHttpHelper.getErrorString(context, response, "登录失败"));
	}

	private JSONObject register(String account, String password) throws Exception {
		XHttpParams params = new XHttpParamsWithToken(context);
		params.put("account", account);
		params.put("emailRegister", 0);
		String captcha = XHttpHelper.checkError(context, post(URLList.URL_ACCOUNT_CODE, params)).optString("captcha");
		params = new XHttpParams(context);
		params.put("eop", account);
		params.put("captcha", captcha);
		params.put("password", TWcipher.getInstantce().Des3Encrypt(password));
		return XHttpHelper.checkError(context, post(URLList.URL_REGISTER, params));
	}

	private String login(String account, String password) throws Exception {
		XHttpParams params = new XHttpParams(context);
		params.put("principal", account);
		params.put("password", TWcipher.getInstantce().Des3Encrypt(password));
		params.put("platform", "android");
		return post(URLList.URL_LOGIN, params);
	}

	/** Posts asynchronously as the screens do and runs the main looper until the handler finishes. */
	private String post(String path, XHttpParams params) throws Exception {
		final String[] body = new String[1];
		final boolean[] done = new boolean[1];
		XHttpClient.post(URLList.getFullUrl(path), params, new XHttpHandler(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				body[0] = response;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				body[0] = response;
			}

			@Override
			public void onFinish() {
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer from " + path, done[0]);
		return body[0];
	}
}
