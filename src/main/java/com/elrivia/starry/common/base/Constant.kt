/*
 * Holds the compile-time constants the app shares: server hosts and the signing suffix,
 * LocalBroadcast actions, date and text patterns, payment type codes, and the keys for passing
 * extras between screens. Each value is a const val, so it is inlined into every caller when that
 * caller is compiled. The sender and the receiver of a broadcast or extra work together only
 * because both name the same constant.
 */
package com.elrivia.starry.common.base

/**
 * App-wide settings, formats, broadcast actions and Intent/Bundle extra keys.
 */
object Constant {
    // Retrofit base URL; every endpoint is the relative "xihttp_app.do", so it ends with '/'.
    const val BASE_DOMAIN = "http://localhost:8114/"
    // Host of the electronic card (QR code) page that OrderDetailActivity opens.
    const val VCARD_DOMAIN = "http://localhost:8114/"
    // Appended to every signature input before hashing.
    const val MD5_KEY = "starry114"
    // Placeholder: the WeChat open-platform app id is not part of this tree.
    const val WECHAT_APP_ID = "wx0000000000000000"

    // LocalBroadcast actions
    const val PAY_SUCCEED = "com.elrivia.starry.action.PAY_SUCCEED"
    /**
     * Receivers match an action by its exact string, so a broadcast is delivered only if sender
     * and receiver use the same constant.
     */
    const val PAY_FAILED = "com.elrivia.starry.action.PAY_FAILED"
    const val SYNC_FINISH = "com.elrivia.starry.action.SYNC_FINISH"
    const val PASSWORD_INVALIDATE = "com.elrivia.starry.action.PASSWORD_INVALIDATE"
    const val COMMENT_FINISH = "com.elrivia.starry.action.COMMENT_FINISH"

    // Formats: BIRTHDAY_TEMPLATE and TIME_TEMPLATE parse server/input dates, the others display.
    const val BIRTHDAY_TEMPLATE = "yyyy-MM-dd"
    /**
     * Output pattern of CommonHelper.formatDateString; for example, "2017-05-06" parsed with
     * BIRTHDAY_TEMPLATE is shown as "2017年05月06日".
     */
    const val DATE_FORMAT = "yyyy年MM月dd日"
    const val TIME_TEMPLATE = "yyyy-MM-dd HH:mm:ss"
    /**
     * TIME_TEMPLATE without the seconds field.
     */
    const val DATE_TIME_TEMPLATE = "yyyy-MM-dd HH:mm"
    /**
     * Same pattern as DATE_FORMAT and gives the same output for the same date.
     */
    const val PAYMENT_PERIOD_TEMPLATE = "yyyy年MM月dd日"
    /**
     * Takes an integer through %d; for example, formatting with 3 gives "3个月". A Double or a
     * String argument makes String.format throw IllegalFormatConversionException.
     */
    const val MONTH_TEMPLATE = "%d个月"
    // Formatted with both Int and Double prices, so it takes %s.
    const val PRICE_TEMPLATE = "%s元"
    /**
     * %s takes the name of the field left empty, so the text reads as "请填写" followed by that name.
     */
    const val CLINIC_INVALIDATE_TEMPLATE = "请填写%s"

    // Pay types: equal to the PaymentType ids.
    const val PAY_TYPE_SH = 0
    /**
     * These are server ids, not positions, so they can't be replaced by consecutive numbers or by
     * an enum ordinal.
     */
    const val PAY_TYPE_ALIPAY = 9
    const val PAY_TYPE_WEIXIN = 33
    const val PAY_TYPE_YIPAY = 36

