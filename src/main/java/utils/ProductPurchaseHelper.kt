/*
 * Holds premium plan state. initBilling loads the three products into productState, plan clicks
 * set selectedProduct, and purchase or restore outcomes go out on purchaseResult.
 * LaunchPurchaseHelperCoroutine is a coroutine body that just runs initBilling.
 */
package utils

import billing.BillingClient
import billing.Product
import android.content.Context
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import utils.AppUtils.showToast
import kotlin.coroutines.Continuation

data class ProductState(val productName: String = "", val products: Map<String, Product> = emptyMap())

/** The premium plans, bought through Play Billing. */
class ProductPurchaseHelper(private val context: Context) {
    private val state = MutableStateFlow(ProductState())
    val productState: StateFlow<ProductState> = state
    /**
     * The single buffer slot lets tryEmit hand a result to a slow collector without suspending.
     * With no collector the result is lost, and with the slot full tryEmit drops it.
     */
    private val result = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val purchaseResult: Flow<Boolean> = result
    var selectedProduct = YEARLY

    suspend fun initBilling() {
        val products = BillingClient.queryProducts(PRODUCTS).associateBy { it.id }
        // productName is the name of the plan selected at load time, which is yearly unless
        // changed, or empty if billing lacks it.
        state.value = ProductState(products[selectedProduct]?.name ?: "", products)
    }

    fun performPurchase() {
        result.tryEmit(BillingClient.purchase(selectedProduct))
    }

    fun restore() {
        if (isSubscribed()) result.tryEmit(true) else context.showToast(context.getString(R.string.no_purchase))
    }

    companion object {
        const val MONTHLY = "monthly"
        const val YEARLY = "yearly"
        const val LIFETIME = "lifetime"
        val PRODUCTS = listOf(MONTHLY, YEARLY, LIFETIME)

        fun isSubscribed() = BillingClient.queryPurchases().isNotEmpty()
    }
}

class LaunchPurchaseHelperCoroutine(private val helper: ProductPurchaseHelper, private val completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = helper.initBilling()
}
