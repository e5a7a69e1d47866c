/*
 * Feeds page JSON to PageResponseParser and checks the component models it builds. The page names
 * a page template for each platform, its container collection names a container template, and that
 * template's rules name an item template, so a single parse has to resolve all three levels by id.
 * The other tests change the root type or break single fields to show that the rest still parses.
 */
package parser

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionUnknown
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.UnimplementedComponent
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.complex.ContainerCollection
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.layout.GroupComponent
import tv.accedo.one.core.model.components.layout.StackComponent

@RunWith(RobolectricTestRunner::class)
class PageResponseParserTest {

    private val parser = PageResponseParser(RuntimeEnvironment.getApplication())

    /**
     * Templates are looked up by id: the page's mobile entry uses main, container c1 uses row, and
     * row's rule uses card. The second button and the MARQUEE child cover an unknown action and an
     * unknown type.
     */
    private val page = """
        {"templates": {
          "items": {"card": {"id": "card", "component": {"type": "text", "id": "title",
              "properties": {"text": "{{item.title}}", "maxLines": -2}}}},
          "containers": {"row": {"id": "row",
              "itemTemplateRules": [{"id": "r1", "condition": {"subject": "item.type", "type": "EQ", "value": "ITEM"},
                  "parameters": {"xs": 2}, "itemTemplate": {"id": "card"}}],
              "component": {"type": "GRID", "id": "grid", "properties": {"values": {"xs": 4}, "loadMore": true}}}},
          "pageTemplates": {"main": {"id": "main", "component": {"type": "GROUP", "id": "root",
              "properties": {"margins": {"x1": {"xs": 8}, "x4": {"md": 16}}},
              "children": [
                {"type": "BUTTON", "id": "more", "properties": {"text": "More",
                    "action": {"kind": "NAVIGATE_TO_PAGE", "parameters": {"pageAlias": "SEARCH"}}}},
                {"type": "BUTTON", "id": "odd", "properties": {"action": {"kind": "SOMETHING_NEW"}}},
                {"type": "CONTAINER_COLLECTION", "id": "cc1"},
                {"type": "MARQUEE", "id": "m"}]}}}},
         "page": {"id": "home",
          "templates": {"mobile": {"id": "main", "properties": {"title": "Home"}}},
          "containerCollections": [{"id": "cc1", "containers": [
              {"id": "c1", "templates": {"mobile": {"id": "row", "properties": {"refreshRate": 5}}},
               "data": {"name": "catalog%2Fcollection%2Fnews"}}]}]}}
    """.trimIndent()

    @Test
    fun pageWithTemplatesAndContainersIsParsedIntoTheModels() {
        val response = parser.parsePage(page)

        val pageComponent = response.pageComponent
        assertEquals("home", pageComponent.id)
        val template = pageComponent.pageTemplates.template.getValue("mobile")
        assertEquals("Home", template.getTitle())
        val root = template.component as GroupComponent
        // The margin keys x1 and x4 come out as left and bottom.
        assertEquals(8, root.margins.left[SizeEnum.xs])
        assertEquals(16, root.margins.bottom[SizeEnum.md])

        // The children keep their JSON order: the button, the button with an unknown action, the
        // collection, and the unknown type.
        val (button, unknownAction, collection, unknownType) = root.children
        assertEquals("More", (button as ButtonComponent).value)
        assertEquals("SEARCH", (button.action as OneActionNavigatePage).parameters.pageAlias)
        // An unknown action kind becomes OneActionUnknown instead of failing the parse.
        assertEquals(OneActionUnknown, (unknownAction as ButtonComponent).action)
        assertTrue(unknownType is UnimplementedComponent)

        // The collection placeholder in the page template resolves to the page's collection.
        val container = (collection as ContainerCollection).containers.single()
        // The feed name is percent-decoded, so each %2F turns into a slash.
        assertEquals("catalog/collection/news", container.data.feed)
        // refreshRate comes from the page's own container properties, since the row template sets
        // none.
        assertEquals(5, container.containerTemplate!!.properties["refreshRate"])
        val grid = container.containerTemplate!!.component as GridComponent
        // The grid's values map becomes weightSum as floats, so 4 becomes 4f.
        assertEquals(4f, grid.weightSum[SizeEnum.xs])
        assertTrue(grid.loadMore)

        val rule = grid.itemTemplates.single()
        assertEquals(Condition("item.type", Condition.Operator.EQ, "ITEM"), rule.condition)
        // The rule's parameters become its template weights, so 2 becomes 2f.
        assertEquals(2f, rule.templateWeights[SizeEnum.xs])
        val text = rule.itemTemplate.component as TextComponent
        // The item placeholder is kept as written, and a maxLines of -2 is read as 2.
        assertEquals("{{item.title}}", text.value)
        assertEquals(2, text.maxLines)
    }

    @Test
    fun aStackPageTemplateResolvesItsContainerCollection() {
        // Only the root's type changes, from GROUP to STACK, and the collection stays third among
        // its children.
        val stackPage = page.replace("""{"type": "GROUP", "id": "root""", """{"type": "STACK", "id": "root""")
        val root = parser.parsePage(stackPage).pageComponent.pageTemplates.template.getValue("mobile").component as StackComponent

        assertEquals("catalog/collection/news", (root.children[2] as ContainerCollection).containers.single().data.feed)
    }

    @Test
    fun malformedConditionOrSizeMapIsDroppedAndTheRestStillParses() {
        val json = """
            {"templates": {"pageTemplates": {"p": {"id": "p", "component": {"type": "TEXT", "id": "t",
                "properties": {"text": "Hi", "visibility": {"type": "NOT_AN_OPERATOR"},
                    "margins": {"x1": {"xs": "wide"}}}}}}},
             "page": {"id": "p1", "templates": {"mobile": {"id": "p"}}}}
        """.trimIndent()

        // An unknown visibility operator and a non-numeric margin are dropped: visibility is null
        // and the left margins are empty, while the text still parses.
        val text = parser.parsePage(json).pageComponent.pageTemplates.template.getValue("mobile").component as TextComponent

        assertEquals("Hi", text.value)
        assertNull(text.visibility)
        assertTrue(text.margins.left.isEmpty())
    }
}
