package com.elvero.ftit.elvero.model;

/**
 * UMoneyDetailModel.itemorders 的兑换记录类型
 */
public class ExchangeModel {
}
