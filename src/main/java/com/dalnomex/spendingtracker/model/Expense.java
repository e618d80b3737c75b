/*
 * Immutable record of one expense: ids, a date string, a source, an amount, a note and a transfer
 * flag, all set by the constructor and read through getters.
 */
package com.dalnomex.spendingtracker.model;

public class Expense {
    private Long id;
    private Long accountId;
    private String date;
    private Float amount;
    private String source;
    private Boolean transfer;
    private String note;

    /**
     * The parameters put source before amount, unlike the field order, so callers must pass them
     * in this order.
     */
    public Expense(Long id, Long accountId, String date, String source, Float amount, String note, Boolean transfer) {
        this.id = id;
        this.accountId = accountId;
        this.date = date;
        this.amount = amount;
        this.source = source;
        this.note = note;
        this.transfer = transfer;
    }

    public Long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Float getAmount() {
        return amount;
    }

    public String getSource() {
        return source;
    }

    public String getNote() {
        return note;
    }

    public Boolean isTransfer() {
        return transfer;
    }
}
