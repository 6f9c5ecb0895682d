package com.evmeria.calcioseriea.util;

import android.content.res.AssetManager;

import com.evmeria.calcioseriea.Applicazione;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class Utility {

    public Utility() {

    }

    /**
     * Converte un indirizzo da stringa in indirizzo da long
     *
     * @param IPAddress indirizzo in formato stringa
     * @return indirizzo in formato long
     */
    public static long getAdrressFromString2Long(String IPAddress) {
        String[] addrArray = IPAddress.split("\\.");
        long num = 0;
        for (int i = 0; i < addrArray.length; i++) {
            int power = 3 - i;
            // Each part is reduced mod 256, so "300" counts as 44. A non-numeric part throws
            // NumberFormatException.
            num += ((Integer.parseInt(addrArray[i]) % 256 * Math.pow(256, power)));
        }
        return num;
    }

    /**
     * Converte un indirizzo da long in indirizzo da stringa
     *
     * @param i indirizzo in formato long
     * @return indirizzo in formato stringa
     */
    public static String getAdrressFromLong2String(long i) {
        return ((i >> 24) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i) & 0xFF);
    }

    /**
     * Esegue il parsing del file http_status_line.xml per avere una
     * descrizione di ogni codice di stato
     *
     * @param c codice di stato
     * @return descrizione del codice c, "None" se non trovata
     */
    public static String decodeStatusLine(int c) {
        // Scans the asset line by line, and the first line containing c="<code>" wins.
        AssetManager am = Applicazione.mApplication.getAssets();
        InputStream is = null;

        try {
            String prefisso = "c=\"";
            is = am.open("http_status_line.xml", AssetManager.ACCESS_STREAMING);

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line, desc;
            int x;
            desc = prefisso + c + "\"";
            while ((line = br.readLine()) != null) {
                if ((x = line.indexOf(desc)) != -1) {
                    // For a three-digit code the match c="200" is 7 characters long, so the
                    // description starts 4 characters after its end and runs to the last quote. If
                    // that quote comes before the offset, a StringIndexOutOfBoundsException is
                    // thrown, which is not caught here.
                    return line.substring(x + 11, line.lastIndexOf('"'));
                }
            }

            return "None";

        } catch (IOException e) {

            // A missing asset or a read error also yields "None".
            return "None";
        } finally {
            // Runs on every path, including the early return from the loop. Errors on close are
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Converte una stringa in lista di stringhe, i delimitatori utilizzati
     * sono definiti nel parametro delimitatori
     *
     * @param stringa      stringa da utilizzare per la divisione
     * @param delimitatori caratteri utilizzati come delimitatori dei token
     * @return una lista contenente tutte le stringhe
     */
    public static LinkedList<String> getStringTokenListAsString(String stringa, String delimitatori) {
        StringTokenizer st;
        // Built with the default whitespace delimiters. The first nextToken(delimitatori) switches
        // the set for all later calls. For example "a,b" with "," gives [a, b], and an empty
        // string gives an empty list. A string made only of the given delimiters throws
        // NoSuchElementException.
        st = new StringTokenizer(stringa);
        LinkedList<String> lista = new LinkedList<String>();
        while (st.hasMoreTokens()) {
            lista.add(st.nextToken(delimitatori));
        }
        return lista;
    }

    /**
     * Same tokenizing as above. Each token must parse as an int, otherwise NumberFormatException
     * is thrown.
     */
    public static LinkedList<Integer> getStringTokenListAsInt(String stringa, String delimitatori) {
        StringTokenizer st;
        st = new StringTokenizer(stringa);
        LinkedList<Integer> lista = new LinkedList<Integer>();
        while (st.hasMoreTokens()) {
            lista.add(Integer.parseInt(st.nextToken(delimitatori)));
        }
        return lista;
    }

    public static String nomeSquadra2flag(String nomeSquadra) {
        // Returns "null.png" for every input.
        return "null.png";
    }
}
