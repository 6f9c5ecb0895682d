/*
 * Runs a background service that takes start intents and Messenger clients, keeps one static
 * server state, and drives a single pinger thread and a status notification. onStartCommand checks
 * each intent in isCorrectAction, which also performs the requested work; rejected intents stop
 * pings and the service. State changes go through setStatoServer, which pushes the new state to
 * registered clients and may schedule a notification refresh on the static mHandler, which reaches
 * the live instance through the static ctx field.
 */
package com.evmeria.calcioseriea.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.MainActivity;
import com.evmeria.calcioseriea.PreferenzeActivity;
import com.evmeria.calcioseriea.R;
import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Model;
import com.evmeria.calcioseriea.util.LogGT;

import java.util.ArrayList;
import java.util.LinkedList;

public class CalcioService extends Service {
    private static final String TAG = "ClacioService";
    public static final String SERVICE_STOP = "com.evmeria.smartbrother.STOP";
    public static final String SERVICE_START = "com.evmeria.smartbrother.START";

    public static final String INTENT_CHANGE_ID = "com.evmeria.smartbrother.INTENT_CHANGE_ID";
    public static final String INTENT_CHANGE_NOTIFICATIN_MODE = "com.evmeria.smartbrother.INTENT_CHANGE_NOTIFICATIN_MODE";
    public static final String EX_ID = "com.evmeria.smartbrother.ID";

    public static final String EX_OPERAZIONE = "com.evmeria.smartbrother.EX_OPERAZIONE";
    public static final int EX_OPERAZIONE_ADD = 1;
    public static final int EX_OPERAZIONE_REMOVE = 2;
    public static final int EX_OPERAZIONE_RELOAD_STATE = 4;
    public static final int EX_OPERAZIONE_VERIFY_ALL = 5;
    public static final int EX_OPERAZIONE_VERIFY_ID = 6;

    private static final int NONE = 0;

    /**
     * Created and registered in each onCreate and unregistered in onDestroy, so one receiver
     * object is registered per service lifetime.
     */
    private static NetworkReceiver networkReceiver = null;

    NotificationManager mNotificationManager;
    /**
     * Both updateNotification and attivaNotifiche post under this id, so each post replaces the
     * previous one instead of adding a second notification.
     */
    final int NOTIFICATION_ID = R.id.server_notific_id;
    Notification mNotification = null;

    /**
     * Created lazily by the first onStartCommand and kept in a static field, so later service
     * instances reuse it; the pinger thread reads it.
     */
    private static Model m = null;

    /**
     * The one tracked pinger thread; runPings and stopPings replace or clear it while holding the
     * instance lock.
     */
    static PingerThread mThread = null;
    /**
     * Incremented at the start and decremented at the end of each PingerThread.run, for logging
     * how many pinger threads are inside run.
     */
    volatile static int instanceContatore = 0;

    public static enum STATO_SERVER {
        STOP,
        STARTED,
        STOPPING,
        LOOPAUTOPING
    }
    /**
     * Shared by the service, its handler and the pinger thread; change it through setStatoServer
     * so clients are told, as onBind does not.
     */
    private static STATO_SERVER statoServer = STATO_SERVER.STOP;
    /**
     * The most recent service instance, assigned in onCreate and onStartCommand; the static
     * handler calls through it, so a message handled before the first onCreate would throw
     * NullPointerException.
     */
    private static CalcioService ctx;

