package com.altario.access.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * JSON base class for response parsers. Subclasses set responseCode from the reply, then read the
 * body once through read() and parse it in parse().
 */
public abstract class JSONParser implements WSParser {

	protected int responseCode = -1;

	public JSONParser() {
	}

	protected abstract void parse(HttpResponse response) throws JSONException, IOException;

	/**
	 * Reads the whole stream as UTF-8 text and closes it. Line breaks are dropped.
	 */
	public String read(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
		try {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

}
