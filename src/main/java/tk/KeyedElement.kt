/*
 * Marker interface that adds nothing to DictionaryElement except a distinct type.
 */
package tk

interface KeyedElement : DictionaryElement
