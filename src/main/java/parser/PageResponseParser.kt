/*
 * Turns a JSON page description into a PageResponse tree of components, walking a Jackson tree and
 * using the shared kotlinx Json instance only for conditions and actions. parsePage(String)
 * resolves templates bottom-up: item templates by key first, then container templates whose
 * item-template rules point at those item templates, then the page's container collections built
 * from the container templates, then page templates whose components may refer to those
 * collections, and finally the page itself. parseComponent dispatches each node on its type to one
 * per-type method, passing item-template rules and container collections down to the layout and
 * data components that nest or repeat content. Missing fields fall back to values from the
 * Defaults instance, and a component without properties is logged and returned with only its id
 * and default visibility.
 */
package parser

import android.content.Context
import android.net.Uri

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus

import logging.Logger

import app.extensions.ViewUtils

import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionUnknown
import tv.accedo.one.core.model.components.AutoSlide
import tv.accedo.one.core.model.components.ComponentType
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Defaults
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.Gutter
import tv.accedo.one.core.model.components.ImageGradient
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.Size
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.UnimplementedComponent
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.DownloadButtonComponent
import tv.accedo.one.core.model.components.basic.IconComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.basic.ProgressBarComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.complex.ContainerCollection
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.PageComponent
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.components.complex.PageResponseTemplates
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.layout.GroupComponent
import tv.accedo.one.core.model.components.layout.StackComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ContainerTemplates
import tv.accedo.one.core.model.components.template.ItemTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.components.template.PageTemplate
import tv.accedo.one.core.model.components.template.PageTemplates
import tv.accedo.one.core.model.content.Advertisement

/**
 * Implements AppPreferences through the json property and parsePage(String). The Context is used
 * only to ask ViewUtils for the device type when a container picks its per-breakpoint template.
 * The parse methods read from the mapper, defaults and keys fields and keep no other state between
 * calls.
 */
class PageResponseParser(val context: Context) : AppPreferences {
	/**
	 * Points at the companion's single Json instance, so parseCondition and parseAction decode
	 * with the same settings and serializer module as callers that use the companion's json.
	 */
	override val json: Json = jsonInstance

	companion object {
		/**
		 * ignoreUnknownKeys lets condition and action JSON carry fields the model classes lack,
		 * and isLenient accepts relaxed JSON such as unquoted strings. The combined module
		 * registers the polymorphic serializers from Advertisement and OneAction, so both families
		 * can be decoded with this one instance.
		 */
		val jsonInstance: Json = Json {
			ignoreUnknownKeys = true
			isLenient = true
			serializersModule = Advertisement.serializersModule + OneAction.serializersModule
		}

		/**
		 * The app's shared Json instance, for callers without a parser at hand.
		 */
		val json: Json get() = jsonInstance
	}

	/**
	 * Used only to read the raw input into a JsonNode tree; all per-component reading then walks
	 * that tree.
	 */
	private val mapper = ObjectMapper()
	/**
	 * Source of every fallback value used when a key is missing, such as the transparent hex
	 * color, the default weight and the default visibility.
	 */
	private val defaults = Defaults()
	/**
	 * Supplies the JSON key names, so lookups go through keys rather than string literals, apart
	 * from the breakpoint names mobile, tablet and tv.
	 */
	private val keys = JsonKeys()

	/**
	 * Reads the gradients array from an image's properties into ImageGradient values in array
	 * order; a missing node or missing array gives an empty list. An entry without direction,
	 * color or size gets the default gradient direction, the transparent hex color and 0f, so an
	 * empty object {} still yields one gradient.
	 */
	private fun parseImageGradients(imagePropertiesNode: JsonNode?): List<ImageGradient> {

		val gradients = mutableListOf<ImageGradient>()

		imagePropertiesNode?.get(keys.gradients())?.forEach {

			val dir = it.get(keys.direction())?.asText() ?: defaults.gradientDirection.toString()
			val direction = ParseHelpers.parseEnum(dir, GradientDirection::class.java)

			val cl = it.get(keys.color())?.asText() ?: defaults.transparentHex
			// floatValue is Jackson's numeric read: a number such as 0.4 gives 0.4f, while a
			// non-numeric node gives 0f.
			val size = it.get(keys.size())?.floatValue() ?: 0f

			gradients += ImageGradient(direction, cl, size)

		}

		return gradients

	}

	/**
	 * Builds one item template. The inner component is parsed with no item-template rules and no
	 * container collections, so a CONTAINER_COLLECTION inside an item template resolves to the
	 * empty fallback collection from findContainerCollection. A missing component is logged under
	 * the item template key and replaced by an UnimplementedComponent.
	 */
	private fun parseItemTemplate(itemTemplateNode: JsonNode): ItemTemplate {

		val id = itemTemplateNode.get(keys.id())?.asText() ?: defaults.emptyStringValue
		val component = if (itemTemplateNode.hasNonNull(keys.component())) {

			val node = itemTemplateNode.get(keys.component())
			parseComponent(node, emptyList(), emptyList())

		} else {

			ParseHelpers.logComponentError(keys.itemTemplate(), ComponentType.UNKNOWN, id)
			UnimplementedComponent(defaults.emptyStringValue)

		}
		val attr = ParseHelpers.parseSizeMap(itemTemplateNode, keys.attributes(), String.serializer())

		return ItemTemplate(id, component, attr)

	}

