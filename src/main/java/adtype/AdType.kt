package adtype

enum class AdType { NATIVE, BANNER, INTERSTITIAL }
