/*
 * Stand-in for the app's billing service, which is not rebuilt here: every sku is unpaid.
 * Only a test's own call to markPaidForTest marks a sku paid.
 */
package unnamed;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class lx {

    private static final Set<String> paidSkus = new HashSet<String>();

    // has the player paid for sku
    public static boolean d(Context context, String sku) {
        return paidSkus.contains(sku);
    }

    public static void markPaidForTest(String sku, boolean isPaid) {
        if (isPaid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }
}
