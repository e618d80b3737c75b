/*
 * Holds one spending category: an id and name fixed at construction, a nullable amount, a color, a
 * checked flag and a list of tags that addTag keeps free of duplicates.
 */
package com.dalnomex.spendingtracker.model;

import java.util.ArrayList;

public class Category {
    private Long id;
    private String name;
    private Float amount;
    private ArrayList<String> tags;
    private int color;
    private boolean checked;

    public Category(Long id, String name) {
        this.id = id;
        this.name = name;
        tags = new ArrayList<>();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    /**
     * Returns the live list, so tags added through it skip the duplicate check in addTag.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
