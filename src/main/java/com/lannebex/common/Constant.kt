/*
 * Groups string constants: HTTP body field names, the shared-preferences key for saved options,
 * the notification channel id and intent extra names. The nested objects let callers write
 * Constant.HttpField.DATA.
 */
package com.lannebex.common

class Constant {
    object HttpField {
        const val DATE_TIME = "datetime"
        const val IS_CONTINUE_TRACKING = "is_continue_tracking"
        const val DATA = "data"
        const val IS_FAKE_LOCATION = "is_fake_location"
    }

    object LocalStorageKey {
        const val CONFIG_OPTION = "config-option"
    }

    object Notification {
        const val CHANNEL_ID = "com.lannebex.LocationTrackingNotification"
    }

    object ExtraName {
        const val IS_RESTART_SERVICE = "restart_service"
        const val IS_START_SERVICE = "start_service"
        const val LOCATION_TRACKING_OPTION = "location_tracking_option"
    }
}
