package K8

data class CategoryItem(val key: String, val name: String)
