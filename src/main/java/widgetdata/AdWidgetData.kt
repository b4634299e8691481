package widgetdata

/** How a native ad placement looks: from remote config, or the loader's default. */
data class AdWidgetData(
    val enabled: Int? = null,
    val refreshRate: Long? = null,
    val ctaHeight: Float? = null,
    val ctaCornerRadius: Int? = null,
    val ctaTextSize: Float? = null,
    val headLineTxtSize: Float? = null,
    val bodyTxtSize: Float? = null,
    val mediaHeight: Float? = null,
    val iconHeight: Float? = null,
    val iconWidth: Float? = null,
    val layout: String? = null,
    val margins: String? = null,
    val bgColorCta: String? = null,
    val ctaTextColor: String? = null,
    val headLineTxtColor: String? = null,
    val bodyTxtColor: String? = null,
    val adAttrTextColor: String? = null,
    val adAttrBgColor: String? = null
)
