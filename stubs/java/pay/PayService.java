// Stand-in for the payment service behind the pay screen (zhifu). Billing is not rebuilt here:
// every payment answers unpaid, so an order stays unpaid.
package pay;

import android.content.Context;

public class PayService {

	/** Pays the order; the stand-in always answers unpaid (false). */
	public static boolean pay(Context context, String orderSn, String amount) {
		return false;
	}
}
