package app.iap.ui

/**
 * This is the sealed base for adapter rows; the adapter gives SkuItem a card and any other subtype
 * a separator.
 */
sealed class ProductItem
