/*
 * Turns the services API entry response into a map from link relation to URI and hands it to a
 * ServicesApiEntryCallbackDelegate. handleResponse lets the superclass run first, then parses 200,
 * 400, 404 and 500 replies and skips 403. Any other status is reported with a null map and
 * message. parse builds the map on 200 and otherwise passes the inherited errorMessage, while a
 * JSON failure reaches connectionFailed.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.ServicesApiEntryCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServicesApiEntryParser parses the services API entry response and 
 * collects its links by relation.
 */
public class ServicesApiEntryParser extends MainJSONParser{
	private ServicesApiEntryCallbackDelegate delegate;

	private static final String LINKS_TAG = "Links";
	private static final String REL_TAG = "Rel";
	private static final String URI_TAG = "Uri";
	
	public ServicesApiEntryParser(ServicesApiEntryCallbackDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		super.handleResponse(response);
		if(responseCode == 200){
			try {
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}		

		}
		else if(responseCode == 400 || responseCode == 404 || responseCode == 500){
			try {
				
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}	
		}
		else if(responseCode == 403){
			//No callback for 403
		}
		else{
			delegate.getServices(null,null,responseCode);
		}
	}

	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);

		HashMap<String, String> linkMap = null;
		
		if(responseCode == 200){
			// Created before the body is read, so a 200 reply with absent or null Links still
			// delivers an empty map rather than null.
			linkMap = new HashMap<String, String>();

			JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
			if(baseObject.has(LINKS_TAG) && !baseObject.isNull(LINKS_TAG)){
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);

				for(int i=0;i<linksArray.length();i++){
					JSONObject linkObject = linksArray.getJSONObject(i);

					if(linkObject.has(REL_TAG) && linkObject.has(URI_TAG)){
						String rel = linkObject.getString(REL_TAG);
						String uri = linkObject.getString(URI_TAG);

						// A relation that appears twice keeps the later Uri, and entries lacking
						// Rel or Uri are skipped.
						linkMap.put(rel, uri);
					}
				}
			}
			
			delegate.getServices(linkMap,null,responseCode);

		}

		else if(responseCode == 403){
			//No callback for 403
   		}
		else{
			delegate.getServices(null,errorMessage,responseCode);
		}
	}

	@Override
	public void connectionFailed() {
		// Passes the same nulls as an unexpected status, leaving responseCode as the only sign of
		// what happened.
		delegate.getServices(null,null,responseCode);
	}

}
