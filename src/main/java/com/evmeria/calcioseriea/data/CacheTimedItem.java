/*
 * Text value that expires 30 seconds after the last setStr, timed by the system clock.
 */
package com.evmeria.calcioseriea.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CacheTimedItem extends CacheItem {
    protected Calendar tms = null;		    //  TimeStamp della classifica
    public CacheTimedItem() {
        str = "";

        tms = null;
    }

    public CacheTimedItem(String _str) {
        setStr(_str);
    }

    @Override
    public String getStr() {
        if ("".equals(str)) {
            return "";
        }
        // il valore resta valido per 30 secondi dall'ultimo aggiornamento
        if ((tms != null) && (GregorianCalendar.getInstance().getTimeInMillis() - tms.getTimeInMillis()) < 30000L) {
            return str;
        } else {
            str = "";
            return "";
        }
    }

    @Override
    public void setStr(String value) {
        str = value;
        tms = GregorianCalendar.getInstance();
    }
}
