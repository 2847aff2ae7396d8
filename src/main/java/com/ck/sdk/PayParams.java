/*
 * A mutable set of purchase fields that the game fills through setters before calling CKPay.pay,
 * as ExampleGame does with id, name, price and currency. A string left unset stays null and an
 * unset price stays 0.
 */
package com.ck.sdk;

/**
 * What the game wants to buy.
 */
public class PayParams {

    private String productId;
    private String productName;
    /**
     * Nothing here fixes a unit or range; ExampleGame sets 199 for "100 gems" with currency USD.
     */
    private int price;
    private String currency;
    private String orderID;
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
