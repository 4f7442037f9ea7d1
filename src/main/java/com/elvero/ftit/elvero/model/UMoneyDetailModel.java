/*
 * Response that adds two separate lists to the base success and error fields, order details and
 * exchange records; either list stays null until it is set.
 */
package com.elvero.ftit.elvero.model;

import java.util.List;

public class UMoneyDetailModel extends APIModel {
    private List<UMoneyDetailsModel> orders;
    private List<ExchangeModel> itemorders;
   
    public List<UMoneyDetailsModel> getOrders() {
        return orders;
    }

    public List<ExchangeModel> getItemorders() {
        return itemorders;
    }
    
    public void setOrders(List<UMoneyDetailsModel> orders) {
        this.orders = orders;
    }

    public void setItemorders(List<ExchangeModel> itemorders) {
        this.itemorders = itemorders;
    }
}
