package com.dalnomex.spendingtracker.data.billing;

/**
 * The code and message of a failed billing call
 */
public class BillingResult {
    private final int code;
    private final String message;

    /**
     * Code and message are stored as given; neither is checked here.
     */
    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
