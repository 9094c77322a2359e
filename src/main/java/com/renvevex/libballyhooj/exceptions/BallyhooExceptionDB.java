/*
 * Maps the numeric error codes carried by BallyhooException to named constants, each paired with a
 * string resource id from R. Callers pass any Throwable, and the static helpers first check that
 * it is a BallyhooException. They then either compare its code against one or more constants
 * through matchesAny, or turn the code into a description through lookup and lookupEnum.
 * Throwables of other types give false from the predicates and -1 from getErrorCode and
 * getDescription, while an unrecognised code resolves to GENERIC_EXCEPTION. Most is* helpers test
 * a single code; isUserNotReachableException and isTokenRefreshImpossibleException accept several.
 */
package com.renvevex.libballyhooj.exceptions;

import com.renvevex.libballyhooj.R;

import java8.util.Optional;
import java8.util.stream.RefStreams;

// A database that encapsulates all ballyhoo exceptions.
public enum BallyhooExceptionDB {

    // General Errors
    GENERIC_EXCEPTION(100, R.string.GENERIC_EXCEPTION_100),
    TIMEOUT_EXCEPTION(101, R.string.TIMEOUT_EXCEPTION_101),

    // Auth Errors
    AUTHENTICATION_EXCEPTION(200, R.string.AUTHENTICATION_EXCEPTION_200),
    AUTHENTICATION_FAILED(201, R.string.AUTHENTICATION_FAILED_201),
    PERMISSION_DENIED(202, R.string.PERMISSION_DENIED_202),

    // Session Errors
    SESSION_EXCEPTION(300, R.string.SESSION_EXCEPTION_300),
    INVALID_SESSION(301, R.string.INVALID_SESSION_301),
    INVALID_STATE_CHANGE(302, R.string.INVALID_STATE_CHANGE_302),
    SESSION_USER_EXCEEDED(303, R.string.SESSION_USER_EXCEEDED_303),
    INVALID_SCHEMA(307, R.string.INVALID_SCHEMA_307),

    // Method Errors
    METHOD_EXCEPTION(400, R.string.METHOD_EXCEPTION_400),
    INVALID_METHOD(401, R.string.INVALID_METHOD_401),
    INVALID_METHOD_PARAMETER(402, R.string.INVALID_METHOD_PARAMETER_402),

    // Messaging Errors
    CHAT_EXCEPTION(500, R.string.CHAT_EXCEPTION),
    CHAT_ID_INVALID(501, R.string.CHAT_ID_INVALID),

