package com.dalnomex.spendingtracker.model;

public class Payment {
    public final Integer id;
    public final String title;
    public final String note;
    public final Float amount;

    public Payment(Integer id, String title, String note, Float amount) {
        this.id = id;
        this.title = title;
        this.note = note;
        this.amount = amount;
    }
}
