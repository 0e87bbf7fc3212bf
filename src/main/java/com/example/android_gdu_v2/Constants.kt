package com.example.android_gdu_v2

/**
 * Shared state of the app: the ACS and Google tokens, the servers (settings that a run or test may
 * point elsewhere), the open folder path and the request codes.
 */
class Constants {
    companion object {
        // ACS server: formal (type 1) or test (type 2); IRetrofit reads the current one at each call
        var ACS_FORMAL_SERVER = "https://acs.vendor.example/"
        var ACS_BETA_SERVER = "https://acsbeta.vendor.example/"
        var ACS_CURRENT_SERVER = ACS_FORMAL_SERVER
        var ACS_CURRENT_SERVER_TYPE = 1

        // Google servers: Drive API and token endpoint
        var GOOGLE_DRIVE_SERVER = "https://www.googleapis.com/"
        var GOOGLE_TOKEN_SERVER = "https://oauth2.googleapis.com/"

        // ACS sign-in
        var AMARYLLO_CLIENT_ID = ""
        var AMARYLLO_CLIENT_SECRET = ""
        var AMARYLLO_ACCESS_TOKEN = ""
        var AMARYLLO_REFRESH_TOKEN = ""
        // seconds: when the ACS access token was last refreshed, and how long it is used
        var TOKEN_TIMESTAMP = 0L
        var UPDATE_TOKEN_TIME = 3000L

        // Google Drive sign-in
        var CLIENT_ID = ""
        var CLIENT_SECRET = ""
        var ACCESS_TOKEN = ""
        var REFRESH_TOKEN: String? = null
        // 1: Google Drive, 2: OneDrive
        var SERVICE_DRIVE = 1

        // the open folder, and the folder path by depth (1 is the root)
        var GOOGLE_CURRENT_FOLDER_ID = ""
        val GOOGLE_FOLDER_LEVEL = HashMap<Int, String>()
        val GOOGLE_FOLDER_NAME = HashMap<Int, String>()

        // request codes
        const val FROM_SHARED_LINK = 201
        const val RETURN_FROM_DISPLAY = 202
    }
}
