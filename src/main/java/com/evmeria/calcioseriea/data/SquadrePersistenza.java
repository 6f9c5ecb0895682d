/*
 * Team list plus a page cache of 25 pages, with lookups from a team id to its position or name.
 */
package com.evmeria.calcioseriea.data;

import com.evmeria.calcioseriea.model.BaseSquadra;

import java.util.ArrayList;

public class SquadrePersistenza extends CachePersistenza
{
    public ArrayList<BaseSquadra>   nomeSquadre = new ArrayList<BaseSquadra>(25);
    /**
     * Computed once from the still-empty list, so it is 0 and does not follow later additions.
     */
    public int                      numSquadre = nomeSquadre.size();

    public SquadrePersistenza()
    {
        super(25);
        resetCache();
    }

    @Override
    public void resetCache()
    {
        super.resetCache();
    }

    /**
     * Linear scan by id; returns 0 both for a team at the first position and for an id not found.
     */
    public int getPosSquadra(String id) {
        try  {
            for (int i = 0; i < nomeSquadre.size(); i++) {
                if (nomeSquadre.get(i).id.equals(id)) {
                    return i;
                }
            }
        } catch (NumberFormatException e) {
            // tralasciamo l'errore
        }
        return 0;
    }

    /**
     * Returns "" when no team has that id.
     */
    public String getNameByTeamId(String id) {
        int i = 0;
        String nome = "";
        for (i = 0; i < nomeSquadre.size(); i++) {
            if (nomeSquadre.get(i).id.equals(id)) {
                nome = nomeSquadre.get(i).nome;
                break;
            }
        }
        return nome;
    }
}
