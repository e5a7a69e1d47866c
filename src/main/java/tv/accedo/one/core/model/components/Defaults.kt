/*
 * Gathers into one data class the fallback values that component models use when a property is not
 * given, such as colors, sizes, margins, gradients, button, image and icon settings, paging flags
 * and template placeholders. The top-level defaultValues holds one instance built entirely from
 * these defaults, so every model reading it shares the same values. Several defaults are built
 * from earlier ones, so overriding a base value through the constructor also changes the values
 * derived from it.
 */
package tv.accedo.one.core.model.components

import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.DownloadButtonComponent
import tv.accedo.one.core.model.components.basic.IconComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.layout.GroupComponent
import tv.accedo.one.core.model.components.template.ItemTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.components.template.PageTemplate
import tv.accedo.one.core.model.components.template.PageTemplates

/**
 * Kotlin evaluates parameter defaults from left to right, so a default can only refer to
 * parameters declared above it. For example, Defaults(transparentHex = "#00000000") also changes
 * transparentColor and gradientEndColor. It also changes gradientProperty, which is built from
 * whatever gradientDirection and gradientEndColor turn out to be, and buttonIcon takes
 * emptyStringValue and relativePosition the same way. Each call evaluates hashMapOf() and
 * arrayListOf() again, so separate instances never share these collections.
 */
data class Defaults(
    val relativePosition: RelativePosition = RelativePosition.START,
    val whiteHex: String = "#FFFFFF",
    val transparentHex: String = "#FFFFFF00",
    val transparentColor: OneColor = OneColor(transparentHex),
    val emptyStringValue: String = "",
    val itemTypeValue: String = "item",
    val size: Size = Size.MEDIUM,
    val relativeSize: RelativeSize = RelativeSize.FIT_CONTENT,
    val relativeSizes: RelativeSizes = RelativeSizes(
        width = RelativeSize.FIT_CONTENT,
        height = RelativeSize.FIT_CONTENT
    ),
    val margins: Margins = Margins(),
    val weight: Float = 0f,
    val paddings: Margins = Margins(),
    val contentWidth: HashMap<SizeEnum, Int> = hashMapOf(),
    val contentHeight: HashMap<SizeEnum, Int> = hashMapOf(),
    val aspectRatios: HashMap<SizeEnum, String> = hashMapOf(),
    val action: OneAction? = null,
    val visibility: Condition? = null,
    val applyCornerRadius: Boolean = false,
    val emptyChildrenList: List<OneComponent> = arrayListOf(),
    val growth: GroupComponent.Growth = GroupComponent.Growth.DOWN,
    val wrap: Boolean = false,
    val gradientDirection: GradientDirection = GradientDirection.UP,
    val gradientEndColor: OneColor = OneColor(transparentHex),
    val gradientProperty: GradientProperty = GradientProperty(
        direction = gradientDirection,
        oneColor = gradientEndColor
    ),
    val textClass: TextClass = TextClass.BODY,
    val whiteColor: OneColor = OneColor(whiteHex),
    val design: ButtonComponent.Design = ButtonComponent.Design.PRIMARY,
    val buttonIcon: ButtonComponent.ButtonIcon = ButtonComponent.ButtonIcon(
        value = emptyStringValue,
        position = relativePosition
    ),
    val style: DownloadButtonComponent.Style = DownloadButtonComponent.Style.ICON_AND_TEXT,
    val contentMode: ImageComponent.ContentMode = ImageComponent.ContentMode.SCALE_ASPECT_FILL,
    val imageGradients: List<ImageGradient> = listOf(),
    val iconSubType: IconComponent.IconSubType = IconComponent.IconSubType.NORMAL,
    val weightSum: HashMap<SizeEnum, Float> = hashMapOf<SizeEnum, Float>().apply {
        // Only the xs key is filled, so reading any other SizeEnum key straight from this default
        // map gives null.
        put(SizeEnum.xs, 0f)
    },
    val gutter: Gutter = Gutter.NONE,
    val maxItems: HashMap<SizeEnum, Int> = hashMapOf<SizeEnum, Int>().apply {
        // Int.MAX_VALUE is the largest Int, so no item count can exceed it at xs. As with
        // weightSum, every other key is absent.
        put(SizeEnum.xs, Int.MAX_VALUE)
    },
    val autoplay: Boolean = false,
    val autoSlide: AutoSlide = AutoSlide(interval = 5000L),
    val repeated: Boolean = false,
    val centerMode: Boolean = false,
    val loadMore: Boolean = false,
    val unimplementedComponent: OneComponent = UnimplementedComponent(id = emptyStringValue),
    val scrollDirection: PageTemplate.ScrollDirection = PageTemplate.ScrollDirection.VERTICAL,
    val pageTemplates: PageTemplates = PageTemplates(emptyMap()),
    val itemTemplate: ItemTemplate = ItemTemplate(emptyStringValue, UnimplementedComponent(emptyStringValue), hashMapOf()),
    val itemTemplateRules: List<ItemTemplateRule> = listOf(),
    val paginationIndicator: Boolean = false
)

/**
 * The shared defaults that models fall back to.
 */
val defaultValues = Defaults()
