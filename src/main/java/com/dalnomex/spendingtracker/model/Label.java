/*
 * Holds a key, title and subtitle with an optional position; compareTo orders labels by title,
 * descending.
 */
package com.dalnomex.spendingtracker.model;

public class Label implements Comparable {
    private String title;
    private String subtitle;
    private String key;
    private Integer position;

    @Override
    public int compareTo(Object x) {
        // Raw Comparable, so an argument that is not a Label throws ClassCastException.
        return this.compareByTitle((Label) x);
    }

    public Label(String key, String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
        setKey(key);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Compares the other title against this one, reversing natural String order, so "B" sorts
     * before "A". A null title throws NullPointerException.
     */
    public int compareByTitle(Label other) {
        return other.getTitle().compareTo(this.getTitle());
    }
}