    /**
     * Codes from 1000 upward sit under no group heading and are not in strict numeric order;
     * NOT_FOUND (1062) follows COOLDOWN (2406). lookupEnum scans by value, so position does not
     * change which constant a code resolves to. Each code must stay unique, though, because only
     * the first match is returned.
     */
    ALREADY_CONFIRMED(1000, R.string.ALREADY_CONFIRMED_1000),
    EMAIL_TAKEN(1001, R.string.EMAIL_TAKEN_1001),
    EXISTING_CONTACT(1002, R.string.EXISTING_CONTACT_1002),
    EXPIRED_TOKEN(1003, R.string.EXPIRED_TOKEN_1003),
    IMAGE_SIZE_OVER_LIMIT(1004, R.string.IMAGE_SIZE_OVER_LIMIT_1004),
    INVALID_EMAIL(1005, R.string.INVALID_EMAIL_1005),
    INVALID_IMAGE(1006, R.string.INVALID_IMAGE_1006),
    INVALID_NAME(1007, R.string.INVALID_NAME_1007),
    INVALID_PASSWORD(1008, R.string.INVALID_PASSWORD_1008),
    INVALID_SEARCH_TERM(1009, R.string.INVALID_SEARCH_TERM_1009),
    INVALID_STATUS(1010, R.string.INVALID_STATUS_1010),
    INVALID_USERNAME(1011, R.string.INVALID_USERNAME_1011),
    UNKNOWN_EMAIL(1012, R.string.UNKNOWN_EMAIL_1012),
    UNKNOWN_CONTACT_REQUEST(1013, R.string.UNKNOWN_CONTACT_REQUEST_1013),
    UNKNOWN_PUSH_ID(1014, R.string.UNKNOWN_PUSH_ID_1014),
    UNKNOWN_REGISTRATION(1015, R.string.UNKNOWN_REGISTRATION_1015),
    USERNAME_TAKEN(1016, R.string.USERNAME_TAKEN_1016),
    INVALID_TAG(1017, R.string.INVALID_TAG_1017),
    EXISTING_CONTACT_REQUEST(1031, R.string.EXISTING_CONTACT_REQUEST_1031),
    CONTACT_REQUEST_DIRECTION(1032, R.string.CONTACT_REQUEST_DIRECTION_1032),
    CONTACT_REQUEST_ACTION(1033, R.string.CONTACT_REQUEST_ACTION_1033),
    INVALID_PIN(1034, R.string.INVALID_PIN_1034),
    UNKNOWN_CONTACT(1040, R.string.UNKNOWN_CONTACT_1040),
    ACCOUNT_DEACTIVATED(1041, R.string.ACCOUNT_DEACTIVATED_1041),
    INVALID_TOKEN(1042, R.string.INVALID_TOKEN_1042),
    DATA_UNAVAILABLE(1043, R.string.DATA_UNAVAILABLE_1043),
    ACCOUNT_UNCONFIRMED(1044, R.string.ACCOUNT_UNCONFIRMED_1044),
    INVALID_E164_NUMBER(1048, R.string.INVALID_E164_NUMBER_1048),
    INVALID_MOBILE_NUMBER(1049, R.string.INVALID_MOBILE_NUMBER_1049),
    BLACKLISTED_MOBILE_NUMBER(1050, R.string.BLACKLISTED_MOBILE_NUMBER_1050),
    LINK_EXPIRED(1051, R.string.LINK_EXPIRED_1051),
    USER_NOT_REACHABLE(1052, R.string.USER_NOT_REACHABLE_1052),
    CALL_BUSY(1053, R.string.CALL_BUSY_1053),
    USER_NOT_AVAILABLE(1054, R.string.USER_NOT_AVAILABLE_1054),
    LINK_CALL_ENDED(1090, R.string.LINK_CALL_ENDED_1090),
    INVALID_LINK(1091, R.string.INVALID_LINK_1091),
    UNKNOWN_DATA_CENTER(1092, R.string.UNKNOWN_DATA_CENTER),
    REGISTRATION_INCOMPLETE(1101, R.string.REGISTRATION_INCOMPLETE),
    NO_WORKBOX_FOUND(1411, R.string.WORKBOX_NOT_FOUND_1411),
    WORKBOX_CLOSED(2201, R.string.WORKBOX_CLOSED_2201),
    COOLDOWN(2406, R.string.COOLDOWN_2406),

    NOT_FOUND(1062, R.string.NOT_FOUND_1062),
    UUID_CONFLICT(2407, R.string.UUID_CONFLICT_2407);

    // --- Static Methods ---

    public static BallyhooExceptionDB[] allValues() {
        // The array is written out by hand, not taken from values(), so any new constant must be
        // listed here too or it will be absent from the result. Its order matches declaration
        // order. Each call builds a new array, so a caller can change it without affecting later
        // calls.
        return new BallyhooExceptionDB[]{
                GENERIC_EXCEPTION, TIMEOUT_EXCEPTION,
                AUTHENTICATION_EXCEPTION, AUTHENTICATION_FAILED, PERMISSION_DENIED,
                SESSION_EXCEPTION, INVALID_SESSION, INVALID_STATE_CHANGE,
                SESSION_USER_EXCEEDED, INVALID_SCHEMA, METHOD_EXCEPTION,
                INVALID_METHOD, INVALID_METHOD_PARAMETER,
                CHAT_EXCEPTION, CHAT_ID_INVALID,
                ALREADY_CONFIRMED, EMAIL_TAKEN, EXISTING_CONTACT, EXPIRED_TOKEN,
                IMAGE_SIZE_OVER_LIMIT, INVALID_EMAIL, INVALID_IMAGE, INVALID_NAME,
                INVALID_PASSWORD, INVALID_SEARCH_TERM, INVALID_STATUS, INVALID_USERNAME,
                UNKNOWN_EMAIL, UNKNOWN_CONTACT_REQUEST, UNKNOWN_PUSH_ID,
                UNKNOWN_REGISTRATION, USERNAME_TAKEN, INVALID_TAG, EXISTING_CONTACT_REQUEST,
                CONTACT_REQUEST_DIRECTION, CONTACT_REQUEST_ACTION, INVALID_PIN,
                UNKNOWN_CONTACT, ACCOUNT_DEACTIVATED, INVALID_TOKEN, DATA_UNAVAILABLE,
                ACCOUNT_UNCONFIRMED, INVALID_E164_NUMBER, INVALID_MOBILE_NUMBER,
                BLACKLISTED_MOBILE_NUMBER, LINK_EXPIRED, USER_NOT_REACHABLE, CALL_BUSY,
                USER_NOT_AVAILABLE, LINK_CALL_ENDED, INVALID_LINK, UNKNOWN_DATA_CENTER,
                REGISTRATION_INCOMPLETE, NO_WORKBOX_FOUND, WORKBOX_CLOSED, COOLDOWN,
                NOT_FOUND, UUID_CONFLICT
        };
    }

