/*
 * Checks what two specials parsers pass to SpecialsDelegate for a reply: the XML category parser
 * and the JSON circular parser. Each test builds an in-memory HTTP reply and feeds it to a
 * parser's handleResponse. It then reads the callback's arguments, which this class stores in its
 * own fields, since it acts as the delegate. Only the categories and circulars callbacks record
 * anything, so only those two parsers can be checked this way.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * What the specials parsers (P2G XML categories, P2G JSON circulars) hand to SpecialsDelegate for
 * a given reply.
 */
public class SpecialsParsersTest implements SpecialsDelegate {

    /**
     * These fields hold the arguments of the last recorded callback and stay null, 0 or false
     * until one arrives; a status other than 0 therefore shows that a callback ran, even when
     * result is null.
     */
    private ArrayList<?> result;
    private int status;
    private LogData log;
    /**
     * Holds the delegate's boolean argument: the assertions expect true for unparseable XML, and
     * false both for a parsed reply and for a 500 status.
     */
    private boolean failed;

    /**
     * The body is encoded as UTF-8 so that non-ASCII characters, such as the accented circular
     * title, reach the parser as the characters the assertions compare against.
     */
    private static HttpResponse reply(int status, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    @Test
    public void xmlCategoriesReachTheDelegate() throws Exception {
        // Two categories are sent, the second with an item count of 0, so the list size shows that
        // a zero-count category is kept; only the first one's fields are checked.
        new CategoryParser(this).handleResponse(reply(200, "<Categories>"
                + "<Category><Id>12</Id><Name>Dairy</Name><ItemCount>4</ItemCount></Category>"
                + "<Category><Id>30</Id><Name>Bakery</Name><ItemCount>0</ItemCount></Category></Categories>"));

        assertEquals(200, status);
        assertFalse(failed);
        assertEquals(2, result.size());
        Category dairy = (Category) result.get(0);
        assertEquals(12L, dairy.getId());
        assertEquals("Dairy", dairy.getName());
        assertEquals(4, dairy.getCount());
    }

    @Test
    public void brokenXmlIsAConnectionFailure() throws Exception {
        // The XML is cut off before its closing tags, so it cannot be parsed even though the
        // status is 200.
        new CategoryParser(this).handleResponse(reply(200, "<Categories><Category><Id>12</Id>"));

        assertNull(result);
        assertEquals(200, status);
        assertNotNull(log);
        assertTrue(failed);
    }

    @Test
    public void jsonCircularsReachTheDelegateWithTheirStartDate() throws Exception {
        new CircularIndexJSONParser(this).handleResponse(reply(200, "[{\"Id\":\"c7\",\"Title\":\"Semaine d\u2019\u00e9t\u00e9\","
                + "\"Thumbnail\":\"http://127.0.0.1/c7.png\",\"RunDate\":{\"DisplayEndDateShort\":\"6/7\","
                + "\"InternationalStartDate\":\"2030-06-01 08:00:00 +0000\"}}]"));

        assertEquals(200, status);
        assertFalse(failed);
        Circular circular = (Circular) result.get(0);
        assertEquals("c7", circular.getId());
        assertEquals("Semaine d\u2019\u00e9t\u00e9", circular.getTitle());
        // The expected instant is built in UTC because the reply's offset is +0000. clear() zeroes
        // the milliseconds, so Date equality with 2030-06-01 08:00:00 is exact.
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2030, Calendar.JUNE, 1, 8, 0, 0);
        assertEquals(start.getTime(), circular.getRunDate().getInternationalStartDate());
    }

    @Test
    public void errorStatusGivesNoCircularsAndNoFailureFlag() throws Exception {
        // A 500 status with a well-formed empty array: the assertions expect a null list and a log
        // object, but no true flag.
        new CircularIndexJSONParser(this).handleResponse(reply(500, "[]"));

        assertNull(result);
        assertEquals(500, status);
        assertNotNull(log);
        assertFalse(failed);
    }

    /**
     * Both recording callbacks share this method, so each call overwrites whatever the previous
     * callback stored.
     */
    private void record(ArrayList<?> result, int status, LogData log, boolean failed) {
        this.result = result;
        this.status = status;
        this.log = log;
        this.failed = failed;
    }

    @Override
    public void getCategoriesCallback(ArrayList<Category> categories, int statusCode, LogData logData, boolean success) {
        record(categories, statusCode, logData, success);
    }

    @Override
    public void getCircularsCallback(ArrayList<Circular> circular, int statusCode, LogData logData, boolean success) {
        record(circular, statusCode, logData, success);
    }

    /**
     * The remaining delegate callbacks are left empty because none of these tests drives the
     * parsers that would call them.
     */
    @Override
    public void getSpecialsCallback(ArrayList<Product> products, int statusCode, LogData logData, boolean success) {
    }

    @Override
    public void getCircularPagesCallback(ArrayList<CircularPage> circularPage, int statusCode, LogData logData, boolean success) {
    }

    @Override
    public void getCircularItemsCallback(CircularPageItemIndex initializedCpItemIdx, int statusCode, LogData logData, boolean success) {
    }
}
