package com.fendevo.android.core.app;

/**
 * Constants for error codes.
 *
 */
public interface ErrorCodes{
    // ---------------------------------------------------------------------------------------------
    // API
    // ---------------------------------------------------------------------------------------------
    // the token that was given was invalid. Possible scenarios are
    // - no previous session
    // - user logged out earlier (= dismiss existing session)
    int API_INVALID_SESSION_PROVIDED = -4005;
    // to generate a new token credentials are needed and these were
    // missing or wrong
    int API_INVALID_CREDENTIALS = -4003;
    // unknown error
    int API_UNKNOWN_CLIENT_ERROR = -4000;

    // ----- special -----
    int API_SERVER_ERROR = -5000;
    /**
     * system is scheduled for maintenance, allow to go offline.
     */
    int API_SYSTEM_MAINTENANCE_SCHEDULED = -1;
    /**
     * system is unscheduled but still going in maintenance-mode.
     */
    int API_SYSTEM_MAINTENANCE_UNSCHEDULED = -2;
    // ----- special -----

    int API_DEVICE_NOT_ACTIVATED = -4001;
    /**
     * API codes are negative, mostly in the -4000 range; APP codes below are zero or positive, so
     * the sign separates server from client errors.
     */
    int API_USER_NOT_ACTIVATED = -4019;
    int API_OBJECT_NOT_FOUND = -4008;
    int API_INSUFFICIENT_PERMISSIONS = -4006;
    /**
     * Five digits, unlike the other four-digit API codes; it does not fall in the -4000..-4999
     * band.
     */
    int API_STATUS_HEADER_ERROR = -40001;
    int API_INVALID_PARAMETERS_PROVIDED = -4007;
    int API_USER_LOCKED_OUT = -4031;
    int API_SESSION_EXPIRED = -4018;
    // ---------------------------------------------------------------------------------------------
    // APP
    // ---------------------------------------------------------------------------------------------

    /**
     * Unknown error
     */
    int APP_UNKNOWN_ERROR = 0;

    /**
     * User tried to execute automated update while not having configured the app
     */
    int APP_CONFIGURATION_ERROR = 1;

    /**
     * User tried to upgrade automatically while already having done so
     */
    int APP_MIGRATION_ALREADY_EXISTS = 2;

    /**
     * Something is wrong with the library/dependency for the image-loader
     */
    int APP_IMAGE_LOADER_UNKNOWN_ERROR = 3;

    /**
     * The download cache on disk is in an unexpected state
     */
    int APP_DOWNLOAD_CACHE_CORRUPT = 4;

    /**
     * Undefined error occured while handling a data-connection
     */
    int APP_UNDEFINED_CONNECTION_ISSUE = 10;

    /**
     * Undefined error in an API job
     */
    int APP_UNDEFINED_API_JOB_ERROR = 11;

    /**
     * Something went wrong while serializing the json-string to objects
     */
    int APP_JSON_PARSE_ERROR = 12;

    /**
     * Something went wrong while serializing objects to a json-string
     */
    int APP_JSON_WRITE_ERROR = 14;

    /**
     * Something went wrong while handling the sql db
     */
    int APP_UNDEFINED_SQL_ERROR = 13;

    /**
     * Something went wrong while downloading
     */
    int APP_DOWNLOAD_ERROR = 15;

    /**
     * This error-code should only be used for errors within the auth-check
     */
    int APP_AUTH_CHECK_TIME = 20;

    /**
     * This error-code should only be used for errors that occur when the
     * app is becoming aware of it's own password changing
     */
    int APP_AUTH_PWD_CHANGED = 21;

    /**
     * This error-code should only be used for users that have possibly
     * managed to cause an encryption exception
     */
    int APP_USER_ENCRYPTION_EXCEPTION = 22;

    /**
     * This error-code should only be used for users that have not
     * provided valid parameters when creating a user
     */
    int APP_USER_INVALID_PARAMS = 23;

    /**
     * This error-code should only be used for users that have created
     * an account in an auth-module that is disabled in the preferred
     * settings
     */
    int APP_USER_WRONG_AUTH_MODULE = 24;

    /**
     * This error-code should only be used for users that have exceeded
     * the maximum amount of failed attempts on the email auth-module
     */
    int APP_USER_TOO_MUCH_ATTEMPTS = 25;

    /**
     * This error-code should only be used for users that have tried
     * to login into the email auth-module using a wrong email password
     */
    int APP_USER_BAD_PASSWORD = 26;

    /**
     * Something went wrong while handling photo/video-uploads
     */
    int APP_MEDIA_STREAM_POST_FAILED = 50;

    /**
     * The user received notification, clicked + got in item without
     * an active session running
     */
    int APP_SESSION_MISSING = 40;

    /**
     * The user received notification, clicked + got in item with
     * an active session running but the session ID is invalid.
     */
    int APP_SESSION_INVALID = 41;

    /**
     * User upload their profile picture, something went wrong while uploading the data
     */
    int APP_USER_UPLOAD_PROFILE_PICTURE_FAILED = 51;

    /**
     * User clicked a notification referencing an item.
     * This item is not present within the app.
     */
    int APP_ITEM_NOT_AVAILABLE = 30;

    /**
     * User clicked a notification referencing an item.
     * This item is not set to use a html template!
     */
    int APP_ITEM_HTML_NOT_CREATED = 31;

    /**
     * User clicked on an extra within an item in the app.
     * The extra doesn't exist anymore though
     */
    int APP_EXTRA_NOT_AVAILABLE = 32;
}
