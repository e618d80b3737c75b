/*
 * Process-wide singleton holding the user's home locale and the chosen display currency with its
 * exchange rate. Plain settings load from the "UserSpendingCategories" preferences the first time
 * a getter finds its field null. The currency code, symbol and default currency code are then
 * derived from language and country pairs and cached. savePreferences replaces the chosen currency
 * from a CountryInfo, persists it and records the rate in SpendingDatabase. Amounts travel as
 * decimal strings: toBaseCurrency and fromBaseCurrency multiply or divide by the rate, while
 * formatCurrency and parseAmount render and read them with the home locale's pattern and the
 * chosen currency.
 */
package com.dalnomex.spendingtracker.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalnomex.spendingtracker.data.SpendingDatabase;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

public class CurrencySettings {
    private static CurrencySettings instance = null;

    private String defaultLanguage;
    private String defaultCountry;
    private String defaultCurrencyCode;
    private String currencyLanguage;
    private String currencyCountry;
    private String currencyCode;
    private String currencySymbol;
    private Integer multiplier;
    private String rate;

    private Context context;

    private CurrencySettings() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated!");
        }
    }

    public static CurrencySettings getInstance(Context context) {
        if (instance == null) {
            instance = new CurrencySettings();
            // Only the application context is stored, so the singleton does not keep the caller's
            // own context alive.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Returns {language, country}. It falls back to the US pair when no country is found, when no
     * language is known for that country, or when the pair has no currency; for example, a country
     * missing from the table below leaves language null and yields {"en", "US"}.
     */
    public static String[] detectLocale(Context context) {
        String countryCode = detectCountry(context);
        String language = null;
        if (countryCode != null) {
            language = findLanguageForCountry(countryCode, context);
        }
        if (countryCode == null || language == null || !isValidLocale(language, countryCode)) {
            countryCode = Locale.US.getCountry();
            language = Locale.US.getLanguage();
        }
        return new String[]{language, countryCode};
    }

    /**
     * Tries the SIM country, then the network country on non-CDMA phones, accepting only
     * two-letter codes and upper-casing them with Locale.US. Any failure in the telephony lookup
     * is printed and skipped. If neither source gives a code, the country of the first configured
     * device locale is used, which may be an empty string.
     */
    public static String detectCountry(Context context) {
        String countryCode = null;

        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = teleMgr.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toUpperCase(Locale.US);
            } else if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = teleMgr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available?
                    countryCode = networkCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countryCode == null || countryCode.length() != 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                countryCode = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        return countryCode;
    }

    /**
     * Prefers the device locale's language when the device locale's country is the one asked for.
     * Otherwise it returns the language of the first table entry for that country, or null when no
     * entry matches.
     */
    public static String findLanguageForCountry(String country, Context context) {
        String language = null;

        String defLang;
        String defCountry;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            defCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            defLang = context.getResources().getConfiguration().locale.getLanguage();
            defCountry = context.getResources().getConfiguration().locale.getCountry();
        }
        if (defCountry != null && defLang != null && defCountry.equals(country)) {
            return defLang;
        }
        String[] locales = new String[]{"ca_AD", "ar_AE", "ps_AF", "fa_AF", "uz_AF", "en_AG", "sq_AL", "hy_AM", "pt_AO",
                "ln_AO", "es_AR", "en_AS", "de_AT", "en_AU", "nl_AW", "sv_AX", "az_AZ", "sr_BA", "en_BB", "bn_BD",
                "de_BE", "fr_BF", "bg_BG", "ar_BH", "en_BI", "fr_BJ", "fr_BL", "en_BM", "ms_BN", "es_BO", "nl_BQ",
                "pt_BR", "en_BS", "dz_BT", "en_BW", "be_BY", "en_BZ", "en_CA", "en_CC", "fr_CD", "fr_CF", "fr_CG",
                "de_CH", "fr_CI", "en_CK", "es_CL", "fr_CM", "zh_CN", "bo_CN", "ii_CN", "ug_CN", "es_CO", "es_CR",
                "es_CU", "pt_CV", "nl_CW", "en_CX", "en_CY", "cs_CZ", "de_DE", "fr_DJ", "da_DK", "en_DM", "es_DO",
                "fr_DZ", "es_EC", "et_EE", "ar_EG", "ar_EH", "en_ER", "es_ES", "so_ET", "om_ET", "ti_ET", "am_ET",
                "fi_FI", "en_FJ", "en_FK", "en_FM", "fo_FO", "fr_FR", "fr_GA", "en_GB", "en_GD", "ka_GE", "os_GE",
                "fr_GF", "en_GG", "en_GH", "en_GI", "kl_GL", "da_GL", "en_GM", "fr_GN", "fr_GP", "es_GQ", "el_GR",
                "es_GT", "en_GU", "pt_GW", "en_GY", "en_HK", "es_HN", "hr_HR", "fr_HT", "hu_HU", "in_ID", "en_IE",
                "en_IL", "en_IM", "en_IN", "en_IO", "ar_IQ", "fa_IR", "is_IS", "it_IT", "en_JE", "en_JM", "ar_JO",
                "ja_JP", "en_KE", "ky_KG", "km_KH", "en_KI", "fr_KM", "en_KN", "ko_KP", "ko_KR", "ar_KW", "en_KY",
                "ru_KZ", "kk_KZ", "lo_LA", "ar_LB", "en_LC", "de_LI", "ta_LK", "si_LK", "en_LR", "en_LS", "lt_LT",
                "fr_LU", "lv_LV", "ar_LY", "fr_MA", "fr_MC", "ro_MD", "sr_ME", "fr_MF", "fr_MG", "en_MH", "mk_MK",
                "fr_ML", "my_MM", "mn_MN", "zh_MO", "pt_MO", "zh_MO", "en_MO", "en_MP", "fr_MQ", "fr_MR", "en_MS",
                "en_MT", "en_MU", "en_MW", "es_MX", "en_MY", "pt_MZ", "en_NA", "fr_NC", "fr_NE", "en_NF", "en_NG",
                "es_NI", "nl_NL", "nb_NO", "ne_NP", "en_NR", "en_NU", "en_NZ", "ar_OM", "es_PA", "es_PE", "fr_PF",
                "en_PG", "en_PH", "en_PK", "pa_PK", "pl_PL", "fr_PM", "en_PN", "es_PR", "ar_PS", "pt_PT", "en_PW",
                "es_PY", "ar_QA", "fr_RE", "ro_RO", "sr_RS", "ru_RU", "fr_RW", "ar_SA", "en_SB", "fr_SC", "en_SD",
                "se_SE", "en_SG", "en_SH", "sl_SI", "nb_SJ", "sk_SK", "en_SL", "it_SM", "fr_SN", "so_SO", "nl_SR",
                "en_SS", "pt_ST", "es_SV", "en_SX", "fr_SY", "en_SZ", "en_TC", "fr_TD", "fr_TG", "th_TH", "en_TK",
                "pt_TL", "fr_TN", "en_TO", "tr_TR", "en_TT", "en_TV", "zh_TW", "en_TZ", "uk_UA", "en_UG", "en_UM",
                "en_US", "es_UY", "uz_UZ", "en_VC", "es_VE", "en_VG", "en_VI", "vi_VN", "en_VU", "fr_WF", "en_WS",
                "ar_YE", "fr_YT", "en_ZA", "en_ZM", "en_ZW"
        };

        // The first replaceFirst strips the language and underscore, leaving the country; the
        // second strips the underscore and country, leaving the language. For example, "de_CH"
        // gives "CH" and "de", and for "ET" the first entry, "so_ET", wins over the later ones.
        for (String locale : locales) {
            if (locale.replaceFirst("[a-z]{2,3}_", "").equals(country)) {
                return locale.replaceFirst("_[A-Z]{2}", "");
            }
        }
        return language;
    }

    /**
     * A pair counts as valid only if Currency.getInstance accepts it; the call fails when the
     * country has no currency mapping.
     */
    public static boolean isValidLocale(String language, String country) {
        boolean result = true;
        try {
            Currency.getInstance(new Locale(language, country));
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * loadPreferences fills each of these fields with a non-null value, so after the first load
     * none of these getters loads again.
     */
    public String getDefaultLanguage() {
        if (defaultLanguage == null) {
            loadPreferences();
        }
        return defaultLanguage;
    }

    public String getDefaultCountry() {
        if (defaultCountry == null) {
            loadPreferences();
        }
        return defaultCountry;
    }

    public String getCurrencyLanguage() {
        if (currencyLanguage == null) {
            loadPreferences();
        }
        return currencyLanguage;
    }

    public String getCurrencyCountry() {
        if (currencyCountry == null) {
            loadPreferences();
        }
        return currencyCountry;
    }

    /**
     * Cached after the first call and reset only by savePreferences, so a symbol derived here does
     * not follow later loadPreferences calls. The symbol is rendered in the currency's own locale.
     */
    public String getCurrencySymbol() {
        if (currencySymbol == null) {
            currencySymbol = Currency.getInstance(new Locale(getCurrencyLanguage(), getCurrencyCountry())).getSymbol(new Locale(getCurrencyLanguage(), getCurrencyCountry()));
        }
        return currencySymbol;
    }

    public String getRate() {
        if (rate == null) {
            loadPreferences();
        }
        return rate;
    }

    /**
     * Cached like the symbol. It throws IllegalArgumentException when the stored country has no
     * supported currency.
     */
    public String getCurrencyCode() {
        if (currencyCode == null) {
            currencyCode = Currency.getInstance(new Locale(getCurrencyLanguage(), getCurrencyCountry())).getCurrencyCode();
        }
        return currencyCode;
    }

    /**
     * Currency of the home locale, used as the comparison point in lookupRate and savePreferences;
     * it stays cached once derived.
     */
    public String getDefaultCurrencyCode() {
        if (defaultCurrencyCode == null) {
            defaultCurrencyCode = Currency.getInstance(new Locale(getDefaultLanguage(), getDefaultCountry())).getCurrencyCode();
        }
        return defaultCurrencyCode;
    }

    /**
     * Taken from the home locale on every call, not from the chosen currency; for example, a
     * German home locale gives a comma.
     */
    public char getDecimalSeparator() {
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(new Locale(getDefaultLanguage(), getDefaultCountry()));
        Character decimal = otherSymbols.getMonetaryDecimalSeparator();
        return decimal;
    }

    /**
     * Read from the multiplier.properties asset under the currency code, with 1 as the default. It
     * stays cached until savePreferences recomputes it.
     */
    public int getMultiplier() {
        if (multiplier == null) {
            multiplier = loadMultiplier();
        }
        return multiplier;
    }

    /**
     * Overwrites every preference-backed field. When nothing was saved, the chosen country and
     * language fall back to the home values and the rate falls back to "1".
     */
    public void loadPreferences() {
        SharedPreferences settings = context.getSharedPreferences("UserSpendingCategories", Context.MODE_PRIVATE);
        defaultLanguage = settings.getString("Default_Language", "");
        defaultCountry = settings.getString("Default_Country", "");
        currencyCountry = settings.getString("Country", defaultCountry);
        currencyLanguage = settings.getString("Language", defaultLanguage);
        rate = settings.getString("Currency_Rate", "1");
    }

    public void savePreferences(CountryInfo selectedItem) {
        // These fields must be set before loadMultiplier runs, because it reads the new currency
        // code through getCurrencyCode.
        currencyCountry = selectedItem.getCountryCode();
        currencyLanguage = selectedItem.getLanguage();
        currencySymbol = selectedItem.getCurrencySymbol();
        currencyCode = selectedItem.getCurrencyCode();
        rate = selectedItem.getRate();
        multiplier = loadMultiplier();

        SharedPreferences settings = context.getSharedPreferences("UserSpendingCategories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only country, language and rate are persisted; the code and symbol are derived again
        // from that pair after a restart.
        editor.putString("Country", currencyCountry);
        editor.putString("Language", currencyLanguage);
        editor.putString("Currency_Rate", rate);
        editor.apply();

        // A rate is stored only for a currency other than the home one, keyed by currency code.
        if (!currencyCode.equals(getDefaultCurrencyCode())) {
            SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
            dbHelper.saveExchangeRate(currencyCode, rate, true);
        }
    }

    /**
     * Converts with toBaseCurrency, renders the result with formatCurrency and parses it back into
     * a BigDecimal string. For example, "10" at rate "1.5" is multiplied to "15.0", formatted as
     * currency text and read back, which rounds it to the currency's fraction digits.
     */
    public String formatAmount(String amount) {
        return parseAmount(formatCurrency(Float.valueOf(toBaseCurrency(amount)))).toString();
    }

    public String formatCurrency(Float amountFloat) {
        // The home locale decides grouping, decimal marks and symbol placement, while the chosen
        // currency supplies the code and fraction digits.
        NumberFormat prefFormat = NumberFormat.getCurrencyInstance(new Locale(getDefaultLanguage(), getDefaultCountry()));

        Currency prefCurrency = Currency.getInstance(new Locale(getCurrencyLanguage(), getCurrencyCountry()));
        prefFormat.setCurrency(prefCurrency);

        String prefFormatted = prefFormat.format(amountFloat);
        String prefCurrencySymbol = prefCurrency.getSymbol(new Locale(getDefaultLanguage(), getDefaultCountry()));
        String currencySymbol = getCurrencySymbol();

        // The symbol as the home locale writes it is swapped for the symbol in the currency's own
        // locale, so the currency's own sign appears where the home locale would show another
        // form.
        return !prefCurrencySymbol.equals(currencySymbol) ? prefFormatted.replace(prefCurrencySymbol, currencySymbol) : prefFormatted;
    }

    /**
     * Formats the sample 55.5 and returns 1 when the symbol trails, 0 when it leads, and -1 when
     * it sits at neither end.
     */
    public int getSymbolPosition() {
        NumberFormat prefFormat = NumberFormat.getCurrencyInstance(new Locale(getDefaultLanguage(), getDefaultCountry()));

        Currency prefCurrency = Currency.getInstance(new Locale(getCurrencyLanguage(), getCurrencyCountry()));
        prefFormat.setCurrency(prefCurrency);

        String prefFormatted = prefFormat.format(Float.valueOf(55.5f));
        String prefCurrencySymbol = prefCurrency.getSymbol(new Locale(getDefaultLanguage(), getDefaultCountry()));

        if (prefFormatted.endsWith(prefCurrencySymbol)) {
            return 1;
        } else if (prefFormatted.startsWith(prefCurrencySymbol)) {
            return 0;
        } else {
            return -1; /*uncertain*/
        }
    }

    public BigDecimal parseAmount(String amount) {
        DecimalFormat prefFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(new Locale(getDefaultLanguage(), getDefaultCountry()));
        Currency prefCurrency = Currency.getInstance(new Locale(getCurrencyLanguage(), getCurrencyCountry()));
        prefFormat.setCurrency(prefCurrency);

        String prefCurrencySymbol = prefCurrency.getSymbol(new Locale(getDefaultLanguage(), getDefaultCountry()));
        String currencySymbol = getCurrencySymbol();
        // Reverses the symbol swap made by formatCurrency so the home-locale pattern can recognise
        // the text.
        String newAmount = !prefCurrencySymbol.equals(currencySymbol) ? amount.replace(currencySymbol, prefCurrencySymbol) : amount;

        // Parsing straight to BigDecimal avoids passing through a double. On a ParseException the
        // trace is printed and null is returned.
        prefFormat.setParseBigDecimal(true);
        BigDecimal parsed = null;
        try {
            parsed = (BigDecimal) prefFormat.parse(newAmount);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Multiplies exactly by the stored rate; for example, "20" at rate "0.5" gives "10.0". Text
     * that is not a valid number throws NumberFormatException.
     */
    public String toBaseCurrency(String amount) {
        BigDecimal currencyRate = new BigDecimal(getRate());
        BigDecimal amountDec = new BigDecimal(amount);
        BigDecimal convertedAmount = amountDec.multiply(currencyRate);
        return convertedAmount.toString();
    }

    /**
     * Divides by the stored rate to eight decimals with half-even rounding; for example, "10" at
     * rate "3" gives "3.33333333". A zero rate throws ArithmeticException.
     */
    public String fromBaseCurrency(String amount) {
        BigDecimal currencyRate = new BigDecimal(getRate());
        BigDecimal amountDec = new BigDecimal(amount);
        BigDecimal convertedAmount = amountDec.divide(currencyRate, 8, BigDecimal.ROUND_HALF_EVEN);
        return convertedAmount.toString();
    }

    /**
     * Performs the same division as fromBaseCurrency, but with the given rate instead of the
     * stored one.
     */
    public String convertWithRate(String amount, String rate) {
        BigDecimal currencyRate = new BigDecimal(rate);
        BigDecimal amountDec = new BigDecimal(amount);
        BigDecimal convertedAmount = amountDec.divide(currencyRate, 8, BigDecimal.ROUND_HALF_EVEN);
        return convertedAmount.toString();
    }

    /* Looks up a stored rate, else derives one from the bundled USD rates asset */
    public String lookupRate(String currency) {
        String rate;
        SpendingDatabase dbHelper = SpendingDatabase.getInstance(context);
        rate = dbHelper.getExchangeRate(currency);
        if (rate.isEmpty()) {
            try {
                InputStream in = context.getAssets().open("USDRates.xml");
                BufferedInputStream bufin = new BufferedInputStream(in);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The asset is read byte by byte into memory and later decoded with the platform
                // charset.
                int b = bufin.read();
                while (b != -1) {
                    byte c = (byte) b;
                    bytes.write(c);
                    b = bufin.read();
                }
                bufin.close();
                bytes.close();
                String xml = bytes.toString();
                String USDcurrency = "USD" + currency;
                // Each rate is found by text search: the first occurrence of "USD" plus the code,
                // then the next "Rate" after it. The value starts five characters past "Rate",
                // skipping the tag name and its bracket, and runs up to the next "</Rate". A
                // missing code returns "".
                int start = xml.indexOf(USDcurrency);
                if (start == -1) {
                    return "";
                }
                int rateIndex = xml.indexOf("Rate", start);
                String USDtoCurrency = xml.substring(rateIndex + 5, xml.indexOf("</Rate", rateIndex + 5));

                int localStart = xml.indexOf("USD" + getDefaultCurrencyCode());
                if (localStart == -1) {
                    return "";
                }
                rateIndex = xml.indexOf("Rate", localStart);
                String USDtoLocal = xml.substring(rateIndex + 5, xml.indexOf("</Rate", rateIndex + 5));

                // The rate is USD-to-currency divided by USD-to-home; for example, 0.9 over 0.8
                // gives 1.125. Four decimals are kept, or two above 100, so 150.126 becomes
                // 150.13.
                Double conversion = Double.valueOf(USDtoCurrency) / Double.valueOf(USDtoLocal);
                double rounded = Math.round(conversion * 10000) / 10000.0;
                if (rounded > 100) {
                    rounded = Math.round(rounded * 100) / 100.0;
                }
                // Zero and values of 100000 or more are rejected with "", as is any read or
                // number-parsing failure below.
                if (rounded != 0.0 && rounded < 100000) {
                    conversion = rounded;
                    rate = String.valueOf(conversion);
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return rate;
    }

    /**
     * Returns the property stored under the current currency code. It falls back to 1 when the key
     * is missing or the asset cannot be loaded.
     */
    private Integer loadMultiplier() {
        Properties p = new Properties();
        InputStream in = null;
        Integer result = 1;
        try {
            in = context.getAssets().open("multiplier.properties");
            p.load(in);
            result = Integer.valueOf(p.getProperty(getCurrencyCode(), "1"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
