/*
 * A search action carrying a query in the nested Params type, serialized under the name search.
 * Its parcel form is just the query string.
 */
package tv.accedo.one.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("search")
data class OneActionSearch(
	val params: Params = Params(),
) : OneAction() {

	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		params.writeToParcel(out, flags)
	}

	@Serializable
	data class Params(
		val query: String = "",
	) : Parcelable {

		override fun describeContents(): Int = 0

		override fun writeToParcel(out: Parcel, flags: Int) {
			// query is a non-null String, so the string written here is never null, which the
			// creator's !! relies on.
			out.writeString(query)
		}

		companion object {

			@JvmField
			val CREATOR: Parcelable.Creator<Params> = object :
				Parcelable.Creator<Params> {
				override fun createFromParcel(parcel: Parcel) = Params(parcel.readString()!!)

				override fun newArray(size: Int): Array<Params?> = arrayOfNulls(size)
			}
		}
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<OneActionSearch> = object :
			Parcelable.Creator<OneActionSearch> {
			// Calls Params.CREATOR directly because the action's writeToParcel wrote Params inline
			// with no type tag.
			override fun createFromParcel(parcel: Parcel): OneActionSearch = OneActionSearch(Params.CREATOR.createFromParcel(parcel))

			override fun newArray(size: Int): Array<OneActionSearch?> = arrayOfNulls(size)
		}

		/**
		 * A plain function rather than operator invoke, so both Kotlin and Java call it as
		 * instance(query) on the companion.
		 */
		fun instance(query: String) = OneActionSearch(Params(query = query))
	}
}
