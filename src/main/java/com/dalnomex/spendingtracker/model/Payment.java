/*
 * Immutable value holding an offset, a category name, a currency and an amount in public final
 * fields set once by the constructor.
 */
package com.dalnomex.spendingtracker.model;

public class Payment {
    public final Integer offset;
    public final String category;
    public final String currency;
    public final Float amount;

    public Payment(Integer offset, String category, String currency, Float amount) {
        this.offset = offset;
        this.category = category;
        this.currency = currency;
        this.amount = amount;
    }
}
