/*
 * Holds one configurable entry that may nest further entries, with selectable options and an
 * optional visibility condition. It is built by kotlinx.serialization and passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, putting a count
 * before each list and a 0/1 flag before the condition. Creator.createFromParcel reads them back
 * in exactly that order and recurses into child items. Any change on one side must be mirrored on
 * the other, or every later field is misread.
 */
package tv.accedo.one.core.model.config

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import app.extensions.AnySerializer
import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition

/**
 * Every constructor parameter has a default, so fields absent from serialized input become empty
 * strings, nulls or empty lists; `default` uses AnySerializer because it holds values of varied
 * types.
 */
@Serializable
data class MoreItem(
  val key: String = "",
  val title: String = "",
  val type: String = "",
  val subType: String = "",
  val text: String? = null,
  val icon: String? = null,
  val link: String? = null,
  val action: OneAction? = null,
  @Serializable(with = AnySerializer::class) val default: Any = "",
  val options: List<Option> = emptyList(),
  val items: List<MoreItem> = emptyList(),
  val visibility: Condition? = null,
) : Parcelable {
  // Built from the item's content; not written to the parcel
  val internalId: String = toString()

  @Serializable
  data class Option(
    val title: String,
    @Serializable(with = AnySerializer::class) val value: Any,
  ) : Parcelable {

    override fun describeContents(): Int = 0

    // Title is written before value, and Creator.createFromParcel reads them in this same order.
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(title)
      dest.writeValue(value)
    }

    class Creator : Parcelable.Creator<Option> {

      /**
       * The non-null assertions rely on writeToParcel having written a non-null title and value; a
       * parcel carrying nulls here throws.
       */
      override fun createFromParcel(parcel: Parcel) = Option(
        title = parcel.readString()!!,
        value = parcel.readValue(Option::class.java.classLoader)!!
      )

      override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
    }

    // Android looks up CREATOR as a static field, which @JvmField provides.
    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<Option> = Creator()
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(key)
    parcel.writeString(title)
    parcel.writeString(type)
    parcel.writeString(subType)
    parcel.writeString(text)
    parcel.writeString(icon)
    parcel.writeString(link)
    parcel.writeParcelable(action, flags)
    parcel.writeValue(default)
    // Options are written inline rather than through writeParcelable, so this count tells the
    // Creator how many to read back.
    parcel.writeInt(options.size)
    options.forEach { option ->
      option.writeToParcel(parcel, flags)
    }
    parcel.writeInt(items.size)
    items.forEach { item ->
      item.writeToParcel(parcel, flags)
    }
    // A 0 or 1 flag marks whether a Condition follows, so a null visibility writes only 0.
    if (visibility == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      visibility.writeToParcel(parcel, flags)
    }
  }

  class Creator : Parcelable.Creator<MoreItem> {

    override fun createFromParcel(parcel: Parcel): MoreItem {
      val key = parcel.readString()!!
      val title = parcel.readString()!!
      val type = parcel.readString()!!
      val subType = parcel.readString()!!
      val text = parcel.readString()
      val icon = parcel.readString()
      val link = parcel.readString()
      // This must consume exactly what writeParcelable wrote, including a null action, or the
      // reads that follow shift out of step.
      val action = parcel.readParcelable<OneAction>(MoreItem::class.java.classLoader)
      val default = parcel.readValue(MoreItem::class.java.classLoader)!!
      val optionSize = parcel.readInt()
      val options = mutableListOf<Option>()
      repeat(optionSize) {
        options.add(Option.CREATOR.createFromParcel(parcel))
      }
      val itemSize = parcel.readInt()
      val items = mutableListOf<MoreItem>()
      repeat(itemSize) {
        // Each child is read recursively through the same CREATOR, which consumes that child's
        // whole subtree before the next sibling.
        items.add(CREATOR.createFromParcel(parcel))
      }
      var visibility: Condition?
      if (parcel.readInt() == 0) {
        visibility = null
      } else {
        // The Condition creator is obtained through kotlinx.parcelize's parcelableCreator.
        visibility = parcelableCreator<Condition>().createFromParcel(parcel)
      }

      // internalId is not read from the parcel; the constructor recomputes it from the rebuilt
      // item's toString.
      return MoreItem(
        key,
        title,
        type,
        subType,
        text,
        icon,
        link,
        action,
        default,
        options,
        items,
        visibility
      )
    }

    override fun newArray(size: Int): Array<MoreItem?> = arrayOfNulls(size)
  }

  companion object {
    const val TYPE_HEADER = "header"
    const val TYPE_BUTTON = "button"
    const val TYPE_LANGUAGE_SELECTION = "localeSelect"
    const val TYPE_SUBMENU = "submenu"
    const val TYPE_TEXTBOX = "textBox"
    const val TYPE_CHECKBOX = "checkBox"
    const val TYPE_MARKDOWN = "markdown"
    const val TYPE_QRCODE = "qrcode"
    const val TYPE_SELECTIONLIST = "selectionList"
    const val TYPE_WIDGET = "widget"
    const val TYPE_WIDGET_PREFERENCES = "widgetPreferences"
    const val SUBTYPE_SUBSCRIPTIONS = "subscriptions"

    @JvmField
    val CREATOR: Parcelable.Creator<MoreItem> = Creator()
  }
}
