/*
 * Holds an int code paired with a string, stored as bssid.
 */
package com.velberia.airpurifier.stats;

class IdNamePair
{
    int code;
    String bssid;

    public IdNamePair(int id, String name){
        this.code = id;
        this.bssid = name;
    }
}
