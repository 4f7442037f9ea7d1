/*
 * Maps each row of the ActiveAndroid table "user" onto one public field per column, keeping the
 * signed-in account's id, token and profile together with the device, system and app details. The
 * Model base class supplies the row id and the save and query calls that read and write these
 * fields.
 */
package com.elvero.ftit.elvero.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "user")
public class UserDBModel extends Model {

    @Column(name = "userID")
    public int userID;

    @Column(name = "token")
    public String token;

    @Column(name = "telephone")
    public String telephone;

    @Column(name = "avatarURL")
    public String avatarURL;

    @Column(name = "sex")
    public String sex;

    @Column(name = "nickName")
    public String nickName;

    @Column(name = "loginDate")
    public String loginDate;

    @Column(name = "deviceModel")
    public String deviceModel;

    @Column(name = "deviceName")
    public String deviceName;

    @Column(name = "systemVersion")
    public String systemVersion;

    @Column(name = "systemName")
    public String systemName;

    @Column(name = "appVersion")
    public String appVersion;

    @Column(name = "appBuild")
    public String appBuild;
}
