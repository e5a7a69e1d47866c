/*
 * Provides a Liquid template filter named translate that looks up its input through one shared
 * I18Next instance. It fills placeholders from the template variables and picks plural forms from
 * an optional count. The companion configures that instance when it is first used, loads
 * translations from a raw JSON resource and lets callers switch the active language.
 */
package translate

import android.content.Context
import app.debug.RawResources
import app.extensions.ViewUtils
import com.i18next.android.I18Next
import com.i18next.android.Operation
import org.json.JSONObject
import liqp.TemplateContext
import liqp.filters.Filter

class TranslateFilter : Filter("translate") {
    override fun apply(value: Any?, context: TemplateContext, vararg params: Any?): Any {
        val string: String = super.asString(value, context)
        // Without a parameter the count defaults to 1; a first parameter of 3 passes a plural
        // count of 3.
        val count: Int = if (params.isNotEmpty()) super.asNumber(params[0]).toInt() else 1
        val i18next = getI18Next()
        val interpolation = Operation.Interpolation(context.getVariables())
        val plural = Operation.Plural(count)
        // DefaultValue(string) makes a missing key return the input string itself.
        return i18next.t(string, Operation.MultiPostProcessing(interpolation, plural, Operation.DefaultValue(string)))
    }

    companion object {
        private val i18next: I18Next = I18Next.getInstance()
        private var locale: String = "en-us"

        fun getI18Next(): I18Next {
            return i18next
        }

        fun loadTranslations(context: Context) {
            val json = JSONObject(ViewUtils.readRawResourceText(context, RawResources.translations))

            // Each top-level JSON key becomes a namespace under en-us, and its value is passed on
            // as a JSON string.
            json.keys().forEach { language ->
                addTranslations("en-us", language, json.get(language).toString())
            }
        }

        fun changeLocale(value: String) {
            // The language and the fallback are both set to the new value, so en-us stops being
            // the fallback.
            locale = value
            val options = getI18Next().getOptions()
            options.language = value
            options.fallbackLanguage = value
        }

        fun addTranslations(locale: String, namespace: String, translationsJson: String) {
            getI18Next().loader().lang(locale).namespace(namespace).from(translationsJson).load()
        }

        init {
            val options = i18next.getOptions()
            // With these delimiters a translation writes placeholders as __name__, which are
            // filled from the template variables in apply.
            options.interpolationPrefix = "__"
            options.interpolationSuffix = "__"
            options.defaultNamespace = "translations"
            options.debugMode = false
            options.language = "en-us"
            options.fallbackLanguage = "en-us"
        }
    }
}
