/*
 * Fills the roll of honour list from a JSONArray, one row per season. Each row shows
 * "stagione_begin - stagione_end" beside the winner's "nomesquadra" field, read straight from the
 * array every time the row is drawn.
 */
package com.evmeria.calcioseriea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PalmaresAdapter extends BaseAdapter {
    private JSONArray dati = null;
    private Context mContext = null;

    public PalmaresAdapter(Context context, JSONArray datis) {
        this.mContext = context;
        this.dati = datis;
    }

    @Override
    public int getCount() {
        // The array must be non-null, as its length is read on every call.
        return (dati.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.palmares_item_list, parent, false);
        }

        JSONObject obj;
        try {
            obj = (JSONObject) dati.get(position);
        } catch (JSONException e) {
            // An element that cannot be read becomes an empty object, whose getString calls throw
            // into the catch below.
            obj = new JSONObject();
        }


        try {
            TextView stagione = (TextView) convertView.findViewById(R.id.stagione);
            // Both ends are needed: if either is missing, the exception skips the winner too, and
            // a recycled row keeps its old text.
            stagione.setText(obj.getString("stagione_begin") + " - " + obj.getString("stagione_end"));
            TextView squadra = (TextView) convertView.findViewById(R.id.vincitore);
            squadra.setText(obj.getString("nomesquadra"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag holds the position so a listener can find the season from the row view.
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = dati.get(position);
        } catch (JSONException e) {
        }
        // Null when the element cannot be read; the exception is dropped.
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
