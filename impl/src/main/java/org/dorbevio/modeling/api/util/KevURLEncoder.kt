package org.dorbevio.modeling.api.util

import java.net.URLEncoder

/**
 * Encodes the parts of a key, so that the characters that paths and keys use as separators
 * ('/', '[', ']', '=', ',') never stand inside a value.
 */
object KevURLEncoder {
    fun encode(s: String?): String? {
        return if (s == null) null else URLEncoder.encode(s, "UTF-8")
    }
}
