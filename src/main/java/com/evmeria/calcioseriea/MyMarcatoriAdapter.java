/*
 * Fills a scorers or cards table from a JSONArray, one row per element. Rows with the same count
 * as the row above show a blank count, and the background switches between dark grey and black
 * each time the count changes. Because views can be drawn in any order, each row works out the
 * previous count and its colour by scanning every row above it, so drawing a row costs time in
 * proportion to its position.
 */
package com.evmeria.calcioseriea;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.calcioseriea.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyMarcatoriAdapter extends BaseAdapter {
	private JSONArray dati = null;
	private Context mContext = null;

	public MyMarcatoriAdapter(Context context, JSONArray datis) {
		this.mContext = context;
		this.dati = datis;
	}

	@Override
	public int getCount() {
		return (dati.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.marcatori_item, parent, false);
		}
		// Starts empty, so row 0 always differs from num_pre and prints its count.
		String num = "";
		// The count and colour of the rows above, read from the data: rows may be drawn in any
		// order and more than once.
		String num_pre = "";
		boolean grigio = false;
		// The same rule as the drawing below is applied to each earlier row: the colour flips only
		// when the count changes.
		for (int i = 0; i < position; i++) {
			JSONObject riga = dati.optJSONObject(i);
			// A row with neither "golfatti" nor "cards" falls back to num_pre, so it never flips
			// the colour.
			String conteggio = riga.optString("golfatti", riga.optString("cards", num_pre));
			if (!conteggio.equals(num_pre)) {
				num_pre = conteggio;
				grigio = !grigio;
			}
		}
		JSONObject obj;
		try {
			obj = (JSONObject) dati.get(position);
		} catch (JSONException e) {
			obj = new JSONObject();
		}

		// num starts as the previous row's count, so a current row that has neither field ends up
		// blank rather than showing an empty count.
		if (position > 0) {
			try {
				JSONObject obj_pre = (JSONObject) dati.get(position - 1);
				if (obj_pre.has("golfatti")) {
					num = obj_pre.getString("golfatti");
				} else if (obj_pre.has("cards")) {
					num = obj_pre.getString("cards");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		TextView gol = (TextView) convertView.findViewById(R.id.gol);
		TextView giocatore = (TextView) convertView.findViewById(R.id.giocatore);
		TextView squadra = (TextView) convertView.findViewById(R.id.squadra);
		ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
		try {
			// "golfatti" takes priority over "cards" when an element has both.
			if (obj.has("golfatti")) {
				num = obj.getString("golfatti");
			} else if (obj.has("cards")) {
				num = obj.getString("cards");
			}

			// For counts 10, 10, 8: row 0 prints 10 and flips the colour, row 1 is blank with the
			// same colour, row 2 prints 8 and flips again.
			if (num.equals(num_pre)) {
				//non scrivere il numero dei gol
				gol.setText("");
			} else {
				//è cambiato il punteggio : cambia il colore di sfondo
				num_pre = num;
				gol.setText(num);
				grigio = !grigio;
			}

			giocatore.setText(obj.getString("last") + "\t" + obj.getString("name"));

			String nomeSquadra = obj.getString("teamname");
			squadra.setText(nomeSquadra);

			// Dark grey and black alternate by group of equal counts, not by row.
			if (grigio){
				convertView.setBackgroundColor(Color.DKGRAY);
			} else {
				convertView.setBackgroundColor(Color.BLACK);
			}

			// The team name is turned into a key for the bitmap map of Applicazione.flags; a name
			// with no matching entry gets whatever that lookup returns.
			flag.setImageBitmap(Applicazione.flags.immagini.get(Utility.nomeSquadra2flag(nomeSquadra)));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Tag holds the position, as in the other adapters.
		convertView.setTag(position);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = dati.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
