/*
 * Plain holder for one order record: identifiers, order number and state, dates, car, amounts,
 * refund, contact details and a comment. Each field has only a getter and a setter, and nothing
 * checks or links the values.
 */
package com.elvero.ftit.elvero.model;

public class UMoneyDetailsModel {
    /**
     * Numeric IDs default to 0 when never set, so here 0 can't be told apart from a missing value.
     */
    private int  orderID;
    private int userID;
    private int repairShopID;
    private String orderNo;
    /**
     * State is a free string; this class enforces no set of allowed values.
     */
    private String orderState;
    /**
     * Both dates are kept as plain strings, and nothing here parses or orders them.
     */
    private String orderDate;
    private String preorderDate;
    private String carBrand;
    private String carModel;
    /**
     * Amounts are doubles with no currency field; refund is stored on its own and is not checked
     * against orderValue.
     */
    private double orderValue;
    private double refund;
    private String refundTitle;
    private String carDescription;
    /**
     * Contact name and phone are free strings with no format check.
     */
    private String contactName;
    private String contactPhone;
    private String comment;
    
    public int getOrderID() {
        return orderID;
    }
    
    public int getUserID() {
        return userID;
    }
    public int getRepairShopID() {
        return repairShopID;
    }
    
    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPreorderDate() {
        return preorderDate;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public double getRefund() {
        return refund;
    }

    public String getRefundTitle() {
        return refundTitle;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getComment() {
        return comment;
    }

   
    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }
    
    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setRepairShopID(int repairShopID) {
        this.repairShopID = repairShopID;
    }
    
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setPreorderDate(String preorderDate) {
        this.preorderDate = preorderDate;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setOrderValue(double orderValue) {
        this.orderValue = orderValue;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public void setRefundTitle(String refundTitle) {
        this.refundTitle = refundTitle;
    }

    public void setCarDescription(String carDescription) {
        this.carDescription = carDescription;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    
    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    
}
