/*
 * Single shared entry point for payments: it asks the server for the pay page URL for an order and
 * opens it in a PayDialog, which then reports the outcome to the listener.
 */
package pay;

import android.content.Context;

import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ApiPaths;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.io.IOException;

public class PaymentManager {
    private static PaymentManager instance;

    private static PaymentManager createInstance() {
        synchronized (PaymentManager.class) {
            if (instance == null) {
                instance = new PaymentManager();
            }
        }
        return instance;
    }

    public static PaymentManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * A null context or an IOException from the URL request ends the call without notifying the
     * listener, so in those cases it hears nothing at all.
     */
    public void startPay(Context context, MPayInfo payInfo, SDKResultListener listener) {
        if (context == null) return;
        try {
            String orderUrl = ApiClient.requestPayUrl(context, ApiPaths.PAY, payInfo);
            PayDialog dialog = new PayDialog(context, orderUrl, listener);
            dialog.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
