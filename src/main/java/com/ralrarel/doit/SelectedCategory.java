/*
 * Holds the current category's id in one static field shared across the process; it is 0 until
 * set, and CategoryAdapter sets it on click and dismiss.
 */
package com.ralrarel.doit;

public class SelectedCategory {

    static int categoryId;

    public static int getCategoryId() {
        return categoryId;
    }

    public static void setCategoryId(int categoryId) {
        SelectedCategory.categoryId = categoryId;
    }

}
