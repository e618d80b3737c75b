/*
 * A checked exception that carries a BillingResult. Every constructor leads to the (BillingResult,
 * Exception) form, which uses the result's message as the exception message and keeps the result
 * for getError.
 */
package com.dalnomex.spendingtracker.data.billing;

public class ApiException extends Exception {
    BillingResult error;

    public ApiException(BillingResult error) {
        this(error, null);
    }

    public ApiException(int code, String m) {
        this(new BillingResult(code, m));
    }

    public ApiException(BillingResult error, Exception ex) {
        // error must not be null, because its message is read here.
        super(error.getMessage(), ex);
        this.error = error;
    }

    public ApiException(int code, String m, Exception ex) {
        this(new BillingResult(code, m), ex);
    }

    public BillingResult getError() {
        return error;
    }
}
