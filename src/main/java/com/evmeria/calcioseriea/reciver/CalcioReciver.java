/*
 * Relays broadcasts to MainActivity: a REFRESH_STATE_ID broadcast makes the activity reload its
 * list for the given id, and every received broadcast shows a short toast.
 */
package com.evmeria.calcioseriea.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evmeria.calcioseriea.MainActivity;

public class CalcioReciver extends BroadcastReceiver {
    private static final String TAG = "Reciver";
    /**
     * Set once by the constructor; onReceive calls it without a null check, so the receiver must
     * be built with a live activity.
     */
    MainActivity mActivity = null;
    public static final String EX_ID = "com.evmeria.smartbrother.ID";
    public static final String EX_DESCR = "com.evmeria.smartbrother.DESCR";

    public static final String REFRESH_STATE_ID = "com.evmeria.smartbrother.REFRESH_STATE_ID";
    public static final String RELOADING_ALL = "com.evmeria.smartbrother.RELOADING_ALL";
    public static final String RELOADING_ID = "com.evmeria.smartbrother.RELOADIND_ID";

    public CalcioReciver(MainActivity _context) {
        mActivity = _context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        String action = intent.getAction();
        String descr = "";
        if (action.equals(REFRESH_STATE_ID)) {
            // A missing EX_ID yields 0, which is passed on to refreshLista unchanged.
            int idServer = intent.getIntExtra(EX_ID, 0);
            descr = intent.getStringExtra(EX_DESCR);
            mActivity.refreshLista(idServer);
        }
        // For other actions descr stays empty, giving "Received, "; a refresh broadcast without
        // EX_DESCR gives "Received, null".
        Toast.makeText(context, "Received, " + descr, Toast.LENGTH_SHORT).show();
        }
}
