/*
 * Reads a sign-in or registration XML response into a User that carries either the user's id and
 * first name or an error, and reports it through signInRegisterUserCallback. handleResponse parses
 * bodies for statuses 200, 201 and 400; the parse events build the User and UserError, and
 * endDocument delivers them. Other statuses and parse failures call the same callback with a null
 * user and log data, and the last argument is true only for parse failures.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.UserDelegate;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser for sign in and register user responses
 *
 */
public class UserResponseParser extends XMLParser {
    
    private static final String USER_ELEMENT = "User";
    private static final String ID_ELEMENT = "Id";
    private static final String FIRST_NAME_ELEMENT = "FirstName";
    /**
     * Messages wraps error Message entries, and Code and Description fill a UserError.
     */
    private static final String MESSAGES_ELEMENT = "Messages";  
    private static final String MESSAGE_ELEMENT = "Message";
    private static final String CODE_ELEMENT = "Code";
    private static final String DESCRIPTION_ELEMENT = "Description";
    
    private UserDelegate delegate;
    /**
     * Copied into each User created from a User element; a User created for Messages does not get
     * it.
     */
    private String userMail;
    private int responseCode = -1;
    private User user;
    private UserError userError;
    
    /**
     * Initialize the parser 
     * @param delegate
     *            delegate to get calls
     * @param userMail
     *            e-mail address set on the parsed user
     */
    public UserResponseParser (UserDelegate delegate, String userMail) {
        this.delegate = delegate;
        this.userMail = userMail;
    }
    
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        responseCode = response.getStatusLine().getStatusCode();
        // A 400 body is parsed as well, so an error body reaches the delegate as a User holding a
        // UserError.
        if (responseCode == 200 || responseCode == 201 || responseCode == 400) {
            HttpEntity responseEntry = response.getEntity();
            if (responseEntry != null) {
                try {
                    super.parse(responseEntry);
                } catch (IllegalStateException e) {
                    connectionFailed();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    connectionFailed();
                    e.printStackTrace();
                } catch (SAXException e) {
                    connectionFailed();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    connectionFailed();
                    e.printStackTrace();
                } 
            }
        } else {
            // Code different from 200 or 201 or 400
            Exception ex = new Exception();        
            // The LogData location is taken from a fresh Exception's first stack frame, which is
            // this class and handleResponse.
            LogData data = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
            delegate.signInRegisterUserCallback(null, responseCode, data, false);
        }
    }

    @Override
    public void connectionFailed() {
        // Runtime error on client side
        Exception ex = new Exception();        
        LogData data = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
        // True marks a client-side failure; responseCode may still be -1 if no status was read.
        delegate.signInRegisterUserCallback(null, responseCode, data, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if (localName.equals(USER_ELEMENT)) {
            user = new User();
            user.setmEmailAddress(userMail);
        } else if (localName.equals(MESSAGES_ELEMENT)) {
            // An error response gets an empty User with no e-mail, so the error has an object to
            // attach to.
            user = new User();
        } else if (localName.equals(MESSAGE_ELEMENT)) {
            userError = new UserError();
        } else if (localName.equals(ID_ELEMENT) || localName.equals(FIRST_NAME_ELEMENT) || localName.equals(CODE_ELEMENT) 
                || localName.equals(DESCRIPTION_ELEMENT)) {
            recordValue = true;
            elementValue = "";
        }        
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Id and FirstName write into user, so a User or Messages element must open before them.
        if (localName.equals(ID_ELEMENT)) {
            recordValue = false;
            user.setmGuid(elementValue);
        } else if (localName.equals(FIRST_NAME_ELEMENT)) {
            recordValue = false;
            user.setmFirstName(elementValue);
        } else if (localName.equals(CODE_ELEMENT)) {
            recordValue = false;
            userError.setmErrorCode(elementValue);
        } else if (localName.equals(DESCRIPTION_ELEMENT)) {
            recordValue = false;
            // The Description text is stored as the error's code reference.
            userError.setmErrorCodeRef(elementValue);
        } else if (localName.equals(MESSAGE_ELEMENT)) {
            // Each Message end replaces the user's error, so when there are several Messages only
            // the last one is kept.
            user.setmError(userError);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // user is null if neither User nor Messages appeared.
        delegate.signInRegisterUserCallback(user, responseCode, null, false);
    }
}
