/*
 * Holds one skin's id, background image, border, color, name and type. Two skins count as equal
 * when image and color match, ignoring case, and white is detected by an exact color match.
 */
package com.briretix.plasoliveclassandroidsdk.view.data

import android.text.TextUtils

class SkinBean {
    val id: Int
    var bgImag: String
    var border: String?
    var bgColor: String
    var name: String?
    var type: String?

    constructor(id: Int, _bgImg: String, _border: String?, _bgColor: String, _type: String?, _name: String?) {
        this.id = id
        this.bgImag = _bgImg
        this.border = _border
        this.bgColor = _bgColor
        this.name = _name
        this.type = _type
    }

    /**
     * When the image or color differs, this falls back to Any identity, so only the same instance
     * is then equal. Id, name, type and border are never compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is SkinBean) {
            // Skins match when background image and color agree, ignoring case
            if (TextUtils.equals(other.bgImag.lowercase(), bgImag.lowercase())
                && TextUtils.equals(
                    other.bgColor.lowercase(),
                    bgColor.lowercase()
                )
            ) {
                return true
            }
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return 31 * bgImag.lowercase().hashCode() + bgColor.lowercase().hashCode()
    }

    /**
     * This compares case-sensitively, unlike equals, so a bgColor of "#f5f8fa" yields false here.
     */
    fun isWhiteSkin(): Boolean {
        return bgColor == SKIN_WHITE
    }

    companion object {
        const val SKIN_WHITE = "#F5F8FA"
        const val SKIN_BLACK = "#2E3038"
    }
}
