/*
 * Decodes JSON samples with the app's shared parser configuration and checks the typed models that
 * result. The samples cover a config response, in which the typed config and the raw feature
 * config both survive, and a content item whose nested fields are read through properties. They
 * also cover actions picked by their kind and advertisements picked by their type. No Android
 * runtime is involved, so these run as plain JUnit tests.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.builtins.ListSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import parser.PageResponseParser
import tv.accedo.one.core.model.config.OneConfigResponse
import tv.accedo.one.core.model.config.analytics
import tv.accedo.one.core.model.content.Advertisement
import tv.accedo.one.core.model.content.AdvertisementGeneric
import tv.accedo.one.core.model.content.AdvertisementVastVmap
import tv.accedo.one.core.model.content.ContentItem

class ModelSerializationTest {

    /**
     * This is the same Json instance the page parser uses, so decoding here follows the parser's
     * settings. The unknownKey in the config sample must not make decoding fail.
     */
    private val json = PageResponseParser.json

    @Test
    fun configResponseKeepsTheTypedConfigAndTheRawFeatureConfig() {
        val text = """
            {"pages": {"HOME": "page-home"}, "unknownKey": 1,
             "menus": {"groups": []},
             "featureConfig": {"purchase": {"inApp": {}}, "analytics": {"eventBatch": {"endpoint": "http://127.0.0.1/events"}}},
             "runtime": {"legacy.json": {
                "features": {"iap": [{"enabled": true, "key": "google"}]},
                "integrations": {
                   "ga4": {"activeForFeatures": ["ANALYTICS"], "userIdExpression": "{{user.id}}"},
                   "cmp": {"activeForFeatures": ["CONSENT"]}}}}}
        """.trimIndent()

        val response = json.decodeFromString(OneConfigResponse.serializer(), text)

        assertEquals("page-home", response.config.pages["HOME"])
        assertEquals("http://127.0.0.1/events", response.config.featureConfig.analytics.eventBatch.endpoint)
        // The response also keeps featureConfig as a raw object, so a key like purchase is still
        // there next to the typed analytics value read from it.
        assertTrue("purchase" in response.featureConfig)
        // s3Config is read from the "legacy.json" entry under runtime.
        val s3Config = response.config.runtime.s3Config
        // single fails unless exactly one iap entry is enabled.
        assertEquals("google", s3Config.features.iap.single { it.enabled }.key)
        // Only integrations that list ANALYTICS in activeForFeatures appear in the analytics map,
        // so cmp, which is active for CONSENT, is left out.
        assertEquals(setOf("ga4"), s3Config.integrations.analytics.keys)
    }

    @Test
    fun contentItemKeepsEveryFieldAndReadsNestedOnes() {
        val item = json.decodeFromString(
            ContentItem.serializer(),
            """{"id": "e1", "type": "ITEM", "subtype": "TV_SHOW_EPISODE", "custom": {"a": ["x", true]},
               "episode": {"number": 3}, "images": {"poster": {"portrait": [{"url": "http://img/p.jpg"}]}},
               "links": {"parents": {"trailer": {"id": "show1"}}}}"""
        )

        assertEquals("e1", item.id)
        // episodeNumber, imagePoster and parentId are read from nested objects: episode.number,
        // the portrait poster's url, and the id under links.parents. parentType is empty because
        // the sample gives no type.
        assertEquals(3, item.episodeNumber)
        assertEquals("http://img/p.jpg", item.imagePoster)
        assertEquals("show1", item.parentId)
        assertEquals("", item.parentType)
        // Indexing the item by key returns the raw field as plain Kotlin values, here a list that
        // mixes a string and a boolean.
        assertEquals(mapOf("a" to listOf("x", true)), item["custom"])
    }

    @Test
    fun actionsAreChosenByKindAndAnUnknownKindBecomesUnknown() {
        val actions = json.decodeFromString(
            ListSerializer(OneAction.serializer()),
            """[{"kind": "NAVIGATE_TO_PAGE", "parameters": {"pageId": "p1",
                   "navigationContext": {"objectId": "i1", "objectType": "item"}}},
                {"kind": "NAVIGATE_TO_EXTERNAL_LINK", "parameters": {"link": "http://127.0.0.1/x"}},
                {"kind": "LOGIN"},
                {"kind": "TELEPORT", "parameters": {}}]"""
        )

        // The kind field picks the subclass, and parameters are optional, as LOGIN shows. An
        // unrecognised kind such as TELEPORT decodes to the OneActionUnknown object instead of
        // failing.
        val page = actions[0] as OneActionNavigatePage
        assertEquals("p1", page.parameters.pageId)
        assertEquals("i1", page.parameters.navigationContext?.objectId)
        assertEquals("http://127.0.0.1/x", (actions[1] as OneActionNavigateExternalLink).parameters.link)
        assertTrue(actions[2] is OneActionAuthenticate)
        assertEquals(OneActionUnknown, actions[3])
    }

    @Test
    fun advertisementsOfUnregisteredTypesAreReadAsVastOrVmap() {
        val ads = json.decodeFromString(
            ListSerializer(Advertisement.serializer()),
            """[{"type": "VAST_3", "url": "http://127.0.0.1/vast.xml"}, {"type": "GENERIC", "label": "g"}]"""
        )

        // VAST_3 decodes as AdvertisementVastVmap, with its type among VAST_TYPES, while GENERIC
        // gets its own class holding the label.
        val vast = ads[0] as AdvertisementVastVmap
        assertTrue(vast.type in Advertisement.VAST_TYPES)
        assertEquals("http://127.0.0.1/vast.xml", vast.url)
        assertEquals("g", (ads[1] as AdvertisementGeneric).label)
    }
}
