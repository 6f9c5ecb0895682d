/*
 * Shows one round's matches as an expandable list, where each group row is a match header (teams,
 * flags, score, status, date, stadium) and its single child row lists goals and cards for the home
 * and away sides in two columns. newInstance stores the page id, onCreate reads it and starts with
 * an empty array, onCreateView builds the adapter and shows the progress bar, and onViewCreated
 * starts a Risultati task with this fragment and page id. setJsonString stores the page's JSON
 * text in Applicazione.giornate, refresh reparses it into mDati and redraws, and stopProgressBar
 * hides the spinner. Tapping the date of a match that is neither finished nor in its second half
 * opens the system calendar to add it as an event.
 */
package com.evmeria.calcioseriea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.calcioseriea.task.Risultati;
import com.evmeria.calcioseriea.util.LogGT;
import com.evmeria.calcioseriea.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass showing the match results of a round. Use the
 * {@link RisultatiIncontroFragment#newInstance} factory method to create an instance of this fragment.
 */
public class RisultatiIncontroFragment extends Fragment
{
	private static final String TAG = "RisultatiIncontroFragment";

	/**
	 * Bundle key under which newInstance stores the page id that onCreate reads back.
	 */
	public static final String ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER";

	public static final String ARG_JSON_STRING = "ARG_JSON_STRING";

	/**
	 * Page id from the arguments; it stays null if the fragment was built without arguments, and
	 * it is the key for Applicazione.giornate and for the Risultati task.
	 */
	private Integer mIdPage;

	private BaseExpandableListAdapter mAdapter;

	private ExpandableListView mListView;

	/**
	 * One JSONObject per match; the adapter reads its groups straight from this array, so the list
	 * changes only by replacing it and notifying the adapter.
	 */
	JSONArray mDati;

	public RisultatiIncontroFragment()
	{
	}

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @param idIncontro
	 *            id of the page to show.
	 * @return A new instance of fragment RisultatiIncontroFragment.
	 */

	public static RisultatiIncontroFragment newInstance(int idIncontro)
	{
		// Only the page id goes into the arguments, so it survives the fragment being recreated by
		// the system.
		RisultatiIncontroFragment fragment = new RisultatiIncontroFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, idIncontro);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		LogGT.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			// getInt gives 0 when the key is absent.
			mIdPage = getArguments().getInt(ARG_SECTION_NUMBER);
			LogGT.d(TAG, "onCreate argument:" + mIdPage.intValue());

			// Only filled when empty, so an instance that runs onCreate again keeps rows it
			// already loaded.
			if (mDati == null)
				mDati = new JSONArray();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		LogGT.d(TAG, "onCreateView - " + mIdPage);
		View view = inflater.inflate(R.layout.risultati_fragment, container, false);
		// The adapter takes its inflater from getActivity(), which is available once the view is
		// being created.
		mAdapter = new MyExpandableListAdapter();
		mListView = (ExpandableListView) view.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);

		// The spinner stays visible until stopProgressBar hides it.
		view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		// String concatenation, not addition: page 3 gives the tag "31", and a null id gives
		// "null1".
		mListView.setTag(mIdPage + "1");

		return (view);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Started only once the view exists, so any later call to refresh finds mListView and
		// mAdapter already set.
		new Risultati(Applicazione.mApplication, this, mIdPage).execute();
	}

	@Override
	public void onDetach()
	{
		LogGT.d(TAG, "onCreateView - " + mIdPage);
		super.onDetach();
	}

	@Override
	public void onAttach(final Activity activity)
	{
		LogGT.d(TAG, "onAttach - " + mIdPage);
		super.onAttach(activity);
	}

	@Override
	public void onPause()
	{
		LogGT.d(TAG, "onPause - " + mIdPage);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		LogGT.d(TAG, "onResume - " + mIdPage);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		LogGT.d(TAG, "onDestroy - " + mIdPage);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		LogGT.d(TAG, "onActivityCreated - " + mIdPage);
		super.onActivityCreated(savedInstanceState);
	}

	public void refresh()
	{
		try
		{
			// Reads the stored JSON text for this page; on a parse error mDati becomes an empty
			// array, so the list shows no matches rather than stale ones.
			final String str = Applicazione.giornate.get(mIdPage);
			LogGT.json(TAG, str);
			mDati = new JSONArray(str);
		}
		catch (JSONException e)
		{
			LogGT.e(TAG, e.getStackTrace());
			mDati = new JSONArray();
		}

		mListView.invalidate();
		// Makes the list ask again for the group count and row views, which now come from the new
		// mDati.
		mAdapter.notifyDataSetChanged();
	}

	public void setJsonString(final String str)
	{
		// Only stores the text; the list changes after refresh parses it.
		Applicazione.giornate.setStr(mIdPage, str);
	}

	public void stopProgressBar()
	{
		// getView() is null before the view is created or after it is destroyed, so a late call
		// does nothing.
		if (getView() != null)
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
	}

	@SuppressLint("InlinedApi")
	private void fAddToCalendar(final String subject, final String location, final String startDateString) {
		Calendar startTime = Calendar.getInstance();

		// Expects text such as "2015-03-08 20:45", which gives year 2015, month 2 (January is 0),
		// day 8, hour 20 and minute 45 in the default time zone; text in any other form ends the
		// method without opening the calendar.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date startDate = new Date();
		try {
			startDate = dateFormat.parse(startDateString);
		} catch (ParseException e) {
			e.printStackTrace();
			LogGT.e(TAG, "Errore parsin data x Calendar");
			return;
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);

		final int yearStart = cal.get(Calendar.YEAR);
		final int monthStart = cal.get(Calendar.MONTH);
		final int dayStart = cal.get(Calendar.DAY_OF_MONTH);
		final int hourStart = cal.get(Calendar.HOUR_OF_DAY);
		final int minStart = cal.get(Calendar.MINUTE);

		// Cleared first, so seconds and milliseconds of now do not stay in the start
		startTime.clear();
		startTime.set(yearStart, monthStart, dayStart, hourStart, minStart);
		// CalendarContract needs API 14; older devices get a short toast instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Uri uri = Uri.parse("content://com.android.calendar/events");

			// The event lasts 105 minutes
			final Intent calIntent = new Intent(Intent.ACTION_INSERT, uri).setAction(Intent.ACTION_INSERT)
					.putExtra(CalendarContract.Events.TITLE, subject)
					.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
					.putExtra(CalendarContract.Events.ALL_DAY, false)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis())
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime.getTimeInMillis() + 105 * 60 * 1000);
			startActivityForResult(calIntent, 0);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.msg_function_not_avabaile), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The clicked view is the date TextView, whose text is the start time and whose tag is the
	 * match object set in getGroupView. If any key read here is missing, the exception skips both
	 * assignments, so the event is still offered with an empty title and location.
	 */
	private android.view.View.OnClickListener mData_oraClickListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			final String dtTime = (String) ((TextView) v).getText();
			final JSONObject item = (JSONObject) v.getTag();
			String oggetto = "";
			String stadio = "";
			try
			{
				oggetto = item.getString("team1_nome") + " - " + item.getString("team2_nome") + item.getString("stadio") + " - " + item.getString("city")
						+ item.getString("data_ora");
				stadio = item.getString("stadio");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			fAddToCalendar(oggetto, stadio, dtTime);
		}

	};

	/**
	 * One group per element of mDati, each with exactly one child built from that same match
	 * object.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater mInflater;

		public MyExpandableListAdapter()
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// A child has no data of its own; it shows the scorers and cards of its group's match.
			return getGroup(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			LinearLayout ll;
			if (convertView == null)
			{
				// A reused row is emptied because its event lines are rebuilt from scratch on
				// every call.
				ll = (LinearLayout) mInflater.inflate(R.layout.risultati_item_child_block, null);
			}
			else
			{
				ll = (LinearLayout) convertView;
				ll.removeAllViews();
			}

			// Rows alternate colour by position: group 3 gives 3 % 2 = 1 and is light gray, group
			// 4 is black.
			if (groupPosition % 2 > 0)
				ll.setBackgroundColor(getResources().getColor(R.color.backgroud_light_gray));
			else
				ll.setBackgroundColor(getResources().getColor(R.color.black));

			// Home events go in vettore1 and away events in vettore2; 5 is only the starting
			// capacity.
			Vector<ViewHolderChild> vettore1 = new Vector<ViewHolderChild>(5);
			Vector<ViewHolderChild> vettore2 = new Vector<ViewHolderChild>(5);
			final JSONObject obj = (JSONObject) getGroup(groupPosition);
			try
			{
				// Each team has its own try, so a missing "teamaway" still leaves the home column
				// filled.
				estraiMarcatori((JSONObject) obj.get("teamhome"), vettore1);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			try
			{
				estraiMarcatori((JSONObject) obj.get("teamaway"), vettore2);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			final int num_item_vet1 = vettore1.size();
			final int num_item_vet2 = vettore2.size();

			// Runs to the longer of the two lists: with 3 home and 1 away events, rows 1 and 2
			// hide the away half.
			for (int i = 0; i < num_item_vet1 || i < num_item_vet2; i++)
			{
				LinearLayout lr = (LinearLayout) mInflater.inflate(R.layout.risultati_item_child, null);
				LinearLayout l1 = (LinearLayout) lr.findViewById(R.id.l1);
				if (i < num_item_vet1)
				{
					TextView txt = (TextView) l1.findViewById(R.id.txt_l1);
					txt.setText(vettore1.get(i).col_txt);
					ImageView img = (ImageView) l1.findViewById(R.id.img_l1);
					// An icon id of 0 means none was set, so the image view keeps what the layout
					// gives it.
					if (vettore1.get(i).col_img > 0)
						img.setImageDrawable(getResources().getDrawable(vettore1.get(i).col_img));
				}
				else
				{
					// INVISIBLE rather than GONE keeps the empty half's space, so the other column
					// stays in place.
					l1.setVisibility(View.INVISIBLE);
				}

				LinearLayout l2 = (LinearLayout) lr.findViewById(R.id.l2);
				if (i < num_item_vet2)
				{
					TextView txt = (TextView) l2.findViewById(R.id.txt_l2);
					txt.setText(vettore2.get(i).col_txt);
					ImageView img = (ImageView) l2.findViewById(R.id.img_l2);
					if (vettore2.get(i).col_img > 0)
						img.setImageDrawable(getResources().getDrawable(vettore2.get(i).col_img));
				}
				else
				{
					l2.setVisibility(View.INVISIBLE);
				}

				ll.addView(lr);
			}
			return ll;
		}

		/**
		 * Appends all goals, then yellow cards, then red cards, so a column is ordered by kind and
		 * then by array order, not by minute. Each line is the "time" value, an apostrophe and the
		 * "last" value; goals have no space after the apostrophe, while cards have one.
		 */
		private void estraiMarcatori(final JSONObject obj, final Vector<ViewHolderChild> vettore)
		{

			JSONArray goals = null;
			try
			{
				goals = obj.getJSONArray("goal");
			}
			catch (JSONException e)
			{
				// A team with no "goal" array simply adds no goal lines.
				LogGT.d(TAG, "No Marcatori");
			}

			if (goals != null)
				for (int i = 0; i < goals.length(); i++)
				{
					JSONObject tmp;
					try
					{
						tmp = goals.getJSONObject(i);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// An entry that is not an object is skipped; an entry missing "time" or
						// "last" is dropped by the catch below.
						continue;
					}

					StringBuffer str = new StringBuffer();
					try
					{
						str.append(tmp.getString("time"));
						str.append("'");
						str.append(tmp.getString("last"));
						ViewHolderChild vc = new ViewHolderChild();
						vc.col_txt = str;
						vc.col_img = R.drawable.ball;
						vettore.add(vc);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			// The tag name decides which icon a card line gets.
			final String[] cartellini = { "yellowCards", "redCard" };
			for (String nome_tag : cartellini)
			{
				JSONArray elencoCartellini = null;
				try
				{
					elencoCartellini = obj.getJSONArray(nome_tag);
				}
				catch (JSONException e)
				{
					// Reset each pass, so a missing red-card array does not reuse the yellow-card
					// array.
					elencoCartellini = null;
					LogGT.d(TAG, "No Ammoniti");
				}
				if (elencoCartellini != null)
					for (int i = 0; i < elencoCartellini.length(); i++)
					{
						JSONObject tmp;
						try
						{
							tmp = elencoCartellini.getJSONObject(i);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							continue;
						}

						StringBuffer str = new StringBuffer();
						try
						{
							str.append(tmp.getString("time"));
							str.append("' ");
							str.append(tmp.getString("last"));
							ViewHolderChild vc = new ViewHolderChild();
							vc.col_txt = str;
							if (nome_tag.equals("yellowCards"))
								vc.col_img = R.drawable.yellowcard;
							if (nome_tag.equals("redCard"))
								vc.col_img = R.drawable.redcard;
							vettore.add(vc);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
			}
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			Object obj = null;
			try
			{
				// An index outside the array throws, and the method then returns null.
				obj = mDati.get(groupPosition);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public int getGroupCount()
		{
			return mDati.length();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewHolderGruppo holder;
			// The view holder is stored as the row's tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.risultati_item_gruppo, null);
				holder = new ViewHolderGruppo();
				holder.squadra_sx = (TextView) convertView.findViewById(R.id.squadra_sx);
				holder.squadra_dx = (TextView) convertView.findViewById(R.id.squadra_dx);
				holder.risultato = (TextView) convertView.findViewById(R.id.risultato);
				holder.period = (TextView) convertView.findViewById(R.id.stato);
				holder.data_ora = (TextView) convertView.findViewById(R.id.data_ora);
				holder.stadio = (TextView) convertView.findViewById(R.id.stadio);
				holder.flag_sx = (ImageView) convertView.findViewById(R.id.flag_sx);
				holder.flag_dx = (ImageView) convertView.findViewById(R.id.flag_dx);
				// Keeps the clickable date from taking focus away from the group row.
				holder.data_ora.setFocusable(false);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolderGruppo) convertView.getTag();
			}

			final JSONObject item = (JSONObject) getGroup(groupPosition);

			try
			{
				final String period = item.getString("period");
				// Recycled rows may have either state, so both branches set the icon and the
				// listener explicitly: finished or second-half matches get neither, all others get
				// the calendar icon and the click listener.
				if (item.getString("status").equalsIgnoreCase("FULL") || period.contains("Second Half"))
				{
					holder.data_ora.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.data_ora.setOnClickListener(null);
				}
				else
				{
					holder.data_ora.setOnClickListener(mData_oraClickListener);
					holder.data_ora.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);

				}

				if (period.contains("Second Half"))
				{
					// Fades the status text between 35% and full opacity, one second each way,
					// forever after a half-second delay; the else branch stops it on recycled
					// rows.
					Animation anim = new AlphaAnimation(0.35f, 1.0f);
					anim.setDuration(1000); //You can manage the blinking time with this parameter
					anim.setStartOffset(500);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					holder.period.startAnimation(anim);
				}
				else
				{
					holder.period.clearAnimation();
				}

				JSONObject teamHome = item.getJSONObject("teamhome");
				JSONObject teamAway = item.getJSONObject("teamaway");
				holder.period.setText(period);
				holder.data_ora.setText(item.getString("datelocal"));
				holder.stadio.setText(item.getString("stadio") + " - " + item.getString("city"));

				// The score is the number of entries in each team's "goal" array. A match not played
				// yet may have none, which counts as no goals.
				JSONArray golHome = teamHome.optJSONArray("goal"), golAway = teamAway.optJSONArray("goal");
				holder.risultato.setText((golHome == null ? 0 : golHome.length()) + " - " + (golAway == null ? 0 : golAway.length()));

				final String teamhome_name = item.getString("teamhome_name");
				final String teamaway_name = item.getString("teamaway_name");
				holder.squadra_sx.setText(teamhome_name);
				holder.flag_sx.setImageBitmap(Applicazione.flags.immagini.get(Utility.nomeSquadra2flag(teamhome_name)));
				holder.squadra_dx.setText(teamaway_name);
				holder.flag_dx.setImageBitmap(Applicazione.flags.immagini.get(Utility.nomeSquadra2flag(teamaway_name)));

				// Read back by mData_oraClickListener to build the calendar event.
				holder.data_ora.setTag(item);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (groupPosition % 2 > 0)
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.backgroud_light_gray));
			}
			else
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.Black));
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}
	}

	public interface OnFragmentInteractionListener
	{
		public void onFragmentInteraction(String data);
	}

	/**
	 * One line of a child row: the event text and a drawable id, where 0 means no icon.
	 */
	static class ViewHolderChild
	{
		StringBuffer col_txt;

		int col_img;
	}

	/**
	 * Cached views of a group row, kept as that row's tag.
	 */
	static class ViewHolderGruppo
	{
		TextView squadra_sx;

		TextView squadra_dx;

		TextView risultato;

		TextView data_ora;

		TextView period;

		TextView stadio;

		ImageView flag_dx;

		ImageView flag_sx;
	}

}
