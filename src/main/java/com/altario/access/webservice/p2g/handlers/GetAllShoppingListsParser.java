/*
 * Parses the XML answer to a request for all of a user's shopping lists and hands the result to a
 * ShoppingListDelegate. handleResponse parses only a 200 response. The SAX callbacks build one
 * ShoppingListData per ShoppingList element and set its Name and Id. endDocument then delivers the
 * full list. Every other status and every parse failure reaches the same delegate method with a
 * null list and a LogData record; only connection failures set the last flag to true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class GetAllShoppingListsParser. Parses the response to the GetAllShoppingLists request.
 * The user's entire shopping lists are contained in the response.
 */
public class GetAllShoppingListsParser extends XMLParser {
   
   /* Callback receiving the parsed shopping lists. */
   private ShoppingListDelegate delegate;
   
   /* Current shopping list. */
   private ShoppingListData shoppingList;

   /* Array for holding the Shopping Lists. */
   private ArrayList<ShoppingListData> shoppingListsResult;
   
   /* The default code for an invalid http response. */
   private int responseCode = -1;
   
   /* Shopping List Xml tags. */
   private static final String SHOPPING_LIST_ELEMENT = "ShoppingList", NAME_ELEMENT = "Name", ID_ELEMENT = "Id";
   
   
   /**
    * Instantiates a new shopping lists parser.
    *
    * @param delegate the data receiver that will use the handler produced data to produce the final result
    */
   public GetAllShoppingListsParser(ShoppingListDelegate delegate) {
      this.delegate = delegate;
      // One list per parser instance, filled as elements close, so an instance serves one
      // response.
      this.shoppingListsResult = new ArrayList<ShoppingListData>();
   }
   
   
   @Override
   public void handleResponse(HttpResponse httpResponse) throws IOException {
      responseCode = httpResponse.getStatusLine().getStatusCode();
      
      // Only 200 is parsed; every other status is reported with a null list and the flag false.
      if (responseCode == 200) {
         HttpEntity entity = httpResponse.getEntity();
         // A 200 without an entity produces no callback at all.
         if (entity != null) {
            try {
               super.parse(entity);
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
         // This response code is not handled.
         Exception ex = new Exception();
         // The fresh Exception's top stack frame is this method, so the log records its line
         // number and the class and method name.
         LogData log = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
               .append(ex.getStackTrace()[0].getMethodName()));
         delegate.getAllShoppingListsCallback(null, responseCode, log, false);
      }
   }
   
   
   @Override
   public void connectionFailed() {
      Exception ex = new Exception();
      LogData log = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
            .append(ex.getStackTrace()[0].getMethodName()));
      // responseCode stays -1 if the failure happened before any status was read.
      delegate.getAllShoppingListsCallback(null, responseCode, log, true);
   }
   
   
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (localName.equals(SHOPPING_LIST_ELEMENT)) {
         // Name and Id that follow are written into this most recently started list.
         shoppingList = new ShoppingListData();
      } else if (localName.equals(NAME_ELEMENT) || localName.equals(ID_ELEMENT)) {
         recordValue = true;
         elementValue = "";
      }
   }
   
   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {
      if (localName.equals(SHOPPING_LIST_ELEMENT)) {
         // The list is added at its closing tag, once its Name and Id are set.
         shoppingListsResult.add(shoppingList);
      } else if (localName.equals(NAME_ELEMENT)) {
         recordValue = false;
         shoppingList.setName(elementValue);
      } else if (localName.equals(ID_ELEMENT)) {
         recordValue = false;
         shoppingList.setId(elementValue);
      }
   }
   
   @Override
   public void endDocument() throws SAXException {
      // Called after a successful parse, including an empty list when no ShoppingList elements
      // appeared; no log is passed.
      delegate.getAllShoppingListsCallback(shoppingListsResult, responseCode, null, false);
   }

}
