// Stand-in for the payment provider SDKs behind ByAndroidPayingActivity (not rebuilt): it takes the
// order and answers unpaid. Only a test's own call to answerPaid(true) makes it answer paid; no main
// code calls answerPaid.
package standin.pay

/**
 * Records each order JSON in lastOrder and answers unpaid unless answerPaid(true) was called
 * first.
 */
object PaymentProviderStandIn {

    private var mPaid = false

    /** The last order handed over, so a test can see what reached the provider. */
    @JvmStatic
    var lastOrder: String? = null
        private set

    /** Sets the answer of the following payments (tests only). */
    @JvmStatic
    fun answerPaid(paid: Boolean) {
        mPaid = paid
    }

    /** Takes the order JSON (`{payType, dataJson}`) and answers whether it was paid. */
    @JvmStatic
    fun pay(orderJson: String): Boolean {
        lastOrder = orderJson
        return mPaid
    }
}
