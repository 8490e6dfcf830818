/*
 * Holds one PM2.5 reading with its timestamp in milliseconds, as PmHistory fills it.
 */
package com.galbemex.data;

public class PmSample {
    public int pm25;
    public long time;

    public PmSample(int pm25, long time){
        this.pm25 = pm25;
        this.time = time;
    }
}
