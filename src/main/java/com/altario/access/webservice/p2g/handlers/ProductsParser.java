/*
 * Reads a product XML response into Product objects and returns them through
 * SpecialsDelegate.getSpecialsCallback. handleResponse parses only a 200 response and reports
 * other statuses or parse errors with a null list. The SAX callbacks open a Product at each Item,
 * fill it from child elements, and add it at the Item's end unless isInvalidProduct was set. That
 * flag also shuts off all endElement handling until the next Item starts. When an Item holds
 * ChildItems, only the nested items end up in the list. endDocument passes the collected list with
 * the last status code.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class ProductsParser.
 * Parser for Products.
 */
public class ProductsParser extends XMLParser {
   
   /** Callback for Specials and Recipes WS events. */ 
   private SpecialsDelegate delegate;
   
   /** The products list. */
   protected ArrayList<Product> specialsList;
   
   /** The current product. */
   private Product product;
   
   /** Whether the current product is skipped. */
   private boolean isInvalidProduct;
   
   /** The http response code. */
   private int responseCode;
   
   /** The Item element. */
   private static final String ITEM_ELEMENT = "Item";
   
   /** The Item type. */
   private static final String ITEM_TYPE_ELEMENT = "ItemType";
   
   /** The Id element. */
   private static final String ID_ELEMENT = "Id";
   
   /** The Category id element. */
   private static final String CATEGORY_ID_ELEMENT = "CategoryId";
   
   /** The Title element. */
   private static final String TITLE_ELEMENT = "Title";
   
   /** The Description element. */
   private static final String DESCRIPTION_ELEMENT = "Description";
   
   /** The Image file element. */
   private static final String IMAGE_FILE_ELEMENT = "ImageFile";
   
   /** The Thumbnail file element. */
   private static final String THUMBNAIL_FILE_ELEMENT = "ThumbnailFile";
   
   /** The Price string element. */
   private static final String PRICE_STRING_ELEMENT = "PriceString";
   
   private static final String START_DATE_ELEMENT = "StartDate";
   
   private static final String END_DATE_ELEMENT = "EndDate";
   
   private static final String BRAND_ELEMENT = "Brand";
   
   private static final String INTERNATIONAL_DISPLAY_END_DATE_ELEMENT = "InternationalDisplayEndDate";
   
   private static final String INTERNATIONAL_END_DATE_ELEMENT = "InternationalEndDate";
   
   private static final String INTERNATIONAL_START_DATE_ELEMENT = "InternationalStartDate";
   
   private static final String CHILD_ITEMS_ELEMENT = "ChildItems";
   
   /**
    * Instantiates a new products parser.
    *
    * @param delegate the delegate
    */
   public ProductsParser(SpecialsDelegate delegate) {
      // -1 is what the delegate receives if the connection fails before any status is read.
      responseCode = -1;
      this.delegate = delegate;
      specialsList = new ArrayList<Product>();
   }
   
   /**
    * Handle response.
    *
    * @param httpResponse the http response
    * @throws IOException Signals that an I/O exception has occurred.
    */
   @Override
   public void handleResponse(HttpResponse httpResponse) throws IOException {
      responseCode = httpResponse.getStatusLine().getStatusCode();
      
      // Only 200 is parsed; other statuses give a null list with a log and the flag false.
      if (responseCode == 200) {
         HttpEntity entity = httpResponse.getEntity();
         
         // A 200 without an entity produces no callback.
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
         delegate.getSpecialsCallback(null, responseCode, log, false);
      }
   }
   
