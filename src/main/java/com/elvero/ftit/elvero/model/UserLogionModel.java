package com.elvero.ftit.elvero.model;

/**
 * UserService.UserLogin 的登录数据类型
 */
public class UserLogionModel {
}