    // Intent/Bundle extra keys
    const val WEBVIEW_URL_EXTRA = "webview_url_extra"
    /**
     * Each key is only a name in the Intent's extras, so the value's type must be the same where
     * it is put and where it is read. A mismatch gives null or a default rather than a compile
     * error.
     */
    const val CAN_NAVIGATE_UP = "can_navigate_up"
    const val REDIRECT_URL = "redirect_url"
    const val NEED_FINISH = "need_finish"
    const val DISEASE_ID_EXTRA = "disease_id_extra"
    const val DISEASE_POSITION_ID_EXTRA = "disease_position_id_extra"
    const val DOCTOR_FILTER_EXTRA = "doctor_filter_extra"
    const val HOSPITAL_ID_EXTRA = "hospital_id_extra"
    const val HOSPITAL_SECTION_EXTRA = "hospital_section_extra"
    const val SECTION_ID_EXTRA = "section_id_extra"
    const val DOCTOR_KEYWORD_EXTRA = "doctor_keyword_extra"
    const val DOCTOR_EXTRA = "doctor_extra"
    const val DOCTOR_ID_EXTRA = "doctor_id_extra"
    const val CLINIC_EXTRA = "clinic_extra"
    const val RESULT_MESSAGE_EXTRA = "result_message_extra"
    const val RESULT_TYPE_EXTRA = "result_type_extra"
    const val PATIENT_INFO_TITLE_EXTRA = "patient_info_title_extra"
    const val PATIENT_INFO_CONTENT_EXTRA = "patient_info_content_extra"
    const val PATIENT_INFO_NUMBER_INPUT_EXTRA = "patient_info_number_input_extra"
    const val PATIENT_EXTRA = "patient_extra"
    const val PATIENT_MODIFY_EXTRA = "patient_modify_extra"
    const val PATIENT_ID_EXTRA = "patient_id_extra"
    const val INTRO_TITLE_EXTRA = "intro_title_extra"
    const val INTRO_CONTENT_EXTRA = "intro_content_extra"
    const val INTRO_LABEL_EXTRA = "intro_label_extra"
    const val HOSPITAL_LEVEL_EXTRA = "hospital_level_extra"
    const val HOSPITAL_FEATURE_EXTRA = "hospital_feature_extra"
    const val ORDER_ID_EXTRA = "order_id_extra"
    const val ORDER_DOCTOR_NAME_EXTRA = "order_doctor_name_extra"
    const val ORDER_AVATAR_EXTRA = "order_avatar_extra"
    const val ORDER_HOSPITAL_EXTRA = "order_hospital_extra"
    const val ORDER_SECTION_EXTRA = "order_section_extra"
    const val ORDER_EXTRA = "order_extra"
    const val ORDER_CANCEL_CONFIRM_EXTRA = "order_cancel_confirm_extra"
    const val QRCODE_URL_EXTRA = "qrcode_url_extra"
    const val CONSULT_EXTRA = "consult_extra"
    const val EVENT_EXTRA = "event_extra"
    const val EVENT_ID_EXTRA = "event_id_extra"
    const val EVENT_ENTRY_COUNT_EXTRA = "event_entry_count_extra"
    const val SEARCH_TYPE_EXTRA = "search_type_extra"
    const val SEARCH_KEYWORD_EXTRA = "search_keyword_extra"
    const val PAY_ORDER_EXTRA = "pay_order_extra"
    const val PAY_MONTH_EXTRA = "pay_month_extra"
    const val PAY_UNIT_PRICE_EXTRA = "pay_unit_price_extra"
    const val PAY_TOTAL_PRICE_EXTRA = "pay_total_price_extra"
    const val MEMBER_LIST_EXTRA = "member_list_extra"
    const val MEMBER_SELECT_HINT_EXTRA = "member_select_hint_extra"
    const val ACCOUNT_MOBILE_EXTRA = "account_mobile_extra"
    const val ACCOUNT_NAME_EXTRA = "account_name_extra"
    const val ACCOUNT_CODE_EXTRA = "account_code_extra"
    const val MAGAZINE_ID_EXTRA = "magazine_id_extra"
    const val MAGAZINE_PICS_EXTRA = "magazine_pics_extra"
    const val SHOW_COMMENT_EXTRA = "show_comment_extra"
    const val VIDEO_EXTRA = "video_extra"
    const val VIDEO_URL_EXTRA = "video_url_extra"
    const val VIDEO_COVER_EXTRA = "video_cover_extra"
    const val VIDEO_TITLE_EXTRA = "video_title_extra"
    const val INFO_ID_EXTRA = "info_id_extra"
    const val INFO_TYPE_EXTRA = "info_type_extra"
}