   @Override
   public void connectionFailed() {
      Exception ex = new Exception();
      LogData log = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
            .append(ex.getStackTrace()[0].getMethodName()));
      delegate.getSpecialsCallback(null, responseCode, log, true);
   }
   
   /* (non-Javadoc)
    * @see com.altario.access.webservice.XMLParser#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (localName.equals(ITEM_ELEMENT)) {
         // Starting any Item, nested ones too, clears the skip flag and replaces the current
         // product. An outer Item's object is dropped once a child Item opens.
         isInvalidProduct = false; //prepare for reading a new product
         product = new Product();
         // Every product from this parser is marked as from the circular with item type 2,
         // whatever its ItemType text says.
         product.setSource("Circular");
         product.setItemType(2);
      } else if (localName.equals(BRAND_ELEMENT) ||
            localName.equals(CATEGORY_ID_ELEMENT) ||
            localName.equals(DESCRIPTION_ELEMENT) ||
            localName.equals(ID_ELEMENT) ||
            localName.equals(IMAGE_FILE_ELEMENT) ||
            localName.equals(ITEM_TYPE_ELEMENT) ||
            localName.equals(PRICE_STRING_ELEMENT) ||
            localName.equals(TITLE_ELEMENT) ||
            localName.equals(THUMBNAIL_FILE_ELEMENT) ||
            localName.equals(START_DATE_ELEMENT) ||
            localName.equals(END_DATE_ELEMENT) ||
            localName.equals(INTERNATIONAL_DISPLAY_END_DATE_ELEMENT) ||
            localName.equals(INTERNATIONAL_END_DATE_ELEMENT) ||
            localName.equals(INTERNATIONAL_START_DATE_ELEMENT)) {
         // Text capture starts for the listed elements only, with an empty value.
         recordValue = true;
         elementValue = "";
      }
   }

   /* (non-Javadoc)
    * @see com.altario.access.webservice.XMLParser#endElement(java.lang.String, java.lang.String, java.lang.String)
    */
   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {
      // While the flag is set, every closing tag is ignored, including the Item's own end, so a
      // skipped product is never added. Only the next Item start resets the flag.
      if (!isInvalidProduct) { //if current product is not invalid
         if (localName.equals(ITEM_ELEMENT)) {
            if (!isInvalidProduct) { //is product valid?
               specialsList.add(product); //add valid product
            }
            // A null product marks that the last Item has closed, which the ChildItems test below
            // relies on.
            product = null;
         } else if (localName.equals(CHILD_ITEMS_ELEMENT) && product == null) {
            //ChildItems closes after a nested Item ended, do not read the rest of the current product
            isInvalidProduct = true;
         } else if (localName.equals(BRAND_ELEMENT)) {
            recordValue = false;
            product.setBrand(elementValue);
         } else if (localName.equals(CATEGORY_ID_ELEMENT)) {
            recordValue = false;
            // Long.parseLong throws NumberFormatException on an empty or non-numeric value. None
            // of handleResponse's catch clauses handle it.
            product.setCategoryId(Long.parseLong(elementValue));
         } else if (localName.equals(DESCRIPTION_ELEMENT)) {
            recordValue = false;
            
            //strip html tags left in the description
            product.setDescription(Html.fromHtml(DataUtils.removeCDATA(elementValue)).toString());
         } else if (localName.equals(ID_ELEMENT)) {
            recordValue = false;
            product.setIdMwg(Long.parseLong(elementValue));
         } else if (localName.equals(IMAGE_FILE_ELEMENT)) {
            recordValue = false;
            product.setImageUrl(elementValue);
         } else if (localName.equals(ITEM_TYPE_ELEMENT)) {
            recordValue = false;
            // Only an ItemType of "ProductItem", in any letter case, keeps the product; any other
            // value skips the rest of this Item.
            isInvalidProduct = !elementValue.equalsIgnoreCase("ProductItem");
         } else if (localName.equals(THUMBNAIL_FILE_ELEMENT)) {
            recordValue = false;
            product.setImageUrlThumbnail(elementValue);
         } else if (localName.equals(PRICE_STRING_ELEMENT)) {
            recordValue = false;
            product.setPrice(elementValue);
         } else if (localName.equals(TITLE_ELEMENT)) {
            recordValue = false;
            product.setName(DataUtils.removeCDATA(elementValue));
         } else if (localName.equals(START_DATE_ELEMENT)) {
            recordValue = false;
            // "kk" is the 1 to 24 hour field, so "2012-03-05T24:00:00" is accepted as midnight.
            product.setStartDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
         } else if (localName.equals(END_DATE_ELEMENT)) {
            recordValue = false;
            product.setEndDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
         } else if (localName.equals(INTERNATIONAL_END_DATE_ELEMENT)) {
            recordValue = false;
            // The international dates are stored as raw strings without parsing.
            product.setInternationalEndDate(elementValue);
         } else if (localName.equals(INTERNATIONAL_DISPLAY_END_DATE_ELEMENT)) {
            recordValue = false;
            product.setInternationalDisplayEndDate(elementValue);
         } else if (localName.equals(INTERNATIONAL_START_DATE_ELEMENT)) {
            recordValue = false;
            product.setInternationalStartDate(elementValue);
         }
      }
   }

   @Override
   public void endDocument() throws SAXException {
      // Delivers every product kept, possibly none, with the response code and no log.
      delegate.getSpecialsCallback(specialsList, responseCode, null, false);
   }

}
