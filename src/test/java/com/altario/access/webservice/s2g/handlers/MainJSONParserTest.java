/*
 * Exercises MainJSONParser's handling of error statuses through CategoriesParser, with this class
 * acting as its delegate. A 403 reply goes to authenticationTokenCallback with the reply's Code. A
 * 400, 404 or 500 reply goes to getCategories with the reply's Text, which may come from an array
 * or from a single object. Both callbacks write the same message and status fields, so a pair of
 * booleans records which callback actually ran.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CategoryCallbackDelegate;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * The S2G status protocol of MainJSONParser, seen through the catalogue categories call: 403 asks
 * for authentication with the reply's Code, and 400/404/500 hand the reply's Text to the call's
 * own callback.
 */
public class MainJSONParserTest implements CategoryCallbackDelegate {

    /**
     * Both callbacks write message and status, so these two flags are the only way to tell which
     * callback ran.
     */
    private boolean authenticationAsked;
    private boolean categoriesCalled;
    private ErrorMessage message;
    private int status;

    private static HttpResponse reply(int status, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    @Test
    public void forbiddenAsksForAuthenticationWithTheCode() throws Exception {
        // A 403 reply should reach only the authentication callback, carrying the Code from the
        // array's first object.
        new CategoriesParser(this).handleResponse(reply(403, "[{\"Code\":\"AuthenticationRequired\"}]"));

        assertTrue(authenticationAsked);
        assertFalse(categoriesCalled);
        assertEquals(403, status);
        assertEquals("AuthenticationRequired", message.getCode());
    }

    @Test
    public void badRequestPassesTheTextOfAnArrayReply() throws Exception {
        // Only the first element's Text is expected; the second object, "ignored", must not
        // replace it.
        new CategoriesParser(this).handleResponse(reply(400, "[{\"Text\":\"Store is closed\"},{\"Text\":\"ignored\"}]"));

        assertTrue(categoriesCalled);
        assertEquals(400, status);
        assertEquals("Store is closed", message.getText());
    }

    @Test
    public void notFoundPassesTheTextOfAnObjectReply() throws Exception {
        // Here the error body is a single JSON object rather than an array, and its Text is
        // expected all the same.
        new CategoriesParser(this).handleResponse(reply(404, "{\"Text\":\"No such category\"}"));

        assertTrue(categoriesCalled);
        assertEquals(404, status);
        assertEquals("No such category", message.getText());
    }

    @Test
    public void serverErrorWithoutTextPassesNoMessage() throws Exception {
        // An empty array carries no Text, so getCategories should still be called, but with a null
        // message, and no authentication is asked for.
        new CategoriesParser(this).handleResponse(reply(500, "[]"));

        assertTrue(categoriesCalled);
        assertFalse(authenticationAsked);
        assertEquals(500, status);
        assertNull(message);
    }

    @Override
    public void authenticationTokenCallback(ErrorMessage message, int responseCode) {
        authenticationAsked = true;
        this.message = message;
        status = responseCode;
    }

    @Override
    public void getCategories(ArrayList<Category> categoryList, ErrorMessage message, int responseCode) {
        categoriesCalled = true;
        this.message = message;
        status = responseCode;
    }
}
