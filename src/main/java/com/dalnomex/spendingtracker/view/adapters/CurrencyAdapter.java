/*
 * Lists CountryInfo entries in an AdapterView as one-line currency descriptions, highlighting at
 * most one chosen row.
 */
package com.dalnomex.spendingtracker.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnomex.spendingtracker.R;
import com.dalnomex.spendingtracker.model.CountryInfo;

import java.util.ArrayList;

public class CurrencyAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private ArrayList<CountryInfo> currencies;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public CurrencyAdapter(Context context, int layoutId, ArrayList<CountryInfo> currencies) {
        this.context = context;
        this.layoutId = layoutId;
        this.currencies = currencies;
    }

    public int getCount() {
        return currencies.size();
    }

    public Object getItem(int position) {
        return currencies.get(position);
    }

    /**
     * The position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    // inflate (or reuse) the item view and show the currency description
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout currencyView;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            currencyView = (LinearLayout) inflater.inflate(layoutId, parent, false);
        } else {
            currencyView = (LinearLayout) convertView;
        }

        CountryInfo currency = currencies.get(position);
        String country = currency.getCountryName();
        String name = currency.getCurrencyCode();
        String symbol = currency.getCurrencySymbol();


        TextView textView = (TextView) currencyView.findViewById(R.id.currency_display);
        // Renders as country, code and symbol; for example, a country X with code ABC and symbol ¤
        // shows as "X ABC ( ¤ )".
        textView.setText(country + " " + name + " ( " + symbol + " )");
        // The whole CountryInfo is stored on the tag, so a holder of the view can recover the
        // entry without its position.
        textView.setTag(currency);

        // The background is set in both branches because a recycled view may still carry the
        // highlight from the row it showed before.
        if (this.selectedPosition == position)
            currencyView.setBackgroundResource(R.color.colorAccentLight);
        else
            currencyView.setBackgroundResource(0);

        return currencyView;
    }

    /**
     * Only stores the index. The highlight moves the next time the list calls getView, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
