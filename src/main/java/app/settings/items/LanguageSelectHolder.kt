package app.settings.items

import android.view.ViewGroup
import app.repository.ConfigRepository
import app.userdata.PreferencesDataStore
import tv.accedo.one.core.model.config.MoreItem

/**
 * Locale selection item.
 *
 * Builds language options for a preference widget.
 *
 * @param parent Parent RecyclerView.
 * @param configRepository Repository providing currently available locales from config.
 * @param preferencesDataStore Preferences store for persisting selection.
 */
class LanguageSelectHolder(
	parent: ViewGroup,
	configRepository: ConfigRepository,
	preferencesDataStore: PreferencesDataStore,
) : RadioGroupHolder(parent, preferencesDataStore) {

	/**
	 * Built once per holder on first use; later config locale changes are not reflected in this
	 * holder.
	 */
	val localeOptions by lazy {
		val locales = configRepository.getLocalesOrDefault().locales
		// Each option shows the locale's endonym and stores its code as the preference value.
		return@lazy locales.map {
			MoreItem.Option(
				title = it.endonym,
				value = it.code,
			)
		}
	}

	/**
	 * The item is ignored; every item bound here gets the same locale list.
	 */
	override fun getOptions(item: MoreItem): List<MoreItem.Option> {
		return localeOptions
	}
}