	/**
	 * Builds a rule that links a condition, content properties and parameters to one of the item
	 * templates already parsed. A null node is accepted and yields an empty id, a null condition,
	 * empty properties, defaults.itemTemplate and default visibility.
	 */
	private fun parseItemTemplateRule(itemTemplateRuleNode: JsonNode?, itemTemplates: Map<String, ItemTemplate>): ItemTemplateRule {

		val id = itemTemplateRuleNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue

		val condition = if (itemTemplateRuleNode != null && itemTemplateRuleNode.hasNonNull(keys.condition())) {

			val node = itemTemplateRuleNode.get(keys.condition())
			parseCondition(node)

		} else {

			null

		}

		// parseContentItem turns the whole properties object into the rule's property map; the
		// same properties node is read again below for visibility.
		val properties = itemTemplateRuleNode?.get(keys.properties())?.let { ParseHelpers.parseContentItem(it) } ?: emptyMap()
		val params = ParseHelpers.parseSizeMap(itemTemplateRuleNode, keys.parameters(), Float.serializer())
		// The reference is resolved by its nested id against the item-template map built earlier
		// in parsePage. The trailing elvis covers both a missing itemTemplate node and an id
		// absent from the map: {"itemTemplate":{"id":"poster"}} with no poster key falls back to
		// defaults.itemTemplate.
		val itemTemplate = itemTemplateRuleNode?.get(keys.itemTemplate())?.let {
			itemTemplates[it.get(keys.id())?.asText() ?: defaults.emptyStringValue]
		} ?: defaults.itemTemplate
		val visibility = parseVisibility(itemTemplateRuleNode?.get(keys.properties()))

		return ItemTemplateRule(id, params, condition, properties, itemTemplate, visibility)

	}

	/**
	 * Parses the rules array in order, skips JSON null entries and returns a read-only copy; a
	 * missing node gives an empty list.
	 */
	private fun parseItemTemplateRules(itemTemplateRulesNode: JsonNode?, itemTemplates: Map<String, ItemTemplate>): List<ItemTemplateRule> {

		val itemTemplateRules = mutableListOf<ItemTemplateRule>()

		itemTemplateRulesNode?.forEach { rule ->

			if (!rule.isNull) {

				itemTemplateRules += parseItemTemplateRule(rule, itemTemplates)

			}

		}

		return itemTemplateRules.toList()

	}

	/**
	 * Keys each template by its field name in the items object, not by the template's own id
	 * field, and item-template rules look up these keys. For example, {"poster": {"id":"x"}} is
	 * stored under poster.
	 */
	private fun parseItemTemplates(itemsNode: JsonNode?): Map<String, ItemTemplate> {

		val templates = mutableMapOf<String, ItemTemplate>()

		itemsNode?.fields()?.forEach { entry ->

			templates[entry.key] = parseItemTemplate(entry.value)

		}

		return templates

	}

