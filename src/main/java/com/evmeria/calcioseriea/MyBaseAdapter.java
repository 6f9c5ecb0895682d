/*
 * Feeds a list of players from a JSONArray, one row per element, with the count from "gol" or else
 * "cards" beside the "nome" and "nome_nome" fields. It reads the array directly for each row, so
 * any change to that array shows up on the next redraw.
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

public final class MyBaseAdapter extends BaseAdapter {
	private JSONArray dati = null;
	private Context mContext = null;

	public MyBaseAdapter(Context context, JSONArray datis) {
		this.mContext = context;
		this.dati = datis;
	}

	@Override
	public int getCount() {
		// The array must be non-null, since its length is read on every call.
		return (dati.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.squadre_item, parent, false);
		}

		JSONObject obj;
		try {
			obj = (JSONObject) dati.get(position);
		} catch (JSONException e) {
			// An element that cannot be read becomes an empty object, so every getString below
			// throws and is caught further down.
			obj = new JSONObject();
		}


		try {
			TextView gol = (TextView) convertView.findViewById(R.id.gol);
			try {
				gol.setText(obj.getString("gol"));
			} catch (JSONException e) {
				// If neither "gol" nor "cards" is present, this throws too, and the outer catch
				// also skips the name, leaving whatever text a recycled row held.
				gol.setText(obj.getString("cards"));
			}
			TextView giocatore = (TextView) convertView.findViewById(R.id.giocatore);
			giocatore.setText(obj.getString("nome") + "\t\t" + obj.getString("nome_nome"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The tag lets a click handler find the row's position from the view alone.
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
		// Null when the element cannot be read, since the exception is swallowed.
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
