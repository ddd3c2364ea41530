/*
 * Looks up a voucher code for a store and service method by posting them with the country to
 * GetVoucher. The reply is turned into a Voucher plus an exception. A transport error is passed on
 * as is; when the call succeeds but the service returns messages, the first message becomes the
 * exception. The nested Request and Response types extend the shared base classes with the voucher
 * fields.
 */
package au.com.bralenor.offers.service.pricing;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Voucher;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GetVoucher {
    private static final String TAG = "GetVoucher";

    private String url;

    public GetVoucher(String url) {
        this.url = url;
    }

    public void execute(Context context,
                        int currentStore,
                        String currentServiceMethod,
                        String currentVoucherCode,
                        final FutureCallback<Voucher> callback) {

        Ion
            .with(context)
            .load(url + "/json/GetVoucher")
            .setJsonObjectBody(
                    new Request(
                            currentStore,
                            currentServiceMethod,
                            currentVoucherCode,
                            Cookies.Country.get(context)
                    ).asJsonObject()
            )
            .as(new TypeToken<Response>(){})
            .setCallback(new FutureCallback<Response>(){
                @Override
                public void onCompleted(Exception e, Response response) {

                    Exception exception = e;

                    // Only the first message is used; for example, a first message with Code V01
                    // and Text Expired yields the exception text "V01 Expired".
                    if (e == null
                            && response != null
                            && response.Messages != null
                            && !response.Messages.isEmpty()) {
                        exception = new Exception(response.Messages.get(0).toString());
                    }
                    // The voucher is forwarded even when a message produced an exception, so
                    // callers should check the exception first.
                    callback.onCompleted(exception, response != null ? response.Voucher : null);
                }
            });
    }

    public class Response extends au.com.bralenor.offers.service.Response {
        public Voucher Voucher;
    }

    /**
     * Adds the store number, service method and voucher code to the base request, which carries
     * the country.
     */
    public class Request extends au.com.bralenor.offers.model.Request {
        public int StoreNumber;
        public String ServiceMethod;
        public String VoucherCode;

        public Request(int currentStore, String currentServiceMethod, String currentVoucherCode, String country) {
            super(country);
            StoreNumber = currentStore;
            ServiceMethod = currentServiceMethod;
            VoucherCode = currentVoucherCode;
        }
    }
}
