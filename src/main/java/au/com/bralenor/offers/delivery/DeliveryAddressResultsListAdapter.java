/*
 * Backs the address results list. Each row shows the result at its position in the given list on
 * two lines: street details on the first, and suburb, state and postcode on the second. The list
 * is held by reference.
 */
package au.com.bralenor.offers.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.bralenor.offers.R;

import java.util.List;

/**
 * Adapter to back the list of candidate results from an address search.
 */
class DeliveryAddressResultsListAdapter  extends BaseAdapter {
    private Context context;
    private List<DeliveryAddressSearchResult> deliveryAddressResults;

    DeliveryAddressResultsListAdapter(Context context, List<DeliveryAddressSearchResult> deliveryAddressResults) {
        this.context = context;
        this.deliveryAddressResults = deliveryAddressResults;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and an empty list shows no rows.
        return deliveryAddressResults.size();
    }

    @Override
    public DeliveryAddressSearchResult getItem(int aPosition) { return deliveryAddressResults.get(aPosition); }

    @Override
    public long getItemId(int aPosition) {
        // The position doubles as the id, so an id follows the position rather than the result if
        // the list changes.
        return aPosition;
    }


    @Override
    public View getView(final int aPosition, View aConvertView, ViewGroup aParentView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call without using aConvertView; passing false leaves
        // attaching the row to the ListView.
        View rowView = inflater.inflate(R.layout.fragment_delivery_address_search_result, aParentView, false);
        TextView tvLine1 = (TextView)rowView.findViewById(R.id.delivery_address_search_result_line1);
        TextView tvLine2 = (TextView)rowView.findViewById(R.id.delivery_address_search_result_line2);

        final DeliveryAddressSearchResult deliveryAddressSearchResult = getItem(aPosition);
        // Each result needs a non-null Address for these two lines.
        tvLine1.setText(deliveryAddressSearchResult.Address.unitStreetNumberAndName());
        tvLine2.setText(deliveryAddressSearchResult.Address.suburbStateAndPostCode());

        return rowView;
    }
}