    /**
     * Processes the internal message ids posted by setStatoServer, PingerThread and
     * NetworkReceiver, running the work on the live instance through ctx.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.server_notific_msg:
                    ctx.updateNotification();
                    break;
                case R.id.server_go_down:
                    ctx.stopPings();
                // No break precedes this case, so server_go_down continues here: after stopping,
                // the notification is refreshed and clients get MSG_REFRESH_STATE_ID with
                // msg.arg1, which is 0 for the empty message NetworkReceiver sends.
                case R.id.server_change_id:
                    LogGT.d(TAG, "R.id.server_change_id");
                    ctx.updateNotification();
                    // Each registered client gets MSG_REFRESH_STATE_ID with the id from msg.arg1;
                    // a failed send is logged and the loop moves on to the next client.
                    for (int i = 0; i < ctx.mClients.size(); i++) {
                        try {
                            ctx.mClients.get(i).send(Message.obtain(null, MSG_REFRESH_STATE_ID, msg.arg1, 0));
                        } catch (RemoteException e) {
                            // We always have to trap RemoteException (DeadObjectException
                            // is thrown if the target Handler no longer exists) to avoid a crash if the activity is disabled.
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.server_widget_fine_verify_all:
                    // setStatoServer already sends MSG_GET_STATUS to every client; the extra
                    // MSG_FINE_VERIFY_ALL carries the STOP ordinal, 0, in arg1.
                    ctx.setStatoServer(STATO_SERVER.STOP);
                    ctx.updateNotification();
                    for (int i = 0; i < ctx.mClients.size(); i++) {
                        try {
                            ctx.mClients.get(i).send(Message.obtain(null, MSG_FINE_VERIFY_ALL, CalcioService.statoServer.ordinal(), 0));
                        } catch (RemoteException e) {
                            // We always have to trap RemoteException (DeadObjectException
                            // is thrown if the target Handler no longer exists) to avoid a crash if the activity is disabled.
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.server_revive:
                    ctx.runPings(0); // passo 0 per attivare la parte notifiche sempre
                    break;
                default:
                    break;
            }
        }
    };

    public CalcioService() {
    }

    /*****************  Ciclo di vita   **********************/

