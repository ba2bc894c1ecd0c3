/*
 * Reads the response to a list-creation request into a MyList and reports it through
 * createListCallback of the CheckoutCallbackDelegate. Success here is 201 rather than 200.
 * handleResponse passes 201 and 400, 404 or 500 to parse, which builds the list only for 201 and
 * otherwise forwards the inherited errorMessage. JSON errors fall back to connectionFailed, and
 * 403 gets no callback from this class.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateListParser extends MainJSONParser{
	private CheckoutCallbackDelegate delegate;
	
	private static final String ID_TAG = "Id";
	private static final String NAME_TAG = "Name";	
	private static final String LINKS_TAG = "Links";
	
	private static final String REL_TAG = "Rel";
	private static final String URI_TAG = "Uri";
	
	public CreateListParser(CheckoutCallbackDelegate dl){
		super(dl);
		this.delegate = dl;
	}
	
	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		if(responseCode == 201){
			  try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		 }else if(responseCode ==400 ||
				 responseCode ==404 || 
				 responseCode ==500 ){
			 try {
					parse(httpResponse);
			 } catch (JSONException e) {
					connectionFailed();
					e.printStackTrace();
			 }
		 }else if (responseCode != 403){
			 delegate.createListCallback(null, null, responseCode);
		 }
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if(responseCode==201){			
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
		    
			MyList theList= new MyList();
			
			//Id
			if(baseObject.has(ID_TAG)){
				theList.setId(baseObject.getString(ID_TAG));
			}
			//Name
			if(baseObject.has(NAME_TAG)){
				theList.setName(baseObject.getString(NAME_TAG));
			}
			
			//Links
			if(baseObject.has(LINKS_TAG)){
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
				HashMap<String,String> links= new HashMap<String, String>();
				for(int j=0; j<linksArray.length(); j++){
					JSONObject linkObject=linksArray.getJSONObject(j);
					// Links without both Rel and Uri are dropped, and a later link with the same
					// Rel replaces the earlier one in the map.
					if(linkObject.has(REL_TAG) && linkObject.has(URI_TAG)){
						links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));						
					}
				}
				theList.setLinks(links);
			}
			
			delegate.createListCallback(theList, null, responseCode);
		}else if (responseCode != 403){
		    delegate.createListCallback(null, errorMessage, responseCode);
		}
		
	}

	@Override
	public void connectionFailed() {
		delegate.createListCallback(null, null, responseCode);
	}
	
	

}
