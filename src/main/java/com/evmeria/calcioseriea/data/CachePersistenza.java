/*
 * Keeps one text value per page number in a SparseArray. arr starts null, so resetCache must run
 * before setStr; until then get returns null, as it does for any page never set.
 */
package com.evmeria.calcioseriea.data;

import android.util.SparseArray;

//  Persiste i dati separati per giornata
public class CachePersistenza
{
    private SparseArray<CacheItem> arr = null;

    public int pagCorrente;
    public int numeroPagine = 0;			            //  Numero di pagine presenti nell'applicazione

    public CachePersistenza(int numPagine)
    {
        numeroPagine = numPagine;
    }

    public void resetCache()
    {
        // Drops every stored page; 40 is only the starting capacity.
        arr = new SparseArray<CacheItem>(40);
    }

    public String get(int _numPage)
    {
        String str = null;

        if (arr != null)
        {
            CacheItem it = arr.get(_numPage);
            if (it != null)
            {
                str = it.getStr();
            }
        }

        return str;
    }

    public void setStr(int _numPage, String str)
    {
        arr.put(_numPage, new CacheItem(str));
    }
}
