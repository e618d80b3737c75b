/*
 * Lets the user pick a currency from a list built from the platform's locales and, unless it is
 * the default currency, enter an exchange rate for it before saving. onCreate builds and sorts the
 * list through addCurrencies, highlights the current currency, and on a tap either saves the
 * default at rate 1 or opens a rate dialog. ClickSwapCurrency is called with a view whose parent
 * holds the dialog's currency labels and rate field; it swaps the labels and inverts the rate. The
 * dialog's text watcher and the swap share convertedRate and changeCount to decide whether a swap
 * reuses the unrounded inverse or re-reads the typed text.
 */
package com.dalnomex.spendingtracker.view.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.CountryInfo;
import com.dalnomex.spendingtracker.model.CurrencySettings;
import com.dalnomex.spendingtracker.view.adapters.CurrencyAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class ChangeCurrencyActivity extends AppCompatActivity {

    /**
     * Shared settings instance; supplies the default and current currency codes and receives the
     * saved choice.
     */
    CurrencySettings settings;
    ArrayList<CountryInfo> currencies = new ArrayList();
    ArrayList<CountryInfo> pendingCurrencies = new ArrayList();
    CurrencyAdapter currencyAdapter;
    ListView currencyListView;

    /**
     * Position in currencies of the currently saved currency; stays -1 when no entry matches, and
     * the dialog's dismiss listener restores the highlight to it.
     */
    int selectedIndex = -1;

    /**
     * Unrounded inverse, to 10 places, from the last swap; while set, the next swap inverts this
     * value instead of the shortened text in the field, so swapping twice lands close to the
     * original rate.
     */
    Double convertedRate;
    /**
     * Counts text changes in the rate field since the last swap; the swap's own setText bumps it
     * before it is reset to 0, so convertedRate is cleared only on the second edit after a swap.
     */
    char changeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_currency);
        settings = CurrencySettings.getInstance(this);

        String[] countryCodes = new String[]{"US","DE","GB","AU","CA","CH","CN","JP","SE","MX","NZ","SG","HK","NO","KR","TR","IN","RU","BR","ZA","RO","AL","AR","BA","BD","BG","BO","BY","CL","CO","CR","CU","CZ","DK","DZ","EE","EG","FJ","GE","HR","HU","ID","IL","IQ","IR","IS","JM","LT","LV","MA","MD","MK","MN","NG","NI","PA","PE","PH","PL","RS","PY","QA","SA","SC","SY","TH","TW","UA","UY","VE","VN","ZW","BS","BB","BZ","BM","KH","AG","DM","AI","CD","MS","KN","LC","VC","DO","MY","AE","KE","BH","JO","MV"};

        // Fills currencies with the default entry plus one entry per listed country code that the
        // platform locales can resolve.
        addCurrencies(Arrays.asList(countryCodes));
        // Orders by CountryInfo's natural ordering; the loop below must run after sorting because
        // it records final positions.
        Collections.sort(currencies);
        // If several entries share the saved currency code, the last one wins.
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getCurrencyCode().equals(settings.getCurrencyCode())) selectedIndex = i;
        }

        currencyListView = (ListView) findViewById(R.id.listCurrencies);
        currencyAdapter = new CurrencyAdapter(this, R.layout.m_currency_item, currencies);

        currencyListView.setAdapter(currencyAdapter);
        currencyListView.setSelection(selectedIndex);
        currencyAdapter.setSelectedPosition(selectedIndex);

        // A tap highlights the row at once; the dialog's dismiss listener later puts the highlight
        // back on selectedIndex.
        currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                CurrencyAdapter a = ((CurrencyAdapter)parent.getAdapter());
                a.setSelectedPosition(position);
                a.notifyDataSetChanged();

                TextView textView = (TextView) view.findViewById(R.id.currency_display);
                final String selectedText = textView.getText().toString();
                // The row's TextView tag is expected to carry its CountryInfo; the rate is written
                // onto that object before saving.
                final CountryInfo selectedCurrency = (CountryInfo) textView.getTag();

                final String defaultCode = settings.getDefaultCurrencyCode();
                // The default currency needs no rate: it is saved with rate "1" and the default
                // country and language, and the screen closes without a dialog.
                if (defaultCode.equals(selectedCurrency.getCurrencyCode())) {
                    selectedCurrency.setRate("1");
                    selectedCurrency.setCountryCode(settings.getDefaultCountry());
                    selectedCurrency.setLanguage(settings.getDefaultLanguage());

                    settings.savePreferences(selectedCurrency);

                    Toast.makeText(ChangeCurrencyActivity.this, getResources().getText(R.string.switch_to_default) + selectedText, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Pre-fills the dialog with whatever rate settings holds for this code; OK starts
                // disabled further down when that is empty.
                final String currentRate = settings.lookupRate(selectedCurrency.getCurrencyCode());

                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCurrencyActivity.this);
                View inflatedView = getLayoutInflater().inflate(R.layout.add_new_currency_rate_dialog, null);

                // The dialog reads left currency to right currency, starting with the default code
                // on the left and the chosen code on the right; ClickSwapCurrency flips them.
                builder.setTitle(getResources().getText(R.string.switch_currency) + " " + selectedText).setMessage(R.string.add_rate);
                ((TextView)inflatedView.findViewById(R.id.left_currency)).setText(settings.getDefaultCurrencyCode());
                ((TextView)inflatedView.findViewById(R.id.right_currency)).setText(selectedCurrency.getCurrencyCode());

                EditText rateText = (EditText) inflatedView.findViewById(R.id.rate);
                // Set before the watcher is attached, so this initial fill neither bumps
                // changeCount nor runs the validation.
                rateText.setText(currentRate);
                rateText.requestFocus();

                builder.setView(inflatedView);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the labels and field from the dialog at click time, so any swap
                        // made while it was open is reflected.
                        View v = ((AlertDialog)dialog).findViewById(R.id.rate_view);

                        EditText dialogRateText = (EditText) v.findViewById(R.id.rate);
                        String rate = dialogRateText.getText().toString();

                        String right = ((TextView)v.findViewById(R.id.right_currency)).getText().toString();
                        // After a swap the field holds the rate in the opposite direction, so it
                        // is inverted back; for example 0.9090 with the default code on the right
                        // is stored as 1/0.9090 ≈ 1.1001.
                        if (right.equals(defaultCode))
                            rate = String.valueOf(1/Double.valueOf(rate));

                        selectedCurrency.setRate(rate);

                        settings.savePreferences(selectedCurrency);

                        Toast.makeText(ChangeCurrencyActivity.this, getResources().getText(R.string.currency_switched) + selectedText, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only drops the stored inverse; the dismiss listener that follows
                        // restores the highlight.
                        convertedRate = null;
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after OK, Cancel or back alike, restoring the highlight to the
                        // saved currency and forgetting any swap result.
                        currencyAdapter.setSelectedPosition(selectedIndex);
                        currencyAdapter.notifyDataSetChanged();
                        convertedRate = null;
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog's buttons are only available once it is shown, so this must follow
                // dialog.show().
                final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                // The watcher reacts only to later edits, so an empty pre-filled rate has to
                // disable OK here.
                if (rateText.getText().toString().isEmpty()) okButton.setEnabled(false);
                ((EditText) dialog.findViewById(R.id.rate)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        changeCount++;
                        // Edits after a swap invalidate the stored inverse; see changeCount for
                        // why the threshold is 2.
                        if (changeCount >= 2) convertedRate = null;

                        String string = s.toString();
                        try {
                            // OK is enabled only for text that parses, is not 0 and is below
                            // 100000: "" or "0" disables, "1.25" enables, "150000" shows
                            // invalid_rate and disables.
                            if (string.isEmpty() || Double.valueOf(string).equals(Double.valueOf(0))) {
                                okButton.setEnabled(false);
                            } else if (Double.valueOf(string) >= 100000) {
                                Toast.makeText(ChangeCurrencyActivity.this, R.string.invalid_rate, Toast.LENGTH_SHORT).show();
                                okButton.setEnabled(false);
                            } else {
                                okButton.setEnabled(true);
                            }
                        } catch (NumberFormatException e) {
                            okButton.setEnabled(false); // a lone '.' or '-' is no rate yet
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends the default currency's entry first, then at most one entry per country whose locale
     * resolves to a currency, keeping only countries in validCountries. USD and EUR locales are
     * folded onto Locale.US and Locale.GERMANY, so each of those currencies appears once. The int
     * passed to CountryInfo is -1 for the default entry, 0 for USD, 1 for EUR, 2 for GBP and 3
     * otherwise.
     */
    void addCurrencies(List<String> validCountries) {
        Locale[] locales = Locale.getAvailableLocales();
        HashSet<String> set = new HashSet();
        Locale defaultLocale;
        // The default entry uses the same locales as the folding below, so its country blocks
        // later duplicates; with EUR as default, "DE" is already in set and every euro locale is
        // skipped.
        if (settings.getDefaultCurrencyCode().equals("EUR")) defaultLocale = Locale.GERMANY;
        else if (settings.getDefaultCurrencyCode().equals("USD")) defaultLocale = Locale.US;
        else defaultLocale = new Locale(settings.getDefaultLanguage(), settings.getDefaultCountry());
        currencies.add(new CountryInfo(defaultLocale, -1));
        set.add(defaultLocale.getCountry());

        // Sorting by country code fixes the iteration order, so when several locales share a
        // country the first one in this order is kept.
        Arrays.sort(locales, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareLocales((Locale) o1, (Locale) o2);
            }
            public int compareLocales(Locale l, Locale m) {
                return l.getCountry().compareTo(m.getCountry());
            }
        });

        for (Locale locale : locales) {
            // Skips locales missing either a country or a language.
            if (locale.getCountry().equals("") || locale.getLanguage().equals(""))
                continue;
            if (set.contains(locale.getCountry()))
                continue;

            try {
                // Called only for their exceptions: locales without three-letter ISO codes throw
                // MissingResourceException and are skipped.
                locale.getISO3Country();
                locale.getISO3Language();
            } catch (MissingResourceException e) {
                continue;
            }

            Currency currency;
            try {
                currency = Currency.getInstance(locale);
            } catch (Exception e){
                continue;// skip locales whose currency cannot be resolved
            }
            String currencyCode = currency.getCurrencyCode();

            // Folds every USD or EUR locale onto one locale; once that locale's country is taken,
            // further ones are skipped.
            if (currencyCode.equals("USD")) {
                locale = Locale.US;
                if (set.contains(locale.getCountry())) continue;
            } else if (currencyCode.equals("EUR")) {
                locale = Locale.GERMANY;
                if (set.contains(locale.getCountry())) continue;
            }
            // The country is marked before the validCountries filter, so each country is examined
            // once whether or not it is listed.
            set.add(locale.getCountry());

            if (!validCountries.contains(locale.getCountry())) continue;

            if (currencyCode.equals("USD")) {
                currencies.add(new CountryInfo(locale, 0));
            } else if (currencyCode.equals("EUR")) {
                currencies.add(new CountryInfo(locale, 1));
            } else if (currencyCode.equals("GBP")) {
                currencies.add(new CountryInfo(locale, 2));
            } else {
                currencies.add(new CountryInfo(locale, 3));
            }
        }
    }

    public void ClickBackKey(View view) {
        finish();
    }

    /**
     * Swaps the two labels, then replaces the rate with its inverse: the full value, to 10 places
     * rounded down, goes to convertedRate, while the field shows 2 places when the inverse exceeds
     * 100 and 4 otherwise, with 0.0001 as a floor and at most 7 characters.
     */
    public void ClickSwapCurrency(View view) {
        ViewGroup rateView = (ViewGroup) view.getParent();

        TextView leftCurrencyText = (TextView) rateView.findViewById(R.id.left_currency);
        String temp = leftCurrencyText.getText().toString();

        TextView rightCurrencyText = (TextView) rateView.findViewById(R.id.right_currency);
        leftCurrencyText.setText(rightCurrencyText.getText().toString());
        rightCurrencyText.setText(temp);

        EditText rateText = (EditText) rateView.findViewById(R.id.rate);

        String text;
        // Reusing the unrounded inverse keeps repeated swaps from compounding display rounding:
        // 1.1 shows 0.9090, but swapping back inverts 0.909090909 to 1.1000.
        if (convertedRate == null) text = rateText.getText().toString();
        else text = String.valueOf(convertedRate);

        if (text.equals("")) {
            rateText.setText("");

        } else {
            BigDecimal rate;
            try {
                rate = new BigDecimal(text);
                rate = new BigDecimal("1").divide(rate, 10, BigDecimal.ROUND_DOWN);
            } catch (NumberFormatException | ArithmeticException e) {
                return; // a zero or incomplete rate has no inverse
            }
            convertedRate = rate.doubleValue();

            // For example "0.003" inverts to 333.33 (over 100, 2 places) while "1.1" gives 0.9090
            // (4 places).
            if (rate.doubleValue() > 100) rate = new BigDecimal("1").divide(new BigDecimal(text), 2, BigDecimal.ROUND_DOWN);
            else rate = new BigDecimal("1").divide(new BigDecimal(text), 4, BigDecimal.ROUND_DOWN);
            // "50000" rounds to 0.0000 at 4 places, so the smallest shown rate is used instead.
            if (rate.doubleValue() == 0)
                rate = new BigDecimal("0.0001");

            String str = rate.toString();
            // Keeps at most 7 characters and drops a trailing point: "0.0000012" inverts to
            // 833333.33, whose character 6 is '.', so it shows as 833333.
            if (str.length() >= 7) {
                if (str.charAt(6) == '.') str = str.substring(0, 6);
                else str = str.substring(0, 7);
            }
            rateText.setText(str);
        }
        // Reset after setText, whose own watcher call would otherwise count toward clearing
        // convertedRate.
        changeCount = 0;
    }

}
