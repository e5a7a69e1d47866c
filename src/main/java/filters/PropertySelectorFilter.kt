/*
 * Liquid filter whose first argument is split on dots, so 'images.poster' becomes the path images,
 * then poster, which getValueByKeyPath walks inside the input. A null input returns null without
 * any lookup.
 */
package filters

import app.extensions.getValueByKeyPath
import liqp.TemplateContext
import liqp.filters.Filter

/**
 * `{{ item | propertySelector: 'images.poster' }}`: the value at the dotted key path inside the
 * input, or nil when the path does not resolve.
 */
class PropertySelectorFilter : Filter("propertySelector") {
    override fun apply(value: Any?, context: TemplateContext, vararg params: Any?): Any? {
        val keyPath = super.asString(super.get(0, *params), context)
        return value?.getValueByKeyPath(keyPath.split("."))
    }
}
