/*
 * Holds one spending record: date, category, sum and note as strings, up to three tags, an
 * optional database id and an account id. The note and tag setters turn null into an empty string,
 * and getTags and getTagsText skip tags that are null or empty, so an unused tag slot can hold
 * either. The natural ordering, through compareByKey, puts higher ids first and compares date
 * strings in reverse when either id is missing.
 */
package com.dalnomex.spendingtracker.model;

import java.util.ArrayList;

public class Transaction implements Comparable {
    private Long id;
    private String date;
    private String category;
    private String sum;
    private String note;
    private String tagOne;
    private String tagTwo;
    private String tagThree;
    private long accountId;

    @Override
	public int compareTo(Object o) {
		// The cast is unchecked, so comparing with anything that is not a Transaction throws
		// ClassCastException.
		return this.compareByKey((Transaction) o);
	}

    public Transaction(String date, String category, String sum, String note, String tagOne, String tagTwo, String tagThree, long accountId) {
        this.date = date;
        this.category = category;
        this.sum = sum;
        this.note = note;
        this.tagOne = tagOne;
        this.tagTwo = tagTwo;
        this.tagThree = tagThree;
        this.accountId = accountId;
    }

    /**
     * The shorter constructors leave id null, which makes compareByKey fall back to dates; this
     * two-argument form also leaves date null. All of them leave note and the tags null until a
     * setter runs.
     */
    public Transaction(String category, String sum) {
        this.category = category;
        this.sum = sum;
    }
    public Transaction(String date, String category, String sum) {
        this.category = category;
        this.date = date;
        this.sum = sum;
    }
    public Transaction(long id, String date, String category, String sum) {
    	this.id = id;
        this.category = category;
        this.date = date;
        this.sum = sum;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        if (note == null) {
            this.note = "";
        } else {
            this.note = note;
        }
    }
    public String getTagTwo() {
        return tagTwo;
    }
    public void setTagOne(String tag) {
        if (tag == null) {
            this.tagOne = "";
        } else {
            this.tagOne = tag;
        }
    }
    public String getTagOne() {
        return tagOne;
    }
    public void setTagTwo(String tag) {
        if (tag == null) {
            this.tagTwo = "";
        } else {
            this.tagTwo = tag;
        }
    }
    public String getTagThree() {
        return tagThree;
    }
    public void setTagThree(String tag) {
        if (tag == null) {
            this.tagThree = "";
        } else {
            this.tagThree = tag;
        }
    }
    /**
     * Positions past the list's size become empty strings, so a one-tag list clears tagTwo and
     * tagThree; a null element in the list is stored as it is.
     */
    public void setTags(ArrayList<String> tags) {
        this.tagOne = tags.size() >= 1 ? tags.get(0) : "";
        this.tagTwo = tags.size() >= 2 ? tags.get(1) : "";
        this.tagThree = tags.size() >= 3 ? tags.get(2) : "";
    }

    public ArrayList<String> getTags() {
        ArrayList<String> tags = new ArrayList<>();
        if (tagOne != null && !tagOne.isEmpty()) {
            tags.add(tagOne);
        }
        if (tagTwo != null && !tagTwo.isEmpty()) {
            tags.add(tagTwo);
        }
        if (tagThree != null && !tagThree.isEmpty()) {
            tags.add(tagThree);
        }
        return tags;
    }
    /**
     * Each non-empty tag is followed by a space, so tags food, empty and trip give "food trip "
     * with a trailing space.
     */
    public String getTagsText() {
        String text = "";
        if (tagOne != null && !tagOne.isEmpty()) {
            text = tagOne + " ";
        }
        if (tagTwo != null && !tagTwo.isEmpty()) {
            text = text + tagTwo + " ";
        }
        if (tagThree != null && !tagThree.isEmpty()) {
            text = text + tagThree + " ";
        }
        return text;
    }
    public String getDate() {
        return date;
    }
    public Long getId() {
    	return id;
    }

    public String getSum() {
        return sum;
    }
    public String getCategory() {
        return category;
    }

    public long getAccountId() {
        return accountId;
    }
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * The order is reversed because the argument is compared against this object, so larger ids
     * sort first, or greater date strings when either id is null. Dates compare as plain text,
     * which follows time order only for fixed-width, year-first formats.
     */
    public int compareByKey(Transaction t) {
    	if (this.getId() != null && t.getId() != null) {
    		return t.getId().compareTo(this.getId());
    	} else {
    		return t.getDate().compareTo(this.getDate());
    	}
	}
}
