/*
 * Holds one text value, empty by default; CacheTimedItem overrides the getter and setter to add a
 * 30-second expiry.
 */
package com.evmeria.calcioseriea.data;

public class CacheItem {
    protected String str = "";				//  Struttura XML o JSON delle classifiche

    public CacheItem() {
    }

    public CacheItem(String _str) {
        setStr(_str);
    }

    public String getStr() {
        return str;
    }

    public void setStr(String value) {
        str = value;
    }
}
