/*
 * Per-page text cache with no behaviour beyond the inherited CachePersistenza.
 */
package com.evmeria.calcioseriea.data;

public class RisultatiPersistenza extends CachePersistenza
{
    public RisultatiPersistenza(int numPagine)
    {
        super(numPagine);
    }
}
