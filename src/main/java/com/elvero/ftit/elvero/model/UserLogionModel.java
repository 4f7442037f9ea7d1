package com.elvero.ftit.elvero.model;

/**
 * UserService.UserLogion 的登录数据类型
 */
public class UserLogionModel {
}
