/*
 * Treats the ActiveAndroid user table as holding one row and copies that row's fields into the
 * HSGlobal singleton on each write and read, so global session state follows the table.
 */
package com.elvero.ftit.elvero;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.elvero.ftit.elvero.model.db.UserDBModel;
import com.elvero.ftit.elvero.service.HSGlobal;

import java.util.List;

public class LocalDBService {

	/**
	 * Deletes every row before saving, so the table holds just the given user; HSGlobal then gets
	 * the session fields but not nickname, sex or avatar URL.
	 */
	public void updateUser(UserDBModel userDBModel) {
		new Delete().from(UserDBModel.class).execute();
		userDBModel.save();
		HSGlobal.getInstance().setUserID(userDBModel.userID);
		HSGlobal.getInstance().setToken(userDBModel.token);
		HSGlobal.getInstance().setTelephone(userDBModel.telephone);
		HSGlobal.getInstance().setDeviceModel(userDBModel.deviceModel);
		HSGlobal.getInstance().setDeviceName(userDBModel.deviceName);
		HSGlobal.getInstance().setAppVersion(userDBModel.appVersion);
		HSGlobal.getInstance().setAppBuild(userDBModel.appBuild);
		HSGlobal.getInstance().setSystemName(userDBModel.systemName);
		HSGlobal.getInstance().setSystemVersion(userDBModel.systemVersion);
		HSGlobal.getInstance().setLoginDate(userDBModel.loginDate);
	}

	/**
	 * Clears the table and resets the global user ID to 0, the value getUserLoginInfo treats as no
	 * user.
	 */
	public void deleteUser(){
		new Delete().from(UserDBModel.class).execute();
		HSGlobal.getInstance().setUserID(0);
	}

	/**
	 * Never returns null: an empty table yields a new unsaved model with userID 0 and only that ID
	 * is pushed to HSGlobal; otherwise the first row's fields, profile fields included, are copied
	 * to HSGlobal.
	 */
	public UserDBModel getUser() {
		List<UserDBModel> list = new Select().from(UserDBModel.class).execute();
		if (list != null && list.size() > 0) {
			UserDBModel userDBModel = list.get(0);
			HSGlobal.getInstance().setUserID(userDBModel.userID);
			HSGlobal.getInstance().setToken(userDBModel.token);
			HSGlobal.getInstance().setTelephone(userDBModel.telephone);
			HSGlobal.getInstance().setDeviceModel(userDBModel.deviceModel);
			HSGlobal.getInstance().setDeviceName(userDBModel.deviceName);
			HSGlobal.getInstance().setAppVersion(userDBModel.appVersion);
			HSGlobal.getInstance().setAppBuild(userDBModel.appBuild);
			HSGlobal.getInstance().setSystemName(userDBModel.systemName);
			HSGlobal.getInstance().setSystemVersion(userDBModel.systemVersion);
			HSGlobal.getInstance().setLoginDate(userDBModel.loginDate);
			HSGlobal.getInstance().setNickName(userDBModel.nickName);
			HSGlobal.getInstance().setSex(userDBModel.sex);
			HSGlobal.getInstance().setAvatarURL(userDBModel.avatarURL);
			return userDBModel;
		} else {
			UserDBModel userDBModel = new UserDBModel();
			userDBModel.userID = 0;
			HSGlobal.getInstance().setUserID(userDBModel.userID);
			return userDBModel;
		}

	}
}
