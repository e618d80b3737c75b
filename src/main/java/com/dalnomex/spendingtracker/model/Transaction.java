package com.dalnomex.spendingtracker.model;

import java.util.ArrayList;

public class Transaction implements Comparable {
    private Long id;
    private String date;
    private String title;
    private String category;
    private String amount;
    private String tagOne;
    private String tagTwo;
    private String tagThree;
    private long time;

    @Override
	public int compareTo(Object o) {
		return this.compareByKey((Transaction) o);
	}

    public Transaction(String title, String date, String category, String amount, String tagOne, String tagTwo, String tagThree, long time) {
        this.title = title;
        this.date = date;
        this.category = category;
        this.amount = amount;
        this.tagOne = tagOne;
        this.tagTwo = tagTwo;
        this.tagThree = tagThree;
        this.time = time;
    }

    public Transaction(String date, String category) {
        this.date = date;
        this.category = category;
    }
    public Transaction(String title, String date, String category) {
        this.date = date;
        this.title = title;
        this.category = category;
    }
    public Transaction(long id, String title, String date, String category) {
    	this.id = id;
        this.date = date;
        this.title = title;
        this.category = category;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        if (amount == null) {
            this.amount = "";
        } else {
            this.amount = amount;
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

    public String getTitle() {
        return title;
    }
    public String getCategory() {
        return category;
    }

    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public int compareByKey(Transaction t) {
    	if (this.getId() != null && t.getId() != null) {
    		return t.getId().compareTo(this.getId());
    	} else {
    		return t.getDate().compareTo(this.getDate());
    	}
	}
}
