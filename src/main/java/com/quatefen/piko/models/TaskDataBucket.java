/*
 * Bundles a list of Wechselrichter with a map of Anlage keyed by integer. It keeps the given
 * references as they are, so both travel together as one value.
 */
package com.quatefen.piko.models;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataBucket {



    public ArrayList<Wechselrichter> WechselrichterList;
    public HashMap<Integer, Anlage> AnlageMap;

    public TaskDataBucket (ArrayList<Wechselrichter> aWechselrichterList, HashMap<Integer, Anlage> aAnlageMap)
    {
        WechselrichterList  = aWechselrichterList;
        AnlageMap = aAnlageMap;
    }
}
