package com.altario.access.webservice.p2g.apis;

import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.WSConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton. Broadcasts fixed FSN results without any web service request.
 * 
 */
public class WSManagerFsnApi
{
    private static WSManagerFsnApi instance = null;

    /**
     * @return the singleton instance of WSManagerFsnApi
     */
    public static WSManagerFsnApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerFsnApi();
        }
        return instance;
    }

    private WSManagerFsnApi()
    {
    }

    /**
     * Now just sends a NTF_LOOKUP_FIELDS_READY notification with a hardcoded HashMap
     * 
     * @param chainID
     *            ID of the chain
     */
    public void getLookupFields(String chainID)
    {
        Intent intent = new Intent(WSConstants.NTF_LOOKUP_FIELDS_READY);
        HashMap<String, String> lookup = new HashMap<String, String>();
        lookup.put("0", "LastName");
        intent.putExtra("Result map", lookup);
        DataUtils.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Always sends a NTF_FSN_VALID notification; the arguments are not checked.
     */
    public void validateFsnNumber(String fsnNumber, ArrayList<String> lookupValues, String chainID)
    {
        DataUtils.getApplicationContext().sendBroadcast(new Intent(WSConstants.NTF_FSN_VALID));
    }
}
