package enumentries

/**
 * Creates an [EnumEntries] list backed by the given [entries] array.
 */
public fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
