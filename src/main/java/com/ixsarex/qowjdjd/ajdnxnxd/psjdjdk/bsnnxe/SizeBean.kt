package com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe

import android.os.Parcel
import android.os.Parcelable

/**
 * An ID-photo size: width and height in pixels, its name (title), its size in mm (subtitle) and
 * in pixels (px) as shown; isSelected marks the chosen preset.
 */
class SizeBean(
    val width: Int?,
    val height: Int?,
    val title: String,
    val subtitle: String,
    val px: String,
    var isSelected: Boolean
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(width)
        dest.writeValue(height)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(px)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SizeBean> {
        override fun createFromParcel(source: Parcel): SizeBean = SizeBean(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString()!!, source.readString()!!, source.readString()!!, source.readInt() == 1
        )

        override fun newArray(size: Int): Array<SizeBean?> = arrayOfNulls(size)
    }
}
