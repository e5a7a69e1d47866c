/*
 * Collects resource ids used as keys for View.setTag(key, value), so page views can attach several
 * values to one view without overwriting its plain tag.
 */
package app.factory

import com.farmjournalradio.my.farm.radio.R

/** Keys of the tags the page views set on each other. */
object ViewTags {
    /** The container component of a page child (rebound with each page binding). */
    val CONTAINER_COMPONENT = R.id.tag_container_component
    /** A container's own binding context (its feed), merged into the page binding. */
    val BINDING_CONTEXT = R.id.tag_binding_context
    /** Set once a page child has been populated. */
    val POPULATED = R.id.tag_populated
    val GRID = R.id.tag_grid
    val FEED = R.id.tag_feed
    val GLOBAL_INDEX = R.id.tag_global_index
    val CONTENT_ITEM = R.id.tag_content_item
    val ROW = R.id.tag_row
    val COLUMN = R.id.tag_column
}
