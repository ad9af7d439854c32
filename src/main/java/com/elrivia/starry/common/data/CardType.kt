package com.elrivia.starry.common.data

/**
 * 证件类型。id is the value sent as "idcardtype" and must equal the ordinal, because
 * Patient.cardType is used as an index into values().
 */
enum class CardType(val id: Int, val cardName: String) {
    IDCARD(0, "身份证"),
    PASSPORT(1, "护照"),
    HK_MACAO_PASS(2, "港澳居民来往内地通行证"),
    TAIWAN_PASS(3, "台湾居民来往大陆通行证")
}
