/*
 * Plain record of one match row, filled and read by Model; an _id of 0 means not yet stored.
 */
package com.evmeria.calcioseriea.data;

public class Partita {
    int _id             = 0;                // id del database
    String ts;                              // ora
    String team1;
    String team2;
    String nome_team1;
    String nome_team2;
    String goal1;
    String goal2;
    int cartellino_y1   = 0;
    int cartellino_r1   = 0;
    int cartellino_y2   = 0;
    int cartellino_r2   = 0;
    int stato;
}
