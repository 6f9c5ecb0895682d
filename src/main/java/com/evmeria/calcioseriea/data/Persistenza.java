/*
 * Keeps one text document in a single named file inside the application cache directory. save
 * overwrites the file with new text, skipping empty text and error answers; load reads it back
 * whole; exists tells whether the file is there. Every call rebuilds the path, so
 * Applicazione.mApplication must be set before the first one.
 */
package com.evmeria.calcioseriea.data;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.util.LogGT;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings("CanBeFinal")
public class Persistenza {

    private final static String TAG = "Persistenza";

    public String[] arr = null;
    public int numPagine = 0;
    public int turnoAttuale;
    private String nomeFile = null;

    public Persistenza(String _nomeFile) {
        nomeFile = _nomeFile;
    }

    /**
     * Null or empty text, and the download's error answers "connectionError" and "unauthorized!",
     * are ignored and the existing file kept; otherwise the file is overwritten.
     */
    public void save(String out) {
        if (out == null || out.length() == 0 || out.equals("connectionError") || out.equals("unauthorized!")) return;
        File fo = new File(getFullPath());
        FileWriter fw;
        try {
            // FileWriter empties any earlier content and uses the platform default charset, as
            // FileReader does in load.
            fw = new FileWriter(fo);
            fw.write(out);
            fw.close();
        } catch (IOException e) {
            LogGT.e(TAG, e.getStackTrace());
        }
        return;
    }

    public String load() {
        File fo = new File(getFullPath());
        FileReader fr;
        // Returns "" when the file is missing or unreadable; an I/O error mid-read returns the
        // text read so far.
        StringBuffer str = new StringBuffer("");
        try {
            fr = new FileReader(fo);
            int bytesRead;
            char[] buffer = new char[100];
            // Reads 100 chars at a time; read returns -1 at end of file, which ends the loop.
            while ((bytesRead = fr.read(buffer)) > 0) {
                str.append(buffer, 0, bytesRead);
            }
            fr.close();
        } catch (IOException e) {
            LogGT.e(TAG, e.getStackTrace());
        }
        return str.toString();
    }

    public boolean exists() {
        File fo = new File(getFullPath());
        return fo.exists();
    }

    private String getFullPath() {
        return Applicazione.mApplication.getCacheDir() + File.separator + nomeFile;
    }
}
