/*
 * A category's key paired with its display name, compared by value.
 */
package media

data class CategoryItem(val key: String, val name: String)
