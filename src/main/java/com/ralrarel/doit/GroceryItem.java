/*
 * Holds the values of one grocery row; DatabaseHelper.loadGroceries fills each field from the
 * grocery table and adds the item to its list. The setters store values as given without checks.
 */
package com.ralrarel.doit;

public class GroceryItem {
    private String name;
    private int quantity;
    private float price;
    /**
     * Read from the stored totalPrice column, not computed here from price and quantity.
     */
    private float totalPrice;
    private Integer id;
    private int checked;

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }


    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public float getPrice() {
        return price;
    }

    public int getChecked() {
        return checked;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
