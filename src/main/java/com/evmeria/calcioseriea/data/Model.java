/*
 * Stores football matches in the SQLite table TBPartite through a SQLiteOpenHelper, which creates
 * the table the first time the database is opened. lista reads every row, newest timestamp first,
 * into Partita objects. insertUpdate writes a Partita whose _id is still 0 and stores the new
 * rowid back into that object; deletePartita and setStato address rows by the same rowid. debugDB,
 * active only while Costanti.isDebugMode is true, closes the helper and copies the database file
 * to the public Downloads folder.
 */
package com.evmeria.calcioseriea.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.evmeria.calcioseriea.util.LogGT;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Model {
    private static final String TAG = "Model";
    private DatabaseHelper mOpenHelper;
    private static SQLiteDatabase mDb;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, with the old and new numbers, the
     * next time an existing database is opened.
     */
    static final int    DATABASE_VERSION = 2;
    static final String DATABASE_NAME = "smart_brother.db";

    /**
     * Only builds the helper; the database file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public Model(Context ctx) {
        mOpenHelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept so copyDataBase can find the path of the database file.
         */
        Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Copies the database file into the public Downloads folder; runs only in debug mode and
         * lets any I/O error reach the caller, with both files closed.
         */
        private void copyDataBase() throws Exception {
            if (Costanti.isDebugMode) {
                // Open your local db as the input stream
                InputStream myInput = new FileInputStream(mContext.getDatabasePath(DATABASE_NAME)
                        .getAbsolutePath());
                // Path of the copy in the Downloads folder
                String outFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+"smartbrother.sqlite";
                OutputStream myOutput = null;
                try {
                    // Open the copy as the output stream
                    myOutput = new FileOutputStream(outFileName);
                    // transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file, which ends the loop; each pass writes only
                    // the bytes actually read, so a final partial buffer of 300 bytes writes 300.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                } finally {
                    // Close the streams
                    if (myOutput != null) myOutput.close();
                    myInput.close();
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key (ts, team1, team2) rejects a second row with the same timestamp
            // and the same two team codes; insert then returns -1 and insertUpdate returns false.
            db.execSQL(
                    "CREATE TABLE TBPartite (" +
                            "  team1 CHAR NOT NULL , " +
                            "  team2 CHAR NOT NULL , " +
                            "  goal1 INTEGER DEFAULT 0, " +
                            "  goal2 INTEGER DEFAULT 0, " +
                            "   cartellino_y1 INTEGER DEFAULT 0, " +
                            "  cartellino_r1 INTEGER DEFAULT 0, " +
                            "  cartellino_y2 INTEGER DEFAULT 0, " +
                            "  cartellino_r2 INTEGER DEFAULT 0, " +
                            "  nome_team1 VARCHAR, " +
                            "   nome_team2 VARCHAR, " +
                            "   ts DATETIME NOT NULL , " +
                            "  stato INTEGER DEFAULT 0 , " +
                            "  PRIMARY KEY (ts,team1, team2))"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("TAG", "onUpgrade");
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Each case stands for the version being upgraded from; case 1 runs no statement, so a
            // version-1 database keeps its table and rows as they are.
            switch (oldVersion) {
                case 1:
                    break;
            }
        }

        @Override
        public synchronized void close() {
            // mDb is closed only when set and still open, before the helper closes its own
            // connection.
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
            }
            super.close();
        }
    }

    /*
    *   Restituisce l'elenco delle partite
    * */
    public ArrayList<Partita> lista() {
        // Returns every stored match; an empty table gives an empty list, never null.
        return listaOrPartita(0);
    }

    /*
    *   Query che ritorna l'elenco delle partite in memoria
    * */
    private ArrayList<Partita> listaOrPartita(int idPartita) {
        // rowid is the row id that insertUpdate keeps in Partita._id
        String sql ="select  rowid as _id, ts, team1 , nome_team1 , team2 , nome_team2 , goal1 , goal2 , cartellino_r1, cartellino_y1, cartellino_r2, cartellino_y2, stato " +
                " from TBPartite ";

        // Sorting compares the stored ts values, so newest-first order holds only when every ts
        // uses one format that sorts in time order.
        sql = sql +  " order by ts desc ";

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // Starts with room for 2 and grows as rows are added.
        ArrayList<Partita> lista = new ArrayList<Partita>(2);

        try {
            // moveToFirst is false on an empty result, so no row is read and the empty list is
            // returned.
            if (c.moveToFirst()) {
                Log.i(TAG, "Numero record Estratti:" + c.getCount() + " Colonne:" + c.getColumnCount());
                try {
                    if (c.getCount() > 0) {
                        while (!c.isAfterLast()) {

                            Partita partita = new Partita();
                            // _id comes from the rowid alias in the query, the same value
                            // insertUpdate writes back and deletePartita and setStato match on.
                            partita._id             = c.getInt(c.getColumnIndex("_id"));
                            partita.ts              = c.getString(c.getColumnIndex("ts"));
                            partita.team1           = c.getString(c.getColumnIndex("team1"));
                            partita.nome_team1      = c.getString(c.getColumnIndex("nome_team1"));
                            partita.team2           = c.getString(c.getColumnIndex("team2"));
                            partita.nome_team2      = c.getString(c.getColumnIndex("nome_team2"));
                            // goal1 and goal2 are INTEGER columns read with getString, so a stored
                            // 2 arrives as "2".
                            partita.goal1           = c.getString(c.getColumnIndex("goal1"));
                            partita.goal2           = c.getString(c.getColumnIndex("goal2"));
                            partita.cartellino_r1   = c.getInt(c.getColumnIndex("cartellino_r1"));
                            partita.cartellino_y1   = c.getInt(c.getColumnIndex("cartellino_y1"));
                            partita.cartellino_r2   = c.getInt(c.getColumnIndex("cartellino_r2"));
                            partita.cartellino_y2   = c.getInt(c.getColumnIndex("cartellino_y2"));
                            partita.stato           = c.getInt(c.getColumnIndex("stato"));

                            lista.add(partita);
                            // Without this step isAfterLast never turns true and the loop never
                            // ends.
                            c.moveToNext();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // A failing column read stops the loop here; the rows already added are still
                    // returned.
                    Log.e(TAG, "Nome colonna non esistente, " + e.getMessage());
                }
            }
        } finally {
            // Closed on every return, also when reading a row throws.
            c.close();
        }
        return lista;
    }

    /**
     * Inserimento di una nuova partita
     *
     * @param partita partita da inserire
     * @return true se la partita è stata inserita
     */
    public boolean insertUpdate(Partita partita) {
        boolean ret = false;
        if (partita == null) {
            LogGT.e(TAG, "insertUpdate - partita nullo");
            return false;
        } else {
            // Stays 0 unless the insert succeeds.
            int elemento_id = 0;
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // A non-zero _id marks a match already saved, so nothing is written, no existing row
            // is changed and false is returned.
            if (partita._id != 0) {
                // partita già presente: nessuna modifica
            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("ts",             partita.ts);
                initialValues.put("team1",          partita.team1);
                initialValues.put("nome_team1",     partita.nome_team1);
                initialValues.put("team2",          partita.team2);
                initialValues.put("nome_team2",     partita.nome_team2);
                initialValues.put("goal1",          partita.goal1);
                initialValues.put("goal2",          partita.goal2);
                initialValues.put("cartellino_r1",  partita.cartellino_r1);
                initialValues.put("cartellino_y1",  partita.cartellino_y1);
                initialValues.put("cartellino_r2",  partita.cartellino_r2);
                initialValues.put("cartellino_y2",  partita.cartellino_y2);
                initialValues.put("stato",          partita.stato);

                // insert returns the new rowid, or -1 when the row is rejected, for example by the
                // primary key; the long is narrowed to int.
                elemento_id = (int) db.insert("TBPartite", null, initialValues);
                // Only a positive rowid is written back, so after a failed insert _id stays 0 and
                // the same object can be offered again.
                if (elemento_id > 0) {
                    partita._id = elemento_id;
                    ret = true;
                }
            }
        }

        return ret;
    }

    /*
    *   Cancella la partita con l'id indicato
    * */
    public boolean deletePartita(int id) {
        boolean ret = false;
        // id 0 is the unsaved marker and is refused; any other value runs the DELETE, and true
        // only means the statement ran, even when no row has that rowid.
        if (id != 0) {
            String sql = "DELETE FROM TBPartite " +
                    " WHERE rowid = ?";
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.execSQL(sql, new Object[] {id});
            ret = true;
        }
        return ret;
    }

    
    
    /**
     * Aggiorna lo stato di una partita
     *
     * @param id id della partita
     * @param stato nuovo stato
     * @return true se l'aggiornamento è stato eseguito
     */
    private boolean setStato(int id, int stato) {
        boolean ret = false;

        // Unlike deletePartita, negative ids are refused too; true again only means the UPDATE
        // ran, whether or not a row matched.
        if (id > 0) {
            String sql = "UPDATE TBPartite " +
                    "SET  stato = ?" +
                    " Where  rowid = ?";

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            Log.d(TAG, "Sql stato:" + sql);
            // Bound values follow the placeholder order: stato first, then the rowid.
            db.execSQL(sql, new Object[] {stato, id});
            ret = true;
        }
        return ret;
    }



    public void debugDB() {
        if (Costanti.isDebugMode) {
            // The helper is closed first so no open connection holds the file while it is copied;
            // the next getReadableDatabase or getWritableDatabase call reopens it.
            mOpenHelper.close();
            try {
                mOpenHelper.copyDataBase();
            } catch (Exception e) {
                // A failed copy is only logged and never reaches the caller.
                e.printStackTrace();
                Log.e(TAG, "Errore nella copia del file di debug");
            }
        }
    }
}
