/*
 * A plain holder for one public title string, set at construction.
 */
package com.appspot.parisienneapps.drip.model;

public class OrderItem {
    public String title;

    public OrderItem(String title) {
        this.title = title;
    }
}
