/*
 * A row that is not a SKU, so ProductAdapter renders it as a separator.
 */
package app.iap.ui

class HeaderItem: ProductItem()
