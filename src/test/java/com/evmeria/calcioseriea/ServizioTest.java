/*
 * Drives CalcioService and what surrounds it under Robolectric: the alarm receiver that starts it,
 * client registration over a Messenger, the stop and change-ID intents, its notification, its
 * reaction to losing the data channel, the widget update, and the refresh broadcast reaching
 * MainActivity. Every test goes through the application singleton held in app, and some also use
 * its default preferences. Several tests learn what was started by reading the shadow
 * application's queue of started-service intents, and each read consumes the intent it returns.
 * Services are made with Robolectric.buildService and then created, started or bound by hand, so
 * each test sets the order of lifecycle calls it needs.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.reciver.CalcioAlarmReceiver;
import com.evmeria.calcioseriea.reciver.CalcioReciver;
import com.evmeria.calcioseriea.service.CalcioService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServizioTest extends Feed {
    /**
     * Both fields are set when the runner builds the test instance, so Applicazione.mApplication
     * must already be assigned by then; preferenze is the default preferences file where these
     * tests set the notification and server-active flags.
     */
    final Applicazione app = Applicazione.mApplication;
    final SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(app);

    /** What the alarm broadcast asks of the service. */
    Intent allarme() {
        // The receiver is called directly with an empty Intent, so only its own checks decide
        // whether a service start is requested; getNextStartedService then pops that request, and
        // gives null when nothing was started.
        new CalcioAlarmReceiver().onReceive(app, new Intent());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmRunsVerifyAllAndRegisteredClientsHearItsEnd() throws Exception {
        // A missing extra would read as the default 0, so this only passes if the alarm really
        // asks for the verify-all operation.
        Intent avvio = allarme();
        assertEquals(CalcioService.EX_OPERAZIONE_VERIFY_ALL, avvio.getIntExtra(CalcioService.EX_OPERAZIONE, 0));
        // The service is only created here, not started, so the client can register before the
        // work begins and still hear its end.
        CalcioService servizio = Robolectric.buildService(CalcioService.class, avvio).create().get();
        List<Integer> ricevuti = new ArrayList<>();
        // The handler runs on the main looper, so replies reach ricevuti only when that looper is
        // idled or run.
        Messenger cliente = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each reply is packed as what * 10 + arg1, so a reply with what 3 and arg1 2
                // would be stored as 32; this stays unambiguous only while arg1 is between 0 and
                // 9.
                ricevuti.add(msg.what * 10 + msg.arg1);
            }
        });
        Message registra = Message.obtain(null, CalcioService.MSG_REGISTER_CLIENT);
        registra.replyTo = cliente;
        // The registration goes through the binder returned by onBind, the same path a bound
        // client takes, with replyTo telling the service where to answer.
        new Messenger(servizio.onBind(avvio)).send(registra);
        // Draining the main looper's queue here handles the registration before onStartCommand
        // runs, so the client is already known when replies start.
        ShadowLooper.idleMainLooper();

        servizio.onStartCommand(avvio, 0, 1);
        // The end-of-verify message is expected with arg1 0, which gives the packed code
        // MSG_FINE_VERIFY_ALL * 10.
        aspetta(() -> ricevuti.contains(CalcioService.MSG_FINE_VERIFY_ALL * 10));
        // The status reply packs the LOOPAUTOPING state's ordinal into arg1.
        assertTrue(ricevuti.contains(CalcioService.MSG_GET_STATUS * 10 + CalcioService.STATO_SERVER.LOOPAUTOPING.ordinal()));
    }

    @Test
    public void alarmWithoutDataChannelStartsNothing() {
        // After ErroriTest.senzaRete, the alarm is expected to request no service at all, so
        // allarme returns null.
        ErroriTest.senzaRete();
        assertNull(allarme());
    }

    @Test
    public void stopIntentStopsTheServiceAndAnIdChangeKeepsIt() {
        app.stopService();
        // The test relies on app.stopService requesting a service start, whose intent is then used
        // as the stop command.
        Intent stop = shadowOf(app).getNextStartedService();
        CalcioService servizio = Robolectric.buildService(CalcioService.class, stop).create().startCommand(0, 1).get();
        // isStoppedBySelf is the shadow's record of a stopSelf call by that instance.
        assertTrue(shadowOf(servizio).isStoppedBySelf());

        Intent aggiungi = new Intent(app, CalcioService.class).setAction(CalcioService.INTENT_CHANGE_ID)
                .putExtra(CalcioService.EX_ID, 3).putExtra(CalcioService.EX_OPERAZIONE, CalcioService.EX_OPERAZIONE_ADD);
        // This is a fresh service instance, so the stopped flag of the previous one does not carry
        // over; a change-ID command with an ADD operation must leave it running.
        servizio = Robolectric.buildService(CalcioService.class, aggiungi).create().startCommand(0, 2).get();
        assertFalse(shadowOf(servizio).isStoppedBySelf());
    }

    @Test
    public void withNotificationOnTheServicePostsOneThatOpensMainActivity() {
        // commit writes the flag at once, so the service created next already reads notifications
        // as on.
        preferenze.edit().putBoolean("notification", true).commit();
        Robolectric.buildService(CalcioService.class, allarme()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.id.server_notific_id, so posting it under
        // another id would make this null and fail the next line.
        Notification notifica = shadowOf(nm).getNotification(R.id.server_notific_id);
        // The shadow pending intent keeps the intent it was made from, which lets the test check
        // where a tap on the notification leads.
        Intent apre = shadowOf(notifica.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), apre.getComponent().getClassName());
    }

    @Test
    public void losingTheDataChannelDisablesAndStopsTheService() {
        // The flag starts true so that only an explicit false written by the service passes the
        // check below, since true is also the default passed to getBoolean.
        preferenze.edit().putBoolean(Costanti.KEY_SERVER_ATTIVO, true).commit();
        // The service is created but never started; the connectivity broadcast is the only input
        // it gets.
        Robolectric.buildService(CalcioService.class).create();
        ErroriTest.senzaRete();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the queued broadcast reach its receivers before the
        // assertions run.
        ShadowLooper.idleMainLooper();
        assertFalse(preferenze.getBoolean(Costanti.KEY_SERVER_ATTIVO, true));
        assertEquals(CalcioService.SERVICE_STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void widgetUpdateReachesTheStoredWidgets() {
        AppWidgetManager widget = AppWidgetManager.getInstance(app);
        // With views recreated on each update, the shadow inflates new views instead of applying
        // changes to the old ones, so a different view object afterwards proves an update
        // happened.
        shadowOf(widget).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widget).createWidget(AppWidgetProvider.class, R.layout.widget_lay);
        View prima = shadowOf(widget).getViewFor(id);
        // The widget id is stored as a one-entry text list in the widget preferences file, under
        // the key the assertions expect the service to read.
        app.getSharedPreferences(Costanti.PREFS_WIDGET_NAME, Context.MODE_PRIVATE).edit()
                .putString(Costanti.PREF_WIDGET_LIST_KEY, "" + id).commit();
        Intent stop = new Intent(app, CalcioService.class).setAction(CalcioService.SERVICE_STOP);
        // AggiornaWidget is called on the instance even after the stop command, and with argument
        // 0 the verify button must be shown and its progress bar hidden.
        Robolectric.buildService(CalcioService.class, stop).create().startCommand(0, 1).get().AggiornaWidget(0);
        View dopo = shadowOf(widget).getViewFor(id);
        assertNotSame(prima, dopo);
        assertEquals(View.VISIBLE, dopo.findViewById(R.id.verifyAll).getVisibility());
        assertEquals(View.GONE, dopo.findViewById(R.id.verifyAllProgress).getVisibility());
    }

    @Test
    public void refreshBroadcastReloadsTheSectionShownWithAToast() {
        // The results section is opened first so that its fragment can be compared by identity
        // with the one shown after the refresh.
        MainActivity activity = Feed.avviaApp();
        Fragment prima = sezione(activity, 1, RisultatiActivity.class);
        app.sendBroadcast(new Intent(CalcioReciver.REFRESH_STATE_ID).putExtra(CalcioReciver.EX_DESCR, "Aquile"));
        ShadowLooper.idleMainLooper();
        // The toast text joins a fixed word with the description from EX_DESCR, "Aquile" here.
        assertEquals("Received, Aquile", ShadowToast.getTextOfLatestToast());
        aspetta(() -> {
            Fragment sezione = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // A RisultatiActivity instance other than prima means the section was rebuilt rather
            // than kept as it was.
            return sezione instanceof RisultatiActivity && sezione != prima;
        });
    }
}
