package com.elvero.ftit.elvero.model;

/**
 * One row inside UMoneyDetailModel.itemorders: the item order and the item's name.
 */
public class ExchangeModel {
    private ItemOrder itemorder;
    private Item item;

    public ItemOrder getItemorder() {
        return itemorder;
    }

    public Item getItem() {
        return item;
    }

    public void setItemorder(ItemOrder itemorder) {
        this.itemorder = itemorder;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public static class ItemOrder {
        private int itemOrderID;
        private String itemOrderNo;
        private String createDate;
        private int itemID;
        private int amount;
        private int userID;
        private double totalValue;
        private String contactName;
        private String contactPhone;
        private String contactAddress;

        public int getItemOrderID() {
            return itemOrderID;
        }

        public String getItemOrderNo() {
            return itemOrderNo;
        }

        public String getCreateDate() {
            return createDate;
        }

        public int getItemID() {
            return itemID;
        }

        public int getAmount() {
            return amount;
        }

        public int getUserID() {
            return userID;
        }

        public double getTotalValue() {
            return totalValue;
        }

        public String getContactName() {
            return contactName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getContactAddress() {
            return contactAddress;
        }
    }

    public static class Item {
        private String name;

        public String getName() {
            return name;
        }
    }
}