	/**
	 * When properties are missing, this returns early and never parses the nested component, so
	 * the inner component is kept only when properties exist. Otherwise the nested component
	 * receives the same rules and container collections this multi-view was given.
	 */
	private fun parseMultiView(multiViewComponentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule>, containerCollections: List<ContainerCollection>): MultiViewComponent {

		val id = multiViewComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!multiViewComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.MULTI_VIEW, id)
			return MultiViewComponent(id, visibility = defaults.visibility)

		}

		val properties = multiViewComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val padding = ParseHelpers.parsePaddingMargins(properties)

		// The weight node's JSON text is parsed as a float, so a numeric 2 gives 2.0f; an absent
		// weight uses defaults.weight.
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		val name = properties.get(keys.name())?.asText() ?: defaults.emptyStringValue
		val label = properties.get(keys.label())?.asText() ?: defaults.emptyStringValue

		val component = if (multiViewComponentNode.hasNonNull(keys.component())) {

			val componentNode = multiViewComponentNode.get(keys.component())
			parseComponent(componentNode, itemTemplateRules, containerCollections)

		} else {

			ParseHelpers.logComponentError(keys.component(), ComponentType.MULTI_VIEW, id)
			UnimplementedComponent("")

		}

		val visibility = parseVisibility(properties)

		return MultiViewComponent(id, sizes, margins, weight, padding, itemTemplateRules, component, name, label, visibility)

	}

	/**
	 * The page's per-breakpoint page templates are resolved against the map parsed from the
	 * templates section. The page gets its own mutable copy of the container collections list, so
	 * changes to the page's list leave the caller's list as it was.
	 */
	private fun parsePage(pageNode: JsonNode?, containerCollections: List<ContainerCollection>, pageTemplates: Map<String, PageTemplate>): PageComponent {

		return PageComponent(
			id = pageNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue,
			pageTemplates = parsePageTemplatesByBreakpoint(pageNode?.get(keys.templates()), pageTemplates),
			containerCollections = containerCollections.toMutableList()
		)

	}

	/**
	 * The component is parsed with no item-template rules but with the page's container
	 * collections, which is how a CONTAINER_COLLECTION placed in a page template finds its
	 * collection. A null node or a missing component gives an UnimplementedComponent, and
	 * scrollDirection falls back to defaults.scrollDirection.
	 */
	private fun parsePageTemplate(pageTemplateNode: JsonNode?, containerCollections: List<ContainerCollection>): PageTemplate {

		val id = pageTemplateNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue

		val component = if (pageTemplateNode != null && pageTemplateNode.hasNonNull(keys.component())) {

			val componentNode = pageTemplateNode.get(keys.component())
			parseComponent(componentNode, emptyList(), containerCollections)

		} else {

			UnimplementedComponent(defaults.emptyStringValue)

		}

		val scrollDirection = ParseHelpers.parseEnum(
			pageTemplateNode?.get(keys.scrollDirection())?.asText() ?: defaults.scrollDirection.toString(), PageTemplate.ScrollDirection::class.java
		)

		return PageTemplate(id, component, scrollDirection)

	}

	/**
	 * As in parseItemTemplates, templates are keyed by field name; page-level breakpoint entries
	 * later look them up by those names.
	 */
	private fun parsePageTemplates(pageTemplatesNode: JsonNode?, containerCollections: List<ContainerCollection>): Map<String, PageTemplate> {

		val templates = mutableMapOf<String, PageTemplate>()
		pageTemplatesNode?.fields()?.forEach { entry -> templates[entry.key] = parsePageTemplate(entry.value, containerCollections) }
		return templates

	}

	/**
	 * Reads properties.state.value as a boolean, and gives false when state or value is missing.
	 * Jackson's asBoolean also reads text: the string "true" gives true and "yes" gives false.
	 */
	private fun readBooleanProperty(propertyNode: JsonNode): Boolean {

		return propertyNode.get(keys.state())?.let {
			it.get(keys.value())?.asBoolean() ?: false
		} ?: false

	}

	/**
	 * Unlike most components, a progress bar reads no relative sizes or weight, only text, size,
	 * margins and visibility.
	 */
	private fun parseProgressBar(progressBarComponentNode: JsonNode): ProgressBarComponent {

		val id = progressBarComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!progressBarComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.PROGRESS_BAR, id)
			return ProgressBarComponent(id, visibility = defaults.visibility)

		}

		val properties = progressBarComponentNode.get(keys.properties())
		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue

		// The size falls back to the literal MEDIUM rather than to a Defaults value before it is
		// mapped onto ProgressBarComponent.Size.
		val sizeText = properties.get(keys.progressBarSize())?.asText() ?: "MEDIUM"
		val size = ParseHelpers.parseEnum(sizeText, ProgressBarComponent.Size::class.java)

		val margins = ParseHelpers.parseMargins(properties)
		val visibility = parseVisibility(properties)

		return ProgressBarComponent(id, text, size, margins, visibility)

	}

	/**
	 * A slider receives the item-template rules but no container collections and no nested
	 * component node.
	 */
	private fun parseSlider(sliderComponentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule>): SliderComponent {

		val id = sliderComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!sliderComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.SLIDER, id)
			return SliderComponent(id, visibility = defaults.visibility)

		}

		val properties = sliderComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		// The padding source depends on whether a padding key exists: if it does,
		// parseSpacingMargins reads the properties; if not, parsePaddingMargins does.
		val padding = properties.has(keys.padding()).let {
			when (it) {

				true -> ParseHelpers.parseSpacingMargins(properties)

				false -> ParseHelpers.parsePaddingMargins(properties)

			}
		}
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		// The values size map holds Float entries and becomes the slider's emptyValues argument;
		// the breakpoints map below holds Int entries.
		val emptyValues = ParseHelpers.parseSizeMap(properties, keys.values(), Float.serializer())
		val gutter = properties.get(keys.gutter())?.asText() ?: defaults.gutter.toString()
		val gutterValue = ParseHelpers.parseEnum(gutter, Gutter::class.java)
		val breakpoints = ParseHelpers.parseSizeMap(properties, keys.breakpoints(), Int.serializer())
		// circular, loop and indicators are independent top-level flags, and each is false when
		// absent.
		val circular = properties.get(keys.circular())?.asBoolean() ?: false
		val autoSlide = properties.get(keys.autoSlide())?.let {

			// When autoSlide is present, it is expected to hold an interval, which is read as a
			// long. When autoSlide is absent or holds no interval, autoSlide stays null.
			it[keys.interval()]?.let { interval -> AutoSlide(interval.asLong()) }

		}
		val loop = properties.get(keys.loop())?.asBoolean() ?: false
		val indicators = properties.get(keys.indicators())?.asBoolean() ?: false
		// Unlike the flags above, this value is nested under state.value inside properties, which
		// readBooleanProperty unwraps.
		val erc = readBooleanProperty(properties)

		val visibility = parseVisibility(properties)

		return SliderComponent(id, sizes, margins, weight, itemTemplateRules, padding, emptyValues, gutterValue, circular, autoSlide, loop, indicators, breakpoints, erc, visibility)

	}

	/**
	 * Children are parsed before the properties check, so a stack without properties still keeps
	 * its children, with default visibility and corner-radius setting.
	 */
	private fun parseStack(stackComponentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule>, containerCollections: List<ContainerCollection>): StackComponent {

		val id = stackComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue
		val children = parseChildren(stackComponentNode, itemTemplateRules, containerCollections)

		if (!stackComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.STACK, id)
			return StackComponent(id, children = children, visibility = defaults.visibility, applyCornerRadius = defaults.applyCornerRadius)

		}

		val properties = stackComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		// parseAction returns null when the properties have no action key.
		val action = parseAction(properties)
		val attributes = ParseHelpers.parseSizeMap(properties, keys.attributes(), String.serializer())
		// styles and events are both Int size maps and attributes is a String one; all three are
		// passed to the component as parsed.
		val styles = ParseHelpers.parseSizeMap(properties, keys.styles(), Int.serializer())
		val events = ParseHelpers.parseSizeMap(properties, keys.events(), Int.serializer())
		val backgroundColor = properties.get(keys.backgroundColor())?.asText() ?: defaults.transparentHex
		val bgColor = OneColor(backgroundColor)
		val applyCorner = properties.get(keys.applyCornerRadius())?.asBoolean() ?: defaults.applyCornerRadius

		val visibility = parseVisibility(properties)

		return StackComponent(id, sizes, margins, weight, children, action, attributes, styles, events, visibility, bgColor, applyCorner)

	}

	private fun parseText(textComponentNode: JsonNode): TextComponent {

		val id = textComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!textComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.TEXT, id)
			return TextComponent(id, visibility = defaults.visibility)

		}

		val properties = textComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue

		val textClassText = properties.get(keys.textClass())?.asText() ?: defaults.textClass.toString()
		val tc = ParseHelpers.parseEnum(textClassText, TextClass::class.java)

		val colorText = properties.get(keys.color())?.asText() ?: defaults.transparentHex
		val col = OneColor(colorText)

		// Math.abs makes maxLines non-negative, so -3 becomes 3. A missing key gives
		// Int.MAX_VALUE, and so does any exception while reading. Jackson's asInt turns
		// non-numeric text such as "two" into 0.
		val maxLines = try {

			(properties.get(keys.maxLines())?.let { Math.abs(it.asInt()) }) ?: Int.MAX_VALUE

		} catch (e: Exception) {

			Int.MAX_VALUE

		}

		val positionText = properties.get(keys.position())?.asText() ?: defaults.relativePosition.toString()
		val position = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)

		val visibility = parseVisibility(properties)

		return TextComponent(id, sizes, margins, weight, text, tc, col, maxLines, position, visibility)

	}

	/**
	 * Reads the whole input as a tree, then parses in dependency order. Item templates come first
	 * because container-template rules look them up by key, and container templates next because
	 * each container copies one by id. Collections come before page templates because
	 * page-template components resolve CONTAINER_COLLECTION references against them, and the page
	 * comes last because it looks up page templates by id. The root must hold a templates object
	 * because its members are read directly, while page and its containerCollections may be
	 * absent.
	 */
	override fun parsePage(input: String): PageResponse {

		val root = mapper.readTree(input)
		val templates = root.get(keys.templates())
		val itemTemplates = parseItemTemplates(templates.get(keys.items()))
		val containerTemplates = parseContainerTemplateMap(templates.get(keys.containers()), itemTemplates)
		val containerCollections = parseContainerCollections(root.get(keys.page())?.get(keys.containerCollections()), containerTemplates)
		val pageTemplates = parsePageTemplates(templates.get(keys.pageTemplates()), containerCollections)
		val pageComponent = parsePage(root.get(keys.page()), containerCollections, pageTemplates)

		// The returned template maps are keyed by field name, while the page component already
		// holds per-breakpoint copies of its page templates.
		val pageResponseTemplates = PageResponseTemplates(
			pageTemplates = pageTemplates,
			containerTemplates = containerTemplates,
			itemTemplates = itemTemplates
		)

		return PageResponse(
			pageComponent = pageComponent,
			templates = pageResponseTemplates
		)

	}

	// Children

	private fun parseChildren(childrenNode: JsonNode?, itemTemplateRules: List<ItemTemplateRule>, containerCollections: List<ContainerCollection> = emptyList()): List<OneComponent> {

		// Takes the parent component node itself and reads its children array. Each child goes
		// through parseComponent in array order with the parent's rules and collections, and a
		// missing array gives an empty list.
		val components = mutableListOf<OneComponent>()
		childrenNode?.get(keys.children())?.forEach { child -> components += parseComponent(child, itemTemplateRules, containerCollections) }
		return components

	}

	// Condition

	fun parseCondition(conditionNode: JsonNode): Condition? {

		// Decodes the condition by turning the Jackson node back into JSON text and passing it to
		// the shared Json instance. Any decoding exception is logged without its message and
		// turned into null, which parseVisibility then replaces with defaults.visibility.
		return try {

			json.decodeFromString(Condition.serializer(), conditionNode.toString())

		} catch (e: Exception) {

			Logger.warn("Condition parsing failed")
			null

		}

	}

	// Container

	private fun findContainerCollection(componentNode: JsonNode, containerCollections: List<ContainerCollection>): ContainerCollection {

		// Matches the component's id against each collection's componentId and takes the first
		// match. Collections built by parseContainerCollection use their own id as componentId, so
		// a component with id "rails" picks the collection whose id is "rails". With no match, an
		// empty collection with default visibility is returned instead of null.
		val componentId = componentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue
		return containerCollections.firstOrNull { it.componentId == componentId }
			?: ContainerCollection(defaults.emptyStringValue, defaults.emptyStringValue, mutableListOf(), defaults.visibility)

	}

	private fun parseContainerData(containerNode: JsonNode): ContainerComponent.Data {

		// Uri.decode percent-decodes the name, so "Top%20Picks" becomes "Top Picks"; without a
		// name the data holds the empty default.
		return ContainerComponent.Data(containerNode.get(keys.name())?.asText()?.let { Uri.decode(it) } ?: defaults.emptyStringValue)

	}

	private fun parseContainerTemplates(containerTemplatesNode: JsonNode?, containerTemplates: Map<String, ContainerTemplate>): ContainerTemplates {

		// The map holds only the breakpoints present among mobile, tablet and tv. For each one,
		// the id inside that breakpoint's entry selects a container template from the key-indexed
		// map, and that template is copied with the form-factor properties read by ParseHelpers;
		// an unknown id stores an empty ContainerTemplate instead. For example,
		// {"tv":{"id":"rail"}} yields one tv entry and no mobile or tablet entry.
		val byBreakpoint = mutableMapOf<String, ContainerTemplate>()

		if (containerTemplatesNode != null && containerTemplatesNode.hasNonNull("mobile")) {

			val id = (containerTemplatesNode["mobile"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(containerTemplatesNode, "mobile")
			val containerTemplate = containerTemplates[id]

			byBreakpoint["mobile"] = containerTemplate?.copy(properties = properties) ?: ContainerTemplate()

		}

		if (containerTemplatesNode != null && containerTemplatesNode.hasNonNull("tablet")) {

			val id = (containerTemplatesNode["tablet"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(containerTemplatesNode, "tablet")
			val containerTemplate = containerTemplates[id]

			byBreakpoint["tablet"] = containerTemplate?.copy(properties = properties) ?: ContainerTemplate()

		}

		if (containerTemplatesNode != null && containerTemplatesNode.hasNonNull("tv")) {

			val id = (containerTemplatesNode["tv"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(containerTemplatesNode, "tv")
			val containerTemplate = containerTemplates[id]

			byBreakpoint["tv"] = containerTemplate?.copy(properties = properties) ?: ContainerTemplate()

		}

		return ContainerTemplates(byBreakpoint)

	}

	private fun parsePageTemplatesByBreakpoint(pageTemplatesNode: JsonNode?, pageTemplates: Map<String, PageTemplate>): PageTemplates {

		// Follows the same per-breakpoint pattern as parseContainerTemplates, but over page
		// templates; an unknown id stores an empty PageTemplate.
		val byBreakpoint = mutableMapOf<String, PageTemplate>()

		if (pageTemplatesNode != null && pageTemplatesNode.hasNonNull("mobile")) {

			val id = (pageTemplatesNode["mobile"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(pageTemplatesNode, "mobile")
			val pageTemplate = pageTemplates[id]

			byBreakpoint["mobile"] = pageTemplate?.copy(properties = properties) ?: PageTemplate()

		}

		if (pageTemplatesNode != null && pageTemplatesNode.hasNonNull("tablet")) {

			val id = (pageTemplatesNode["tablet"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(pageTemplatesNode, "tablet")
			val pageTemplate = pageTemplates[id]

			byBreakpoint["tablet"] = pageTemplate?.copy(properties = properties) ?: PageTemplate()

		}

		if (pageTemplatesNode != null && pageTemplatesNode.hasNonNull("tv")) {

			val id = (pageTemplatesNode["tv"]?.get(keys.id())?.asText() ?: defaults.emptyStringValue)
			val properties = ParseHelpers.parseFormFactorContent(pageTemplatesNode, "tv")
			val pageTemplate = pageTemplates[id]

			byBreakpoint["tv"] = pageTemplate?.copy(properties = properties) ?: PageTemplate()

		}

		return PageTemplates(byBreakpoint)

	}

	/**
	 * An absent visibility and a visibility that fails to decode both give defaults.visibility,
	 * because parseCondition's null falls through the elvis; a null properties node gives the same
	 * default.
	 */
	private fun parseVisibility(properties: JsonNode?): Condition? {
		return properties?.get(keys.visibility())?.let { parseCondition(it) } ?: defaults.visibility
	}

	/**
	 * Decodes the action node through the shared Json and the OneAction serializer. A result of
	 * OneActionUnknown is logged with the raw text but still returned, while an exception from
	 * decoding is not caught here and propagates to the component's caller.
	 */
	private fun parseAction(properties: JsonNode): OneAction? {

		return properties.get(keys.action())?.let {

			val text = it.toString()
			val action = json.decodeFromString(OneAction.serializer(), text)

			if (action is OneActionUnknown) {

				Logger.warn("Unable to parse action from: $text")

			}

			action

		}

	}

	/**
	 * A button's own alignment defaults to CENTER, while an icon's position falls back to
	 * defaults.relativePosition. Without an icon object, defaults.buttonIcon is used.
	 */
	private fun parseButton(buttonComponentNode: JsonNode): ButtonComponent {

		val id = buttonComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!buttonComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.BUTTON, id)
			return ButtonComponent(id, visibility = defaults.visibility)

		}

		val properties = buttonComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val padding = ParseHelpers.parsePaddingMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue

		val textClassText = properties.get(keys.textClass())?.asText() ?: defaults.textClass.toString()
		val tc = ParseHelpers.parseEnum(textClassText, TextClass::class.java)

		val action = parseAction(properties)

		val positionText = properties.get(keys.position())?.asText() ?: RelativePosition.CENTER.toString()
		val position = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)

		val designText = properties.get(keys.design())?.asText() ?: defaults.design.toString()
		val d = ParseHelpers.parseEnum(designText, ButtonComponent.Design::class.java)

		val icon = if (properties.hasNonNull(keys.icon())) {

			val i = properties.get(keys.icon())
			val text = i.get(keys.text())?.asText() ?: defaults.emptyStringValue
			val positionText = i.get(keys.iconPosition())?.asText() ?: defaults.relativePosition.toString()
			val position = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)
			ButtonComponent.ButtonIcon(text, position)

		} else {

			defaults.buttonIcon

		}

		val visibility = parseVisibility(properties)

		return ButtonComponent(id, sizes, margins, weight, padding, text, tc, position, d, icon, action, visibility)

	}

	/**
	 * Dispatches on the type key: a missing type is treated as UNKNOWN, and any type without a
	 * branch gives an UnimplementedComponent with an empty id. Only stack, group and multi-view
	 * forward both rules and collections; grid and slider take rules only, and leaf components
	 * take neither. A CONTAINER_COLLECTION is not parsed here but looked up among the collections
	 * already built.
	 */
	private fun parseComponent(componentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule> = emptyList(), containerCollections: List<ContainerCollection> = emptyList()): OneComponent {

		val typeName = componentNode.get(keys.type())?.asText()
		val type = ParseHelpers.parseEnum(typeName ?: ComponentType.UNKNOWN.toString(), ComponentType::class.java)

		return when (type) {
			ComponentType.TEXT -> parseText(componentNode)
			ComponentType.BUTTON -> parseButton(componentNode)
			ComponentType.DOWNLOAD_BUTTON -> parseDownloadButton(componentNode)
			ComponentType.ICON -> parseIcon(componentNode)
			ComponentType.PROGRESS_BAR -> parseProgressBar(componentNode)
			ComponentType.IMAGE -> parseImage(componentNode)
			ComponentType.STACK -> parseStack(componentNode, itemTemplateRules, containerCollections)
			ComponentType.GROUP -> parseGroup(componentNode, itemTemplateRules, containerCollections)
			ComponentType.MULTI_VIEW -> parseMultiView(componentNode, itemTemplateRules, containerCollections)
			ComponentType.GRID -> parseGrid(componentNode, itemTemplateRules)
			ComponentType.SLIDER -> parseSlider(componentNode, itemTemplateRules)
			ComponentType.CONTAINER_COLLECTION -> findContainerCollection(componentNode, containerCollections)
			else -> UnimplementedComponent("")
		}

	}

	/**
	 * The collection's id and componentId both come from the node's id, which is what
	 * findContainerCollection matches on. Its containers are parsed against the key-indexed
	 * container templates, and its visibility is read from the node's properties.
	 */
	private fun parseContainerCollection(containerCollectionNode: JsonNode?, containerTemplates: Map<String, ContainerTemplate>): ContainerCollection {

		return ContainerCollection(
			id = containerCollectionNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue,
			componentId = containerCollectionNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue,
			containers = parseContainers(containerCollectionNode?.get(keys.containers()), containerTemplates).toMutableList(),
			visibility = parseVisibility(containerCollectionNode?.get(keys.properties()))
		)

	}

	/**
	 * Iterates the collections array in order; a missing node gives an empty list.
	 */
	private fun parseContainerCollections(containerCollectionsNode: JsonNode?, containerTemplates: Map<String, ContainerTemplate>): List<ContainerCollection> {

		val collections = mutableListOf<ContainerCollection>()
		containerCollectionsNode?.forEach { cc -> collections += parseContainerCollection(cc, containerTemplates) }
		return collections

	}

	/**
	 * Templates and layouts are each resolved per breakpoint, and the entry for this device is
	 * kept, indexed by the value ViewUtils.deviceType returns for the context. A breakpoint
	 * missing from the node gives null. Visibility is read from the container node itself, not
	 * from a properties child.
	 */
	private fun parseContainer(containersNode: JsonNode?, containerTemplates: Map<String, ContainerTemplate>): ContainerComponent {

		val id = containersNode?.get(keys.id())?.asText() ?: defaults.emptyStringValue
		val templates = parseContainerTemplates(containersNode?.get(keys.templates()), containerTemplates)
		val layouts = parseContainerTemplates(containersNode?.get(keys.layouts()), containerTemplates)
		val type = ViewUtils.deviceType(context)
		val data = if (containersNode != null && containersNode.hasNonNull(keys.data())) {

			val data = containersNode.get(keys.data())
			parseContainerData(data)

		} else {

			ContainerComponent.Data()

		}

		return ContainerComponent(id, templates.template[type], layouts.template[type], parseVisibility(containersNode), data)

	}

	/**
	 * The item-template rules are parsed first so the component can be given them. No container
	 * collections are passed, so a nested CONTAINER_COLLECTION resolves to the empty fallback.
	 */
	private fun parseContainerTemplate(containerTemplateNode: JsonNode, itemTemplates: Map<String, ItemTemplate>): ContainerTemplate {

		val id = containerTemplateNode.get(keys.id())?.asText() ?: defaults.emptyStringValue
		val rules = parseItemTemplateRules(containerTemplateNode.get(keys.itemTemplateRules()), itemTemplates)
		val component = run {

			if (containerTemplateNode.hasNonNull(keys.component())) {
				val node = containerTemplateNode.get(keys.component())
				parseComponent(node, rules)
			} else {
				UnimplementedComponent(defaults.emptyStringValue)
			}

		}

		return ContainerTemplate(id = id, component = component, itemTemplateRules = rules)

	}

	/**
	 * Container templates are keyed by field name, and containers later refer to them by the id
	 * inside each breakpoint entry.
	 */
	private fun parseContainerTemplateMap(containersNode: JsonNode?, itemTemplates: Map<String, ItemTemplate>): Map<String, ContainerTemplate> {

		val templates = mutableMapOf<String, ContainerTemplate>()
		containersNode?.fields()?.forEach { entry ->
			templates[entry.key] = parseContainerTemplate(entry.value, itemTemplates)
		}

		return templates

	}

	/**
	 * Parses the containers array in order; a missing node gives an empty list.
	 */
	private fun parseContainers(containersNode: JsonNode?, containerTemplates: Map<String, ContainerTemplate>): List<ContainerComponent> {

		val containers = mutableListOf<ContainerComponent>()
		containersNode?.forEach { container -> containers += parseContainer(container, containerTemplates) }
		return containers

	}

	/**
	 * Parses a download button the same way as parseButton, and adds a style enum that falls back
	 * to defaults.style.
	 */
	private fun parseDownloadButton(buttonComponentNode: JsonNode): DownloadButtonComponent {

		val id = buttonComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!buttonComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.DOWNLOAD_BUTTON, id)
			return DownloadButtonComponent(id, visibility = defaults.visibility)

		}

		val properties = buttonComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue

		val textClassText = properties.get(keys.textClass())?.asText() ?: defaults.textClass.toString()
		val tc = ParseHelpers.parseEnum(textClassText, TextClass::class.java)

		val action = parseAction(properties)

		val positionText = properties.get(keys.position())?.asText() ?: RelativePosition.CENTER.toString()
		val position = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)

		val designText = (properties.get(keys.design())?.asText() ?: defaults.design.toString())
		val d = ParseHelpers.parseEnum(designText, ButtonComponent.Design::class.java)

		val styleText = (properties.get(keys.style())?.asText() ?: defaults.style.toString())
		val s = ParseHelpers.parseEnum(styleText, DownloadButtonComponent.Style::class.java)

		val icon = if (properties.hasNonNull(keys.icon())) {

			val i = properties.get(keys.icon())
			val text = i.get(keys.text())?.asText() ?: defaults.emptyStringValue
			val positionText = i.get(keys.iconPosition())?.asText() ?: defaults.relativePosition.toString()
			val position = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)
			ButtonComponent.ButtonIcon(text, position)

		} else {

			defaults.buttonIcon

		}

		val visibility = parseVisibility(properties)

		// Padding keeps its default value
		return DownloadButtonComponent(id, sizes, margins, weight, value = text, textClass = tc, alignment = position, design = d, style = s, icon = icon, action = action, visibility = visibility)

	}

	/**
	 * A grid gets the item-template rules but no container collections and no child components;
	 * loadMore falls back to defaults.loadMore.
	 */
	private fun parseGrid(gridComponentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule>): GridComponent {

		val id = gridComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!gridComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.GRID, id)
			return GridComponent(id, visibility = defaults.visibility)

		}

		val properties = gridComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight

		val emptyValues = ParseHelpers.parseSizeMap(properties, keys.values(), Float.serializer())

		val gutterText = properties.get(keys.gutter())?.asText() ?: defaults.gutter.toString()
		val gutter = ParseHelpers.parseEnum(gutterText, Gutter::class.java)

		val breakpoints = ParseHelpers.parseSizeMap(properties, keys.breakpoints(), Int.serializer())
		val loadMore = properties.get(keys.loadMore())?.asBoolean() ?: defaults.loadMore

		val visibility = parseVisibility(properties)

		return GridComponent(id, sizes, margins, weight, itemTemplateRules, emptyValues, gutter, breakpoints, loadMore, visibility)

	}

	/**
	 * As in parseStack, children are parsed before the properties check, so they survive missing
	 * properties.
	 */
	private fun parseGroup(groupComponentNode: JsonNode, itemTemplateRules: List<ItemTemplateRule>, containerCollections: List<ContainerCollection>): GroupComponent {

		val id = groupComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue
		val children = parseChildren(groupComponentNode, itemTemplateRules, containerCollections)

		if (!groupComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.GROUP, id)
			return GroupComponent(id, children = children, visibility = defaults.visibility, applyCornerRadius = defaults.applyCornerRadius)

		}

		val properties = groupComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val padding = ParseHelpers.parsePaddingMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight
		// wrap falls back to defaults.wrap, and growth, alignment and position each fall back to a
		// Defaults enum before parseEnum.
		val wrap = properties.get(keys.wrap())?.asBoolean() ?: defaults.wrap

		val growthText = properties.get(keys.growth())?.asText() ?: defaults.growth.toString()
		val g = ParseHelpers.parseEnum(growthText, GroupComponent.Growth::class.java)

		val alignmentText = properties.get(keys.alignment())?.asText() ?: defaults.relativePosition.toString()
		val a = ParseHelpers.parseEnum(alignmentText, RelativePosition::class.java)

		val positionText = properties.get(keys.position())?.asText() ?: defaults.relativePosition.toString()
		val p = ParseHelpers.parseEnum(positionText, RelativePosition::class.java)

		val backgroundColorText = properties.get(keys.backgroundColor())?.asText() ?: defaults.transparentHex
		val bgColor = OneColor(backgroundColorText)

		// A gradient is always built, falling back to defaults when the node is missing
		val gradientNode = properties.get(keys.gradient())
		val directionText = gradientNode?.get(keys.direction())?.asText() ?: defaults.gradientDirection.toString()
		val direction = ParseHelpers.parseEnum(directionText, GradientDirection::class.java)
		val colorText = gradientNode?.get(keys.color())?.asText() ?: defaults.transparentHex
		val color = OneColor(colorText)

		val action = parseAction(properties)
		val applyCorner = properties.get(keys.applyCornerRadius())?.asBoolean() ?: defaults.applyCornerRadius
		// The direction and color from the gradient node, or their defaults, are paired into the
		// group's GradientProperty.
		val directionProperty = GradientProperty(direction, color)

		val visibility = parseVisibility(properties)

		return GroupComponent(id, sizes, margins, weight, children, action, padding, g, a, p, wrap, bgColor, directionProperty, visibility, applyCorner)

	}

	/**
	 * An icon is built from margins, text, sub type, size, color and three size maps; it reads no
	 * relative sizes or weight.
	 */
	private fun parseIcon(iconComponentNode: JsonNode): IconComponent {

		val id = iconComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!iconComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.ICON, id)
			return IconComponent(id, visibility = defaults.visibility)

		}

		val properties = iconComponentNode.get(keys.properties())
		val margins = ParseHelpers.parseMargins(properties)
		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue

		val subTypeText = properties.get(keys.subType())?.asText() ?: defaults.iconSubType.toString()
		val st = ParseHelpers.parseEnum(subTypeText, IconComponent.IconSubType::class.java)

		val sizeText = properties.get(keys.size())?.asText() ?: defaults.size.toString()
		val s = ParseHelpers.parseEnum(sizeText, Size::class.java)

		val colorText = properties.get(keys.color())?.asText() ?: defaults.transparentHex
		val col = OneColor(colorText)

		val styles = ParseHelpers.parseSizeMap(properties, keys.styles(), Int.serializer())
		val events = ParseHelpers.parseSizeMap(properties, keys.events(), Int.serializer())
		val attributes = ParseHelpers.parseSizeMap(properties, keys.attributes(), String.serializer())

		val visibility = parseVisibility(properties)

		return IconComponent(
			id = id,
			margins = margins,
			value = text,
			subType = st,
			size = s,
			color = col,
			visibility = visibility,

			contentWidth = styles,
			contentHeight = events,
			aspectRatios = attributes

		)

	}

	/**
	 * The properties node itself is passed to parseImageGradients, which reads its gradients
	 * array; contentMode falls back to defaults.contentMode.
	 */
	private fun parseImage(imageComponentNode: JsonNode): ImageComponent {

		val id = imageComponentNode.get(keys.id())?.asText() ?: defaults.emptyStringValue

		if (!imageComponentNode.hasNonNull(keys.properties())) {

			ParseHelpers.logComponentError(keys.properties(), ComponentType.IMAGE, id)
			return ImageComponent(id, visibility = defaults.visibility, applyCornerRadius = defaults.applyCornerRadius)

		}

		val properties = imageComponentNode.get(keys.properties())
		val sizes = ParseHelpers.parseRelativeSizes(properties)
		val margins = ParseHelpers.parseMargins(properties)
		val weight = (properties.get(keys.weight())?.toString()?.toFloat()) ?: defaults.weight

		val attributes = ParseHelpers.parseSizeMap(properties, keys.attributes(), String.serializer())
		val styles = ParseHelpers.parseSizeMap(properties, keys.styles(), Int.serializer())
		val events = ParseHelpers.parseSizeMap(properties, keys.events(), Int.serializer())

		val text = properties.get(keys.text())?.asText() ?: defaults.emptyStringValue
		val contentModeText = properties.get(keys.contentMode())?.asText() ?: defaults.contentMode.toString()
		val contentMode = ParseHelpers.parseEnum(contentModeText, ImageComponent.ContentMode::class.java)

		val gradients = parseImageGradients(properties)
		val applyCorner = properties.get(keys.applyCornerRadius())?.asBoolean() ?: defaults.applyCornerRadius

		return ImageComponent(id, sizes, margins, weight, attributes, styles, events, text, contentMode, gradients, parseVisibility(properties), applyCorner)

	}

}
