/*
 * Liquid filter that splits the key path once and walks it inside every entry of the input list.
 * Null entries, and entries whose lookup returns null, are dropped, so the result can be shorter
 * than the input and need not line up with it by index.
 */
package filters

import app.extensions.getValueByKeyPath
import liqp.TemplateContext
import liqp.filters.Filter

/**
 * `{{ items | propertySelectorList: 'title' }}`: the value at the dotted key path of each entry of
 * the input list, leaving out entries where it does not resolve.
 */
class PropertySelectorListFilter : Filter("propertySelectorList") {
    override fun apply(value: Any?, context: TemplateContext, vararg params: Any?): Any? {
        val keyPath = super.asString(super.get(0, *params), context).split(".")
        return super.asList(value, context).mapNotNull { it?.getValueByKeyPath(keyPath) }
    }
}
