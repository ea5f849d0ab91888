/*
 * Pairs a result string with a LogDatenDataBucket so both can be returned as one value.
 */
package com.quatefen.piko.models;

public class SyncDataBucket {

    public String result;
    public LogDatenDataBucket bucket;

    public SyncDataBucket(String aResult, LogDatenDataBucket aBucket)
    {
        result = aResult;
        bucket = aBucket;
    }


}