    /**
     * Returns the resource id describing err's code, or -1 when err is null or not a
     * BallyhooException. A BallyhooException whose code is missing from this enum, say 9999, still
     * gets GENERIC_EXCEPTION's description through lookup, so -1 signals the wrong kind of
     * throwable, not an unknown code.
     */
    public static int getDescription(Throwable err) {
        if (!isBallyhooException(err)) {
            return -1;
        }

        // The instanceof test above guarantees this cast succeeds.
        BallyhooException bx = ((BallyhooException) err);

        return lookup(bx.getErrorCode());
    }

    /**
     * Returns the raw code without checking it against the enum, so a BallyhooException with code
     * 9999 yields 9999; -1 means err is null or of another type.
     */
    public static int getErrorCode(Throwable err) {
        if (!isBallyhooException(err)) {
            return -1;
        }

        return ((BallyhooException) err).getErrorCode();
    }

    /**
     * Like each single-code predicate below, this delegates to matchesAny, which returns false for
     * throwables that are not BallyhooException and for any other code.
     */
    public static boolean isAccountDeactivatedException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.ACCOUNT_DEACTIVATED);
    }

    public static boolean isAccountUnconfirmedException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.ACCOUNT_UNCONFIRMED);
    }

    /**
     * Checks if this error exception indicates a failed authentication.
     *
     * @param err Throwable to check
     * @return True or false, if this exception indicates a failed authentication
     */
    public static boolean isAuthFailedException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.AUTHENTICATION_FAILED);
    }

    /**
     * Checks if this error indicates that a token has expired.
     *
     * @param err Throwable to check
     * @return True or false, if this exception indicates an expired token
     */
    public static boolean isAuthTokenExpiredException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.EXPIRED_TOKEN);
    }

    public static boolean isBallyhooException(Throwable err) {
        return err instanceof BallyhooException;
    }

    public static boolean isCallBusyException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.CALL_BUSY);
    }

    public static boolean isCooldownException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.COOLDOWN);
    }

    public static boolean isEmailTakenException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.EMAIL_TAKEN);
    }

    public static boolean isInvalidEmailException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_EMAIL);
    }

    public static boolean isInvalidMobileNumberException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_MOBILE_NUMBER);
    }

    public static boolean isInvalidNameException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_NAME);
    }

    public static boolean isInvalidPasswordException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_PASSWORD);
    }

    public static boolean isInvalidSessionException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_SESSION);
    }

    public static boolean isInvalidTokenException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_TOKEN);
    }

    public static boolean isLinkCallEndedException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.LINK_CALL_ENDED);
    }

    public static boolean isNotFoundException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.NOT_FOUND);
    }

    public static boolean isPermissionDeniedException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.PERMISSION_DENIED);
    }

    public static boolean isRegistrationIncompleteException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.REGISTRATION_INCOMPLETE);
    }

    public static boolean isSchemaInvalidException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.INVALID_SCHEMA);
    }

    public static boolean isSessionUserExceededException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.SESSION_USER_EXCEEDED);
    }

    /**
     * True when the code is any of 1042 (INVALID_TOKEN), 1041 (ACCOUNT_DEACTIVATED), 1003
     * (EXPIRED_TOKEN) or 202 (PERMISSION_DENIED). Each branch runs its own type check, and the
     * first match short-circuits the rest.
     */
    public static boolean isTokenRefreshImpossibleException(Throwable e) {
        return isInvalidTokenException(e) || isAccountDeactivatedException(e)
                || isAuthTokenExpiredException(e) || isPermissionDeniedException(e);
    }

    public static boolean isUnknownContactException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.UNKNOWN_CONTACT);
    }

    public static boolean isUnknownDataCenterException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.UNKNOWN_DATA_CENTER);
    }

    public static boolean isUserNotAvailableException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.USER_NOT_AVAILABLE);
    }

    /**
     * Also true for ACCOUNT_DEACTIVATED (1041), so a deactivated account answers true here as well
     * as in isAccountDeactivatedException and isTokenRefreshImpossibleException.
     */
    public static boolean isUserNotReachableException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.USER_NOT_REACHABLE)
                || matchesAny(err, BallyhooExceptionDB.ACCOUNT_DEACTIVATED);
    }

    public static boolean isUuidConflictException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.UUID_CONFLICT);
    }

    public static boolean isWorkboxNotFoundException(Throwable err) {
        return matchesAny(err, BallyhooExceptionDB.NO_WORKBOX_FOUND);
    }

    /**
     * Resolves a code to its description resource id. Codes not declared here give
     * GENERIC_EXCEPTION's description, so an unknown code never leaves this method without a
     * result.
     */
    public static int lookup(int errCode) {
        return lookupEnum(errCode).getDescription();
    }

    public static BallyhooExceptionDB lookupEnum(int errCode) {
        // Scans values() in declaration order and returns the first constant whose code equals
        // errCode, falling back to GENERIC_EXCEPTION. For example, 1411 gives NO_WORKBOX_FOUND and
        // 1412 gives GENERIC_EXCEPTION. values() returns a fresh array, so each call costs one
        // array copy and a linear scan.
        return RefStreams.of(BallyhooExceptionDB.values())
                .filter(entry -> entry.getCode() == errCode)
                .findFirst()
                .orElse(BallyhooExceptionDB.GENERIC_EXCEPTION);
    }

    /**
     * Determine whether or not the specified error matches any of a given set of {@link BallyhooException}
     * errors specified in the second parameter.
     *
     * @param err              Throwable which probably is a {@link BallyhooException}
     * @param ballyhooErrorArr One or more Ballyhoo errors to match
     * @return Whether or not the error matches any of the Ballyhoo errors in the second parameter
     */
    public static boolean matchesAny(Throwable err, BallyhooExceptionDB... ballyhooErrorArr) {
        // A null err fails instanceof and returns false here.
        if (!isBallyhooException(err)) {
            return false;
        }

        BallyhooException bx = ((BallyhooException) err);

        // A null varargs array becomes an empty stream, so both a null array and a call with no
        // constants give false. Only codes are compared, never constant identity. A matched
        // constant then yields code > 0, which every declared code satisfies. For example, err
        // with code 1003 checked against EXPIRED_TOKEN finds 1003 and returns true.
        return Optional.ofNullable(ballyhooErrorArr)
                .map(RefStreams::of)
                .orElse(RefStreams.empty())
                .filter(glueExceptionDB -> glueExceptionDB.getCode() == bx.getErrorCode())
                .findAny()
                .map(glueExceptionDB -> glueExceptionDB.getCode())
                .map(i -> i > 0)
                .orElse(false);
    }

    /**
     * Numeric code compared with BallyhooException.getErrorCode(); lookup and matching rely on it
     * being unique across constants.
     */
    public final int code;
    /**
     * Resource id from R.string for the message tied to this code, returned by getDescription and
     * lookup.
     */
    public final int description;

    // --- Constructors ---

    BallyhooExceptionDB(int code, int description) {
        this.code = code;
        this.description = description;
    }

    // --- Getters ---

    public int getCode() {
        return code;
    }

    public int getDescription() {
        return description;
    }
}
