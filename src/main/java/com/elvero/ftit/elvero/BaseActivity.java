/*
 * Base activity that other screens extend, bundling a Retrofit adapter for the API server,
 * SweetAlert dialogs, device and version lookups, and the login-session bookkeeping.
 * setUserLoginInfo writes the logged-in user to the local table through LocalDBService and mirrors
 * the same fields into the HSGlobal singleton. getUserLoginInfo later reads that table, which
 * refreshes HSGlobal, then sends the HSGlobal values to the auto-login check and stores the
 * profile fields it returns. A "TokenChanged" server message, shown through showSimpleWarnDialog,
 * clears the stored user and restarts at LoginActivity.
 */
package com.elvero.ftit.elvero;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.model.UserModel;
import com.elvero.ftit.elvero.model.db.UserDBModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class BaseActivity extends FragmentActivity {
	/**
	 * Back-press window in milliseconds, the time of the last press and the toast shown between
	 * presses; no method in this class reads them.
	 */
	protected long waitTime = 2000;
	protected Toast exitToast;
	protected long touchTime = 0;
	protected OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Built during field initialization, so each activity instance gets its own adapter and OkHttp
	 * client.
	 */
	public RestAdapter restAdapter = providesRestAdapter();


	/**
	 * Read timeout is fixed at 10 seconds while the connect timeout comes from HSConstants; the
	 * endpoint is the same server base URL that getUserLoginInfo calls directly.
	 */
	public RestAdapter providesRestAdapter() {
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
		okHttpClient.setConnectTimeout(HSConstants.CONNECTTIMEOUT, TimeUnit.SECONDS);
		return new RestAdapter.Builder()
				.setEndpoint(HSConstants.ELVERO_API_SERVER)
				.setClient(new OkClient(okHttpClient))
				.build();
	}

	/**
	 * Progress dialog shared by showSimpleProgress and hideSimpleProgress; only the most recently
	 * shown one is kept, so showing twice leaves the first dialog with no reference to cancel it.
	 */
	private SweetAlertDialog pDialog;
	public void showSimpleWarnDialog(final String message) {
		// Any message containing "TokenChanged" gets a fixed session-lost text instead of the raw
		// message; confirming marks the global state as not logged in, deletes the local user row,
		// and starts LoginActivity with NEW_TASK and CLEAR_TASK so the back stack is emptied.
		if (message.contains("TokenChanged")) {
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("示例应用")
					.setContentText("用户已在其他设备登陆，请重新登陆")
					.setConfirmText("确定")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
												 @Override
												 public void onClick(SweetAlertDialog sweetAlertDialog) {
													 if (message.contains("TokenChanged")) {
														 HSGlobal.getInstance().setLogin_flag(HSConstants.NO_LOGIN_FLAG);
														 new LocalDBService().deleteUser();
														 Intent intent = new Intent();
														 intent.setClass(BaseActivity.this, LoginActivity.class);
														 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
														 startActivity(intent);
													 }
													 sweetAlertDialog.dismissWithAnimation();
												 }
											 }
					)
					.show();
		} else {
			// Other messages become the dialog title, and confirming just dismisses the dialog.
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(message)
					.setConfirmText("确定")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
												 @Override
												 public void onClick(SweetAlertDialog sweetAlertDialog) {
													 if (message.contains("TokenChanged")) {
														 Intent intent = new Intent();
														 intent.setClass(BaseActivity.this, LoginActivity.class);
														 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
														 startActivity(intent);
													 }
													 sweetAlertDialog.dismissWithAnimation();
												 }
											 }
					)
					.show();
		}
	}

	public void showSimpleProgress() {
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// Non-cancelable, so back cannot dismiss it; callers must call hideSimpleProgress when
		// their work ends.
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setTitleText("请稍候......");
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Does nothing if no progress dialog has been shown yet.
	 */
	public void hideSimpleProgress() {
		if (pDialog != null)
			pDialog.cancel();
	}

	/**
	 * Returns the telephony device ID, or the ANDROID_ID setting when that ID is null or empty;
	 * setUserLoginInfo stores the result as the user's token.
	 */
	protected String getDeviceToken() {
		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId;
		androidId = tm.getDeviceId();
		// Fall back to the Android ID when no telephony device ID is available
		if (androidId == null || androidId.equals(""))
			androidId = Settings.System.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * Returns an empty string when the package lookup throws.
	 */
	protected String getVersionName() {
		String versionRelease = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionRelease = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionRelease;
	}

	protected int getCurrentapiVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Builds the stored user row from the server user and this device, then sets the same fields
	 * on HSGlobal; updateUser already sets most of them, so the later setters repeat those values.
	 * Device name, build and system name are stored empty.
	 */
	protected void setUserLoginInfo(UserModel userModel) {
		LocalDBService localDBService = new LocalDBService();
		UserDBModel userDBModel = new UserDBModel();
		userDBModel.userID = userModel.getUserID();
		userDBModel.token =  this.getDeviceToken();
		userDBModel.telephone = userModel.getTelephone();
		userDBModel.deviceModel = Build.MODEL;
		userDBModel.deviceName = "";
		userDBModel.appVersion = this.getVersionName();
		userDBModel.appBuild = "";
		userDBModel.systemName = "";
		userDBModel.systemVersion = Build.VERSION.RELEASE;
		userDBModel.loginDate = userModel.getCreateDate();
		localDBService.updateUser(userDBModel);
		HSGlobal.getInstance().setUserID(userModel.getUserID());
		HSGlobal.getInstance().setToken(this.getDeviceToken());
		HSGlobal.getInstance().setTelephone(userModel.getTelephone());
		HSGlobal.getInstance().setDeviceModel(Build.MODEL);
		HSGlobal.getInstance().setDeviceName("");
		HSGlobal.getInstance().setAppVersion(this.getVersionName());
		HSGlobal.getInstance().setAppBuild("");
		HSGlobal.getInstance().setSystemVersion("");
		HSGlobal.getInstance().setSystemName("");
		HSGlobal.getInstance().setSystemVersion(Build.VERSION.RELEASE);
		HSGlobal.getInstance().setLoginDate(userModel.getCreateDate());
	}

	protected void showSimpleSuccessDialog(String content) {
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(content)
				.setConfirmText("确定")
				.show();
	}

	/**
	 * Returns false when the stored user ID is 0, the network is unavailable, or anything in the
	 * request or parsing throws; otherwise true, including non-200 responses and server-reported
	 * failures, which show a warning dialog. The HTTP call blocks the calling thread.
	 */
	protected boolean getUserLoginInfo() {
		boolean isSuccess = false;
		LocalDBService localDBService = new LocalDBService();
		// getUser also reloads HSGlobal from the stored row, which is why the parameters below
		// read HSGlobal rather than userDBModel.
		UserDBModel userDBModel = localDBService.getUser();
		if (userDBModel != null && userDBModel.userID == 0) {
			return isSuccess;
		}

		if (!NetWorkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, HSMessages.NETWORK_NONE,
					Toast.LENGTH_SHORT).show();
			return isSuccess;
		}

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", Integer.
					toString(HSGlobal.getInstance().getUserID())));
			params.add(new BasicNameValuePair("deviceToken",
					HSGlobal.getInstance().getToken()));
			params.add(new BasicNameValuePair("appVersion",
					HSGlobal.getInstance().getAppVersion()));
			params.add(new BasicNameValuePair("isLogin",
					Integer.toString(HSGlobal.getInstance().getLogin_flag())));
			// Example: userID 5 and login flag 1 give
			// "/Login/CheckAutoLogin?userID=5&deviceToken=...&appVersion=...&isLogin=1", with
			// parameters in list order and values URL-encoded as UTF-8.
			String url = HSConstants.ELVERO_API_SERVER + "/Login/CheckAutoLogin?"
					+ URLEncodedUtils.format(params, "UTF-8");
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				JSONObject result = new JSONObject(strResult);
				// userdata is a JSON string inside the response and is parsed a second time before
				// isSuccessful is checked, so a missing or non-JSON userdata throws and the method
				// returns false.
				String userdata = result.getString("userdata");
				JSONObject userdataObj = new JSONObject(userdata);
				if (result.get("isSuccessful").toString().equals("true")) {
					HSGlobal.getInstance().setNickName(userdataObj.get("nickName").toString());
					HSGlobal.getInstance().setSex(userdataObj.get("sex").toString());
					HSGlobal.getInstance().setAvatarURL(userdataObj.get("avatarURL")
							.toString());
				} else {
					this.showSimpleWarnDialog(result.get("errMessage").toString());
				}
				isSuccess = true;
			} else {
				isSuccess = true;
			}
		} catch (Exception e) {
			return isSuccess;
		}
		return isSuccess;
	}
}
