/*
 * Stand-in for the push SDK's error table: the errors the plug-in names, each with a code of its own.
 */
package com.huawei.hms.aaid.constant;

import com.huawei.hms.common.ApiException;

public enum ErrorEnum {
    ERROR_NO_NETWORK,
    ERROR_NO_TOKEN,
    ERROR_NO_RIGHT,
    ERROR_TOKEN_DECRYPT,
    ERROR_NOT_ALLOW_CROSS_APPLY,
    ERROR_INVALID_PARAMETERS,
    ERROR_MULTISENDER_NO_RIGHT,
    ERROR_PUSH_SERVER,
    ERROR_STORAGE_LOCATION_EMPTY,
    ERROR_FETCH_DOMAIN_FAILED,
    ERROR_TOPIC_SEND,
    ERROR_ARGUMENTS_INVALID,
    ERROR_TOKENSIGN_VALID,
    ERROR_TOPIC_EXCEED;

    public int getExternalCode() {
        // Codes follow declaration order, unlike the SDK's fixed codes.
        return 900001 + ordinal();
    }

    public ApiException toApiException() {
        return new ApiException(getExternalCode(), name());
    }
}
