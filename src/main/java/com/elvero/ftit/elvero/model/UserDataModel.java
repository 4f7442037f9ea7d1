/*
 * Exposes the inherited user record under lowercase-d accessor names and holds no state of its
 * own.
 */
package com.elvero.ftit.elvero.model;

/**
 * 获取和更新用户数据类
 */
public class UserDataModel extends APIModel {
	public UserModel getUserdata() {
		return getUserData();
	}

	public void setUserdata(UserModel userdata) {
		setUserData(userdata);
	}
}
