/*
 * Lists the named text styles that a component's textClass field can select.
 */
package tv.accedo.one.core.model.components

enum class TextClass {
    HEADLINE,
    TITLE_1,
    TITLE_2,
    TITLE_3,
    TITLE,
    BODY,
    CALLOUT,
    SUBTITLE,
    FOOTNOTE,
    CAPTION_1,
    CAPTION_2
}
