/*
 * Adds a placeholder summary for a service method that has no summary in a store-vouchers result.
 * It runs as a totallylazy Block, once per service method string. Each run builds HTML from the
 * Voucher view's NoVoucherErrorTemplate caption, with the [service-method] token replaced by the
 * ServiceMethod view's caption for that method. It appends a new Summary to the result's own
 * Summaries list only when no existing summary matches the method.
 */
package au.com.bralenor.offers.vouchers;

import au.com.bralenor.offers.model.Summary;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;

import com.googlecode.totallylazy.Block;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

/**
 * This will add instances of summary with default error message localized.
 * We need to do this so every service method is represented by atleast on voucher
 */
public class AddMissingSummaries extends Block<String> {

    private final static String TAG = AddMissingSummaries.class.getSimpleName();
    private final GetNavigationGraphResult navigationGraphResult;
    private final GetStoreVouchersResult storeVouchersResult;
    private final Sequence<Summary> summaries;

    public AddMissingSummaries(GetNavigationGraphResult navigationGraphResult, GetStoreVouchersResult storeVouchersResult) {
        this.navigationGraphResult = navigationGraphResult;
        this.storeVouchersResult = storeVouchersResult;
        this.summaries = Sequences.sequence(storeVouchersResult.Summaries);
    }

    @Override
    protected void execute(String serviceMethod) throws Exception {
        String serviceMethodLocalized = navigationGraphResult.getView("ServiceMethod").getCaption(serviceMethod);

        String html = navigationGraphResult.getView("Voucher").getCaption("NoVoucherErrorTemplate");

        html = html.replace("[service-method]", serviceMethodLocalized);

        // ServiceMethodFilter ignores case, so a "Pickup" summary covers "pickup". A null
        // serviceMethod makes it throw IllegalArgumentException.
        boolean hasSummary = summaries.exists(new ServiceMethodFilter(serviceMethod));
        if (!hasSummary) {
            storeVouchersResult.Summaries.add(new Summary(serviceMethod, html));
        }
    }
}
