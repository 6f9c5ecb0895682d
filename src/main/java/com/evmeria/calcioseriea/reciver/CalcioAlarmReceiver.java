/*
 * Turns an alarm broadcast into a start command for CalcioService that asks for a full
 * verification, skipping it when the application reports no data channel.
 */
package com.evmeria.calcioseriea.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.service.CalcioService;
import com.evmeria.calcioseriea.util.LogGT;

public class CalcioAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "CalcioAlarmReceiver";

    public CalcioAlarmReceiver() {
        super();
        Log.i(TAG, "CalcioAlarmReceiver()");
    }

    public CalcioAlarmReceiver(Context context, Bundle oExtras, int iTimeoutInSecAdd) {
        super();
        Log.i(TAG, "CalcioAlarmReceiver(Context context, Bundle extras, int timeoutInSeconds)");
    }

    // Starts a full verification in the service, only when a data connection is available
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "CalcioAlarmReceiver::onReceive");

        // The cast requires Applicazione to be the app's declared application class, otherwise
        // onReceive throws ClassCastException.
        Applicazione oApp = (Applicazione) context.getApplicationContext();
        if (! oApp.isCanaleDatiDisponibile(null, false)) {
            LogGT.i(TAG, "Nessuna connessione disponibile");
            return;
        }

        // CalcioService accepts SERVICE_START with EX_OPERAZIONE_VERIFY_ALL in isCorrectAction,
        // switches to LOOPAUTOPING and runs the pinger; startService creates the service first if
        // it is not running.
        Intent iService = new Intent(context, CalcioService.class);
        iService.setAction(CalcioService.SERVICE_START);
        iService.putExtra(CalcioService.EX_OPERAZIONE, CalcioService.EX_OPERAZIONE_VERIFY_ALL);
        context.startService(iService);
    }
}
