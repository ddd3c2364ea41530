package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.Item;

import java.util.List;

/**
 * Items stays null when its key is missing from the response.
 */
public class GetHomescreenMediaResult {

	public List<Item> Items;

	public List<Item> getItems() {
		return Items;
	}
}