    @Override
    public void onCreate() {
        LogGT.d(TAG, "onCreate");
        ctx = this;
        // Must be assigned before setStatoServer, which reads the notification setting from
        // mApplication.
        mApplication = (Applicazione) getApplication();

        setStatoServer(STATO_SERVER.STARTED);

        networkReceiver = new NetworkReceiver();
        networkReceiver.mHandleService = mHandler;
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Rebuilds the widget layout and pushes it to every stored widget id. For tipo 0, STOP and
     * STOPPING show the verifyAll button and hide the progress view, LOOPAUTOPING does the
     * reverse, STARTED changes neither; any other tipo pushes the untouched layout. Nothing
     * happens when no widget ids are stored.
     */
    public void AggiornaWidget(int tipo) {
        LogGT.d(TAG, "AggiornaWidget");

        LinkedList<Integer> listaWidgetId = PreferenzeActivity.getWidgetIdPref(this.getApplication());
        if (listaWidgetId != null) {
            RemoteViews buttonactivity = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_lay);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
            switch (tipo) {
                case 0:
                    switch (statoServer) {
                        case STOP:
                            LogGT.d(TAG, "Stop");
                            buttonactivity.setViewVisibility(R.id.verifyAll, View.VISIBLE);
                            buttonactivity.setViewVisibility(R.id.verifyAllProgress, View.GONE);
                            break;
                        case STARTED:
                            LogGT.d(TAG, "Started...");
                            break;
                        case STOPPING:
                            LogGT.d(TAG, "Stopping...");
                            buttonactivity.setViewVisibility(R.id.verifyAll, View.VISIBLE);
                            buttonactivity.setViewVisibility(R.id.verifyAllProgress, View.GONE);
                            break;
                        case LOOPAUTOPING:
                            LogGT.d(TAG, "LoopAutoping");
                            buttonactivity.setViewVisibility(R.id.verifyAll, View.GONE);
                            buttonactivity.setViewVisibility(R.id.verifyAllProgress, View.VISIBLE);
                            break;
                    }
                    break;
                case 1:
                    LogGT.d(TAG, "MSG_FINE_VERIFY_ALL da lanciare");
                    break;
            }

            for (Integer item : listaWidgetId)
                widgetManager.updateAppWidget(item, buttonactivity);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ctx = this;

        // Created here rather than in onCreate, so the model exists before any accepted intent
        // starts a pinger thread that uses it.
        if (m == null)
            m = new Model(this);

        // A sticky restart delivers a null intent; SERVICE_START is then only used for the log
        // line, while isCorrectAction(null) returns false and the service stops.
        String action = SERVICE_START;
        if (intent != null)
            action = intent.getAction();
        LogGT.d(TAG, "onStartCommand action " + action);

        int ret = START_STICKY;
        // Rejected intents include SERVICE_STOP: pings stop, passing through STOPPING to STOP, the
        // notification is refreshed or cancelled, and the service stops itself without asking to
        // be restarted.
        if (isCorrectAction(intent) == false) {
            LogGT.d(TAG, "Stato server(Stop): " + statoServer);
            stopPings();
            setStatoServer(STATO_SERVER.STOP);
            updateNotification();
            stopSelf();
            ret = START_NOT_STICKY;
        }
        else {
            LogGT.d(TAG, "Stato server(notificationupdate): " + statoServer);
            updateNotification();
        }

        return ret;
    }

    /**
     * Decides whether the service keeps running and performs the requested operation as a side
     * effect. It returns true for INTENT_CHANGE_ID with an id above 0 and operation ADD, REMOVE or
     * RELOAD_STATE, and for SERVICE_START with VERIFY_ALL, with VERIFY_ID and an id above 0, or
     * with no operation; everything else, including a null intent or action and SERVICE_STOP,
     * returns false.
     */
    private boolean isCorrectAction(Intent intent) {
        boolean ret = false;

        String action = null;
        // The -1 values only appear in the log for a null intent; a present intent without extras
        // yields 0 for both.
        int _id = -1;
        int operazione = -1;
        if (intent != null) {
            action = intent.getAction();
            _id = intent.getIntExtra(EX_ID, 0);
            operazione = intent.getIntExtra(EX_OPERAZIONE, 0);
        }

        LogGT.d(TAG, "HandleIntent - " + action + ", ID:" + _id + " OPE:" + operazione);
        if ((action != null) && (!action.equals(SERVICE_STOP))) {
            if (action.equals(INTENT_CHANGE_NOTIFICATIN_MODE)) {
                // Returning false makes onStartCommand stop the service, and its
                // updateNotification call applies the new notification setting.
                ret = false;
            }
            else if (action.equals(INTENT_CHANGE_ID)) {
                if (_id <= 0) {
                    LogGT.e(TAG, "Operazione non prevista");
                } else {
                    ret = true;
                    switch (operazione) {
                        case EX_OPERAZIONE_ADD:
                            addServer2RunLoop(_id);
                            break;
                        case EX_OPERAZIONE_REMOVE:
                            removeServer2RunLoop(_id);
                            break;
                        case EX_OPERAZIONE_RELOAD_STATE:
                            reloadServer2RunLoop(_id);
                            break;
                        default:
                            LogGT.e(TAG, "Operazione non prevista");
                            ret = false;
                            break;
                    }
                }
            }
            else if ((action.equals(SERVICE_START)) && (operazione == EX_OPERAZIONE_VERIFY_ALL)) {
                // The state is set before runPings so the new thread's run sees LOOPAUTOPING and
                // takes callLoopAutoping.
                setStatoServer(STATO_SERVER.LOOPAUTOPING);
                runPings(0);
                ret = true;
            }
            else if ((action.equals(SERVICE_START)) && (operazione == EX_OPERAZIONE_VERIFY_ID)) {
                ret = false;
                if (_id <= 0) {
                    LogGT.e(TAG, "Errore _id mancante, EX_OPERAZIONE_VERIFY_ID");
                } else {
                    runPings(_id);
                    ret = true;
                }
            }
            else if ((action.equals(SERVICE_START)) && (operazione == NONE) ) {
                ret = true;
            }
        }
        return ret;
    }

    private void reloadServer2RunLoop(int _id) {
    }

    private void addServer2RunLoop(int _id) {
    }

    private void removeServer2RunLoop(int _id) {
    }

    /*****************  Metodi Thread   **********************/
    synchronized void runPings(int _id) {
        // Decides whether to replace the pinger thread. Example: manual mode, LOOPAUTOPING, _id 7
        // and a RUNNABLE thread set opeCall true, so the old thread is interrupted and a new one
        // started; manual mode with _id 0 resets it to false. A missing or non-RUNNABLE thread
        // always gets a new one.
        boolean opeCall = false;

        boolean bManual = mApplication.isManual();
        if ((bManual) && (statoServer == STATO_SERVER.LOOPAUTOPING))
            opeCall = true;
        if ((bManual) && (_id == 0))
            opeCall = false;

        if ((mThread == null) || (mThread.getState() != Thread.State.RUNNABLE))
            opeCall = true;
        if (opeCall) {
            if (mThread != null) {
                // interrupt only signals the old thread; it is not waited for, so it may still be
                // finishing its run while the new one starts.
                mThread.interrupt();
                mThread = null;
            }
            mThread = new PingerThread();
            // The id the new thread pings once in manual mode
            mThread.idServerPuntuale = _id;
            mThread.start();
        }
    }

    synchronized void stopPings() {
        // Clients hear STOPPING, and if notifications are enabled a delayed notification refresh
        // is scheduled, before the thread is signalled and dropped.
        setStatoServer(STATO_SERVER.STOPPING);

        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Does one pass of work per start; run picks the mode once from the shared state, with
     * LOOPAUTOPING taking precedence over manual mode, and manual over callLoop.
     */
    class PingerThread extends Thread {
        private static final String TAG = "PingerThread";

        // Locali
        public volatile int idServerPuntuale = 0;

        public void run() {
            instanceContatore++;
            LogGT.d (TAG, "Contatore Thread" + instanceContatore);
            if (statoServer == STATO_SERVER.LOOPAUTOPING) {
                // Each branch catches its exceptions so a failing pass still reaches the decrement
                // of instanceContatore.
                try {
                    callLoopAutoping();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mApplication.isManual()) {
                try {
                    callPuntuale();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    callLoop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instanceContatore--;
        }

        private void callLoopAutoping() throws Exception {
            // The verify-all pass ends at once by posting server_widget_fine_verify_all; the
            // handler then sets STOP and sends MSG_FINE_VERIFY_ALL to clients.
            mHandler.sendEmptyMessage(R.id.server_widget_fine_verify_all);
        }

        private void callPuntuale() throws Exception {
            // Gives up without pinging when the application reports no data channel;
            // idServerPuntuale then keeps its value.
            if (!mApplication.isCanaleDatiDisponibile(null, false)) {
                LogGT.e (TAG, "Connessione non settata");
                return;
            }
            if (idServerPuntuale > 0) {
                do1ServerPing(m);
                idServerPuntuale = 0;
            }
        }

        private void callLoop() throws Exception {
        }

        void do1ServerPing(Model m) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogGT.d (TAG, "onDestroy");
        // Pairs with the registration in onCreate; networkReceiver is static, so this unregisters
        // the object the latest onCreate registered.
        unregisterReceiver(networkReceiver);
        // A notification refresh still pending would post on this destroyed service
        mHandler.removeMessages(R.id.server_notific_msg);

        Intent myBroadcast = new Intent("com.evmeria.smartbrother.MSG");
        myBroadcast.putExtra("msg", "Finish");
        sendBroadcast(myBroadcast);
    }

    /*****************  Metodi Sistema Notifiche   **********************/
    synchronized void updateNotification() {
        // When notifications are disabled, the shown notification is cancelled and both references
        // dropped, so re-enabling recreates them through attivaNotifiche. When enabled,
        // attivaNotifiche runs only if a reference is missing, then a fresh notification is posted
        // over it under the same id.
        LogGT.d (TAG, "updateNotification");

        if (!mApplication.isNotificationEnabled()) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager = null;
                mNotification = null;
            }
        } else {
            if ((mNotification == null) || (mNotificationManager == null))
                attivaNotifiche();

            int iconaStato = R.drawable.ic_launcher;
            if (statoServer == STATO_SERVER.STOPPING) {
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setTicker(getResources().getString(R.string.app_name))
                            .setSmallIcon(iconaStato)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentIntent(PendingIntent.getActivity(this, 0,
                                    new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
        }
    }

    /**
     * Repeats the enabled check so a direct call also cancels when disabled. When enabled it posts
     * an ongoing notification the user cannot swipe away and fetches the NotificationManager,
     * which updateNotification needs before its own notify.
     */
    void attivaNotifiche() {
        LogGT.d (TAG, "attivaNotifiche");

        CharSequence text = getString(R.string.app_name);
        if (!mApplication.isNotificationEnabled()) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager = null;
                mNotification = null;
            }
        } else {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), 0);
            mNotification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotification.setLatestEventInfo(this, getString(R.string.app_name), text, contentIntent);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    private void setStatoServer(STATO_SERVER newStatoServer) {
        // Every state change goes through here except in onBind; the ordinal sent to clients is
        // STOP 0, STARTED 1, STOPPING 2, LOOPAUTOPING 3.
        LogGT.d (TAG, "stato Server cambiato: " + statoServer + " :-> " + newStatoServer);

        statoServer = newStatoServer;
        // Aggiornare sempre tutti i clienti
        for (int i = 0; i < mClients.size(); i++) {
            try {
                mClients.get(i).send(Message.obtain(null, MSG_GET_STATUS, statoServer.ordinal(), 0));
            } catch (RemoteException e) {
                // We always have to trap RemoteException (DeadObjectException
                // is thrown if the target Handler no longer exists) to avoid a crash if the activity is disabled.
                e.printStackTrace();
            }
        }

        if (mApplication.isNotificationEnabled() && newStatoServer == STATO_SERVER.LOOPAUTOPING) {
            // Removing first keeps at most one pending refresh, so several quick changes to
            // LOOPAUTOPING or STOPPING give one update after Costanti.refresh_notification_delay.
            mHandler.removeMessages(R.id.server_notific_msg);
            mHandler.sendEmptyMessageDelayed(R.id.server_notific_msg, Costanti.refresh_notification_delay);
        } else if (mApplication.isNotificationEnabled() && newStatoServer == STATO_SERVER.STOPPING) {
            mHandler.removeMessages(R.id.server_notific_msg);
            mHandler.sendEmptyMessageDelayed(R.id.server_notific_msg, Costanti.refresh_notification_delay);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        LogGT.d (TAG, "onBind");

        // Set directly, so bound clients are not told and no notification refresh is scheduled.
        statoServer = STATO_SERVER.STARTED;

        return mMessenger.getBinder();
    }

    /**
     * Command to the service to register a client, receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client where callbacks should be sent.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Command to the service to unregister a client, or stop receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client as previously given with MSG_REGISTER_CLIENT.
     */
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Command to the service to request the current server state; the state
     * is also sent to all registered clients whenever it changes.
     */
    public static final int MSG_GET_STATUS = 3;

    // Messaggi comunicazione Activity - UI
    public static final int MSG_FINE_VERIFY_ALL = 4;
    public static final int MSG_REFRESH_STATE_ID = 5;

    /**
     * Static so the static NetworkReceiver can reach it; assigned in onCreate, so it is null until
     * the first onCreate.
     */
    static private Applicazione mApplication = null;

    /**
     * Keeps track of all current registered clients.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_GET_STATUS:
                    try {
                        // The reply goes only to the sender, so replyTo must be set; a send
                        // failure is ignored.
                        msg.replyTo.send(Message.obtain(null, MSG_GET_STATUS, statoServer.ordinal(), 0));
                    } catch (RemoteException e) {
                        // Nulla
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    // Riceve notifiche sui cambi di rete
    // -> wifi inserito/terminato
    public static class NetworkReceiver extends BroadcastReceiver {
        /**
         * Assigned by onCreate before the receiver is registered; onReceive posts server_go_down
         * to it.
         */
        public Handler mHandleService = null;

        @Override
        public void onReceive(Context context, Intent i) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // With no data channel or a low battery, the application is disabled and
            // server_go_down is posted, which stops pings and notifies clients; the network
            // details below are logged in either case.
            if (!mApplication.isCanaleDatiDisponibile(null, false) ||
                    mApplication.batteryIsLow()) {
                mApplication.setDisableAndStopService();
                mHandleService.sendEmptyMessage(R.id.server_go_down);
            }

            if (networkInfo == null) {
                LogGT.d(TAG, "networkInfo == NULL");
            } else if (!networkInfo.isAvailable()) {
                LogGT.d(TAG, "networkInfo is not Available");
            } else if (!networkInfo.isConnected()) {
                LogGT.d(TAG, "networkInfo is not Connected");
            } else {
                LogGT.d(TAG, "WiFi :" + (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
                LogGT.d(TAG, "Mobile :" + (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
            }
        }
    }
}
