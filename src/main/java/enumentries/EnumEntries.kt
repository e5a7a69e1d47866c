package enumentries

/**
 * A list of entries in the enum [E].
 */
public interface EnumEntries<E> : List<E> where E : Enum<E>
