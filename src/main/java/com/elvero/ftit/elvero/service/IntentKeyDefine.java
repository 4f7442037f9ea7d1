/*
 * Defines the string keys under which values are stored and then looked up by name, so the code
 * that writes a value and the code that reads it must use the same constant; UPLOAD_SUCCESSFUL is
 * the only int among them.
 */
package com.elvero.ftit.elvero.service;

public class IntentKeyDefine {
    /**
     * Lookups match the string value, not the constant's name, so URL stands for the key imageURL.
     */
    public static final String URL            = "imageURL";
    public static final String PRICE          = "price";
    public static final String DISCOUNT       = "discount";
    public static final String ITEMID         = "itemID";

    public static final String SHIPPRICE      = "shipPrice";
    public static final String SOLD           = "sold";
    public static final String COUNT          = "count";
    public static final String ADDRESS        = "address";
    public static final int UPLOAD_SUCCESSFUL = 1;

    public static final String ORDERID     = "orderID";
    public static final String ORDERSTATE  = "orderState";
    public static final String NAME        = "name";
    public static final String STARS       = "stars";
    public static final String LAT         = "lat";
    public static final String LON         = "lon";
    public static final String PHONES      = "phones";
    public static final String STATE       = "state";
    public static final String OPENTIME    = "openTime";
    public static final String REPAIRSHOPID = "repairshopid";
    public static final String REPAIRSHOPNAME = "repairShopName";

    public static final String AD_URL = "AD_URL";

    public static final String TELEPHONE_NUMBER = "telephone_number";
}
