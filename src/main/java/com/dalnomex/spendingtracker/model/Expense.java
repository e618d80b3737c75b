package com.dalnomex.spendingtracker.model;

public class Expense {
    private Long id;
    private Long categoryId;
    private String title;
    private Float amount;
    private String date;
    private Boolean recurring;
    private String note;

    public Expense(Long id, Long categoryId, String title, String date, Float amount, String note, Boolean recurring) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        this.amount = amount;
        this.date = date;
        this.note = note;
        this.recurring = recurring;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Float getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public Boolean getRecurring() {
        return recurring;
    }
}
