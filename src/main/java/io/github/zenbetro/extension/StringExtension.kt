/*
 * String helpers for date parsing and reformatting, regex input checks, HTML rendering across API
 * levels and MD5 hex digests. getMd5String hashes the bytes, then hands them to a byte-array hex
 * encoder. That encoder turns each byte into two characters from CHARS.
 */
package io.github.zenbetro.extension

import android.os.Build
import android.text.Html

import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs block only on a non-empty string and returns its result; an empty string gives null.
 */
inline fun <R> String.notEmpty(block: (String) -> R) = if ("" != this) block(this) else null

fun String.parseDate(format: String): Date {
  val sdf = SimpleDateFormat(format, Locale.CHINA)
  return sdf.parse(this, ParsePosition(0))
}

fun String.parseDateFormat(originFormat: String, desFormat: String): String {
  val from = SimpleDateFormat(originFormat, Locale.CHINA)
  val date = from.parse(this, ParsePosition(0))
  val to = SimpleDateFormat(desFormat, Locale.CHINA)
  // A string not in originFormat is given back as it is.
  return if (date == null) this else to.format(date)
}

/**
 * Matches exactly eleven characters, a leading 1 followed by ten digits.
 */
inline fun String.isPhone() = this.matches("^1\\d{10}\$".toRegex())

/**
 * True when at least one ASCII letter or one of the listed punctuation symbols appears.
 */
inline fun String.containLetter() = this.contains(".*[a-zA-Z`~!@#\$%^&*()_+\\[\\]{}|;:'\",<.>/?]+.*".toRegex())

inline fun String.containNumber() = this.contains(".*\\d+.*".toRegex())

fun String.isEmail(): Boolean {
  return this.matches("^([a-z0-9A-Z]+[-|.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}\$".toRegex())
}

fun String.compatHtml(): CharSequence =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    /**
     * FROM_HTML_MODE_COMPACT needs API 24 (N), so older versions fall back to the single-argument
     * form.
     */
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
  else Html.fromHtml(this)

private val CHARS = arrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun String.getMd5String(): String {
  val digester = MessageDigest.getInstance("MD5")
  // The bytes come from the platform default charset, so non-ASCII input hashes according to that
  // encoding.
  val bytes = digester.digest(this.toByteArray(Charset.defaultCharset()))
  return toHexString(bytes)
}

/**
 * Property form of getMd5String(), with the same result; its JVM name differs so the two don't clash.
 */
val String.md5String: String
  @JvmName("md5String") get() = getMd5String()

private fun toHexString(bytes: ByteArray): String {
  val sb = StringBuilder()
  for (b in bytes) {
    sb.append(toHexString(b))
  }
  return sb.toString()
}

private fun toHexString(b: Byte): String {
  val i = b.toInt()
  // Shifting and masking take the high nibble, then the low one, so even negative bytes index 0 to
  // 15; byte -1 becomes "ff".
  return "" + CHARS[i.shr(4).and(0xF)] + CHARS[i.and(0xF)]
}
