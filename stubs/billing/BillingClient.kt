// Stand-in for Google Play Billing, which is not served here. It answers unpaid: it knows no
// product, owns no purchase and refuses to sell, until a test's own call adds a product, sets
// `sells` or puts a product in `owned`.
package billing

data class Product(val id: String, val name: String, val price: String, val fullPrice: String)

object BillingClient {
    val catalogue = LinkedHashMap<String, Product>()
    val owned = mutableSetOf<String>()
    var sells = false

    fun addProduct(product: Product) {
        catalogue[product.id] = product
    }

    suspend fun queryProducts(ids: List<String>): List<Product> = ids.mapNotNull { catalogue[it] }

    fun purchase(id: String): Boolean {
        if (!sells || id !in catalogue) return false
        owned += id
        return true
    }

    fun queryPurchases(): Set<String> = owned.toSet()
}
