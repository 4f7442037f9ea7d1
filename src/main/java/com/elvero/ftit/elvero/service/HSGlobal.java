/*
 * Keeps one shared record of the signed-in user (ID, token, phone, profile and last location) and
 * of the device and app build, reached through getInstance and read or changed with plain getters
 * and setters. No setter checks or converts its input, so each value stays exactly as given until
 * it is replaced. Fields never set read as null for strings, 0 for the user ID, 0.0 for the
 * coordinates and NO_LOGIN_FLAG for the login flag.
 */
package com.elvero.ftit.elvero.service;

public class HSGlobal {

    /**
     * Created by getInstance on first use and kept from then on, so every caller shares the same
     * state.
     */
    private static HSGlobal _global = null;

    //用户信息
    private int  login_flag    = HSConstants.NO_LOGIN_FLAG;
    private int    userID       = 0;
    private String token;
    private String telephone;
    private String avatarURL;
    private String nickName;
    private String sex;
    private String city;
    private double last_loc_lat = 0.0;
    private double last_loc_lon = 0.0;

    //终端信息
    private String deviceModel;
    private String deviceName;
    private String appVersion;
    private String appBuild;
    private String systemName;
    private String systemVersion;
    private String loginDate;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private HSGlobal() {}

    /**
     * The first call creates the instance and stores it in _global; every later call returns that
     * same object, so a value set through one caller is seen by all.
     */
    public static HSGlobal getInstance() {
        if (_global == null)
            _global = new HSGlobal();
        return _global;
    }

    /**
     * Returns NO_LOGIN_FLAG (0) until setLogin_flag stores another value; nothing else in this
     * class changes it.
     */
    public int getLogin_flag() {
        return login_flag;
    }

    public void setLogin_flag(int login_flag) {
        this.login_flag = login_flag;
    }

    public int getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getDeviceModel() {return deviceModel;}

    public String getDeviceName() {return deviceName;}

    public String getAppVersion() {return appVersion;}

    public String getAppBuild() {return appBuild;}

    public String getSystemName() {return systemName;}

    public String getSystemVersion() {return systemVersion;}

    public String getLoginDate() {return loginDate;}

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    public String getSex() {
        return sex;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Sex is kept as a String, while UserService.UploadUserDetail sends it as an int, so callers
     * convert between the two.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public double getLast_loc_lon() {
        return last_loc_lon;
    }

    public double getLast_loc_lat() {
        return last_loc_lat;
    }

    public void setLast_loc_lat(double last_loc_lat) {
        this.last_loc_lat = last_loc_lat;
    }

    public void setLast_loc_lon(double last_loc_lon) {
        this.last_loc_lon = last_loc_lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
