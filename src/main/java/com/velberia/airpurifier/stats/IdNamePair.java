package com.velberia.airpurifier.stats;

class IdNamePair
{
    int id;
    String name;

    public IdNamePair(int id, String name){
        this.id = id;
        this.name = name;
    }
}
