package com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe

import android.os.Parcel
import android.os.Parcelable

/**
 * A background colour ("#RRGGBB") with its name; selected marks the chosen entry of a list.
 */
class ColorBean(val color: String, val name: String, var selected: Boolean) : Parcelable {

    /** The name ColorPickDialog uses for selected. */
    var isSelected: Boolean
        @JvmName("isSelectedAlias") get() = selected
        @JvmName("setSelectedAlias") set(value) {
            selected = value
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(color)
        dest.writeString(name)
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ColorBean> {
        override fun createFromParcel(source: Parcel): ColorBean =
            ColorBean(source.readString()!!, source.readString()!!, source.readInt() == 1)

        override fun newArray(size: Int): Array<ColorBean?> = arrayOfNulls(size)
    }
}
