/*
 * Turns a JSON array of categories into Category objects and passes the list to getCategories. For
 * each element it reads a numeric Id, a name and a product count, plus a child Uri and its Rel
 * from the first entry of Links. handleResponse sends 200 and the 400, 404, 500 group through
 * parse, and 403 gets no callback from this class. Other codes and JSON errors are reported with a
 * null list.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Category;
import com.altario.access.webservice.s2g.callback.CategoryCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
   * This class takes the response string parses it and return us
   * a list of categories.
   * 
   */
public class CategoriesParser extends MainJSONParser {

  private CategoryCallbackDelegate delegate;

  // tags to be parsed in JSON.
  private static final String ID_TAG = "Id";
  private static final String NAME_TAG = "Name";
  private static final String PRODUCTS_TAG = "Products";
  private static final String LINKS_TAG = "Links";
  private static final String REL_TAG = "Rel";
  private static final String URI_TAG = "Uri";

  /**
   * Collects categories across every parse on this instance. The delegate receives this list
   * object itself.
   */
  private ArrayList<Category> resultList;

  public CategoriesParser(CategoryCallbackDelegate delegate) {
    super(delegate);
    this.delegate = delegate;
    resultList = new ArrayList<Category>();
  }

  @Override
  public void handleResponse(HttpResponse httpResponse) throws IOException {

    super.handleResponse(httpResponse);

    if (responseCode == 200) {

      // everything went fine. parse the information of categories.
      try {
        parse(httpResponse);
      } catch (JSONException e) {
        connectionFailed();
        e.printStackTrace();
      }
    } else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {

      /*
       * Contains messages
       */
      try {
        parse(httpResponse);
      } catch (JSONException e) {
        connectionFailed();
        e.printStackTrace();
      }

    } else if (responseCode != 403) {
      delegate.getCategories(null, null, responseCode);
    }
  }

  @Override
  public void parse(HttpResponse httpResponse) throws JSONException, IOException {
    super.parse(httpResponse);
    if (responseCode == 200) {
      JSONArray baseArray = new JSONArray(read(httpResponse.getEntity().getContent()));
      for (int i = 0; i < baseArray.length(); i++) {

        Category category = new Category();
        JSONObject categoryObject = baseArray.getJSONObject(i);
        if (categoryObject.has(ID_TAG)) {
          // Id and Products are read as text and parsed, so "42" gives 42L and "7" gives 7.
          category.setCategoryId(Long.parseLong(categoryObject.getString(ID_TAG)));
        }
        if (categoryObject.has(NAME_TAG)) {
          category.setCategoryName(categoryObject.getString(NAME_TAG));
        }
        if (categoryObject.has(PRODUCTS_TAG)) {
          category.setProductCount(Integer.parseInt(categoryObject.getString(PRODUCTS_TAG)));
        }
        if (categoryObject.has(LINKS_TAG) && !categoryObject.isNull(LINKS_TAG)) {
          // Only element 0 of Links is used. An empty Links array makes getJSONObject(0) throw
          // JSONException, which handleResponse reports through connectionFailed.
          JSONArray linksArray = categoryObject.getJSONArray(LINKS_TAG);
          if (linksArray.getJSONObject(0).has(URI_TAG)) {
            category.setChildUrl(linksArray.getJSONObject(0).getString(URI_TAG));
          }
          if (linksArray.getJSONObject(0).has(REL_TAG)) {
            category.setRelationToNext(linksArray.getJSONObject(0).getString(REL_TAG));
          }
        }
        resultList.add(category);
      }
      delegate.getCategories(resultList, null, responseCode);
    } else if (responseCode != 403) {
      // The 400, 404 and 500 replies deliver resultList, not null, together with the inherited
      // errorMessage. On a fresh instance that list is empty.
      delegate.getCategories(resultList, errorMessage, responseCode);
    }
  }

  @Override
  public void connectionFailed() {
    delegate.getCategories(null, null, responseCode);
  }

}
