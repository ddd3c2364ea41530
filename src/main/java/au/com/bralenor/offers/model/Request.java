/*
 * Base request body carrying a RequestKey; asJsonObject serializes the whole runtime object,
 * subclass fields included, into a Gson JSON tree.
 */
package au.com.bralenor.offers.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Request {
	
	public RequestKey RequestKey;
	
	public Request(String country) {
		this.RequestKey = new RequestKey(country);
	}
	
	public JsonObject asJsonObject() {
		Gson gson = new Gson();
		JsonElement json = gson.toJsonTree(this);
		return json.getAsJsonObject();
	}
}
