/*
 * Turns a Foursquare venue search JSON response into a list of Venue objects. The top-level "meta"
 * object is checked first, and any error is reported. Each element of "response.venues" then
 * becomes a Venue carrying its raw JSON, location fields and categories. A parse failure prints a
 * stack trace: the whole list comes back null, or a single Venue comes back only partly filled.
 * Fields read through getParam fall back to an empty string when they are absent. m_uri is shared
 * state that is used only to label error reports.
 */
package com.bratenor.infra.foursquare;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.Venue;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareQuery {

	private static final String KEY = "YOUR_FOURSQUARE_CLIENT_ID";
	private static final String SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

	private static final int TIMEOUT = 30 * 1000; // 30 seconds;

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.FOURSQUARE);

	private URI m_uri;
	private int m_timeout = TIMEOUT;

	public List<Venue> getVenuesFromFoursquare(final String lat, final String lng) {
		return null;
	}

	//parse a venues search response into a list of venues
	private ArrayList<Venue> parseVenuesJsonArray(String jsonData){
		try {
			JSONObject o = new JSONObject(jsonData);

			JSONObject meta = o.getJSONObject("meta");
			// An error found in meta is only reported here and parsing goes on. If "response" is
			// then missing, getJSONObject throws JSONException, and the method returns null.
			checkIfError(meta, m_uri);

			JSONObject reponse = o.getJSONObject("response");
			JSONArray venues = reponse.getJSONArray("venues");

			int size = venues.length();
			// Sized to the venue count so the list never has to grow while it is filled.
			ArrayList<Venue> list = new ArrayList<Venue>(size); 
			for(int i=0;i<size;i++){
				list.add(parseVenue(venues.getJSONObject(i)));
			}
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean checkIfError(JSONObject meta, URI uri){
		// isNull is true both for an absent key and for a JSON null, so only a present, non-null
		// errorType leads to a report.
		if(meta!=null && !meta.isNull("errorType")){
			try {
				String errorType = meta.getString("errorType");
				// If errorDetail is missing, getString throws here. The catch below logs it, no
				// report is sent and the method returns false.
				String errorDetail = meta.getString("errorDetail");
				ErrorReportsMngr.errorReport(new Exception("FoursquareQuery API received error"),"uri: " ,uri, ", errorType: ", errorType, ", errorDetail: ", errorDetail);
				return true;
			} catch (Throwable e) {
				LOG.e("FoursquareQuery.checkIfError: ", e);
			}
		}
		return false;
	}

	/**
	 * location and categories are required. If either is missing, the JSONException leaves the
	 * Venue empty, yet it is still logged and returned rather than null.
	 */
	private Venue parseVenue(JSONObject item){
		Venue venue = new Venue();
		try {
			JSONObject location = item.getJSONObject("location");
			JSONArray categories = item.getJSONArray("categories");

			venue.setJsnItem(item.toString());
			venue.setId(item.getString("id"));
			venue.setName(item.getString("name"));
			venue.setVerified(item.getString("verified"));


			// Location fields are optional, so each missing one becomes an empty string instead of
			// aborting the venue.
			String address = getParam(location, "address");
			String city = getParam(location, "city");
			String distance = getParam(location, "distance");
			String latitude = getParam(location, "lat");
			String longtitude = getParam(location, "lng");
			String postalcode = getParam(location, "postalCode");
			String state = getParam(location, "state");

			venue.setLocation(address, city, state ,postalcode, latitude, longtitude, distance);

			// Categories are added in array order, and an empty array adds none.
			for(int i=0;i<categories.length();i++){
				JSONObject item1 = categories.getJSONObject(i);
				String catId = getParam(item1, "id");
				String catName = getParam(item1, "name");
				String catIcon = getParam(item1, "icon");
				String primary = getParam(item1, "primary");
				venue.addCategory(catId, catName, catIcon, primary);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		LOG.i(venue.toString());
		LOG.i("\r\n");
		return venue;
	}

	/**
	 * Returns the field as a string, or an empty string when it is absent, JSON null or unreadable
	 * as a string, so callers never get null.
	 */
	private String getParam(JSONObject object, String param){
		if(!object.isNull(param)){
			try {
				return object.getString(param);
			} catch (JSONException e) {
				//do nothing
			}
		}
		return "";
	}

}
