/*
 * Describes one country's locale for choosing a currency, sorted by sortOrder and then by display
 * name. The currency, currency code, symbol, language and country code are derived lazily from the
 * locale on first use and cached in fields. getCurrencyCode and getCurrencySymbol call getCurrency
 * first, so they also fill the currency field.
 */
package com.dalnomex.spendingtracker.model;

import java.util.Currency;
import java.util.Locale;

public class CountryInfo implements Comparable {
    private String countryName;
    private String currencyCode;
    private String currencySymbol;
    private String countryCode;
    private String rate;
    private String language;
    private Locale locale;
    private Currency currency;
    private Integer sortOrder = 100;

    @Override
    public int compareTo(Object x) {
        // Raw Comparable, so comparing with an object that is not a CountryInfo throws
        // ClassCastException.
        CountryInfo that = (CountryInfo) x;
        return this.compareByOrderThenName(that);
    }

    public CountryInfo(Locale locale, Integer order) {
        this.sortOrder = order;
        this.countryCode = locale.getCountry();
        if (countryCode.equals("DE")) { /*fix for euro countries*/
            this.countryName = "Euro";
        } else {
            this.countryName = locale.getDisplayCountry();
        }
        this.locale = locale;
    }

    public String getCountryCode() {
        if (countryCode == null) {
            this.countryCode = this.locale.getCountry();
        }
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRate() {
        return this.rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getCurrencyCode() {
        if (currencyCode == null && getCurrency() != null) {
            this.currencyCode = currency.getCurrencyCode();
        }
        return currencyCode;
    }

    public String getCurrencySymbol() {
        if (currencySymbol == null && getCurrency() != null) {
            this.currencySymbol = currency.getSymbol(this.locale);
        }
        return currencySymbol;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getLanguage() {
        if (language == null) {
            this.language = locale.getLanguage();
        }
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Currency.getInstance throws for a locale with no supported country. The failure is printed
     * and the field stays null, so the lookup is retried on every later call and the dependent
     * getters return null.
     */
    public Currency getCurrency() {
        if (currency == null) {
            try {
                this.currency = Currency.getInstance(this.locale);
            } catch (Exception e) {
                System.out.println("No currency");
            }
        }
        return currency;
    }

    /**
     * A lower sortOrder sorts first, and ties fall back to countryName. For example, order 1 sorts
     * before order 100 whatever the names, and two entries at 100 sort alphabetically.
     */
    public int compareByOrderThenName(CountryInfo that) {
        return sortOrder.equals(that.sortOrder) ? this.getCountryName().compareTo(that.getCountryName()) :
                this.sortOrder.compareTo(that.sortOrder);
    }
}
