package platform.bridge;

import com.taptap.payment.core.initializer.TapPaymentCoreStarter;

import cn.norrovia.base.NorroVia;

/**
 * Initialises the TapTap SDK parts that the login module brings along: the payment core.
 */
public class TapTapInitializer {

    public TapTapInitializer() {
        TapPaymentCoreStarter.init(NorroVia.getApplication());
    }
}
