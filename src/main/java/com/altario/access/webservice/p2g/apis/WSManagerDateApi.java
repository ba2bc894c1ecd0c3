package com.altario.access.webservice.p2g.apis;

import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.WSConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton class : Provides the current date. Makes no web service request.
 * 
 */

public final class WSManagerDateApi
{
    private static WSManagerDateApi instance = null;

    public static WSManagerDateApi getInstance()
    {
        if (instance == null) {
            instance = new WSManagerDateApi();
        }
        return instance;
    }

    private WSManagerDateApi()
    {
    }

    /**
     * Does nothing.
     * 
     * @param key
     *            ignored
     * @param datetimeUrl
     *            ignored
     */
    public void setWebServiceCallParameters(String key, String datetimeUrl)
    {
    }

    /**
     * Broadcasts a NTF_DATE_PARSED notification holding the current device date.
     */
    public void requestDate()
    {
        ArrayList<Date> result = new ArrayList<Date>();
        result.add(Calendar.getInstance().getTime());

        Intent intent = new Intent(WSConstants.NTF_DATE_PARSED);
        intent.putExtra("Result list", result);
        DataUtils.getApplicationContext().sendBroadcast(intent);
    }
}
