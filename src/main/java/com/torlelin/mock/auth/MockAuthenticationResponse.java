/*
 * Lists the outcomes a mocked authentication can report, each tagged with the device platform it
 * applies to and a pair of integer codes. Every iOS entry has its own response code and message
 * code 0. Android entries often share a response code such as 101 or 104 and are told apart by
 * message code. getAuthenticationResponse turns an arbitrary value into a constant by its name.
 */
package com.torlelin.mock.auth;

import com.torlelin.device.DeviceType;

public enum MockAuthenticationResponse {
    MockFullGUI(DeviceType.IOS, 2, 0),
    Success(DeviceType.IOS, 1, 0),
    StopMock(DeviceType.IOS, 0, 0),
    AuthenticationFailedError(DeviceType.IOS, -1, 0),
    UserCancelError(DeviceType.IOS, -2, 0),
    UserFallbackError(DeviceType.IOS, -3, 0),
    SystemCancelError(DeviceType.IOS, -4, 0),
    PasscodeNotSetError(DeviceType.IOS, -5, 0),
    TouchIDNotAvailableError(DeviceType.IOS, -6, 0),
    TouchIDNotEnrolledError(DeviceType.IOS, -7, 0),
    TouchIDLockoutError(DeviceType.IOS, -8, 0),
    AppCancelError(DeviceType.IOS, -9, 0),
    InvalidContextError(DeviceType.IOS, -10, 0),
    /**
     * For Android only the pair identifies an entry: ERROR_HW_UNAVAILABLE is 104 with 1 and
     * ERROR_UNABLE_TO_PROCESS is 104 with 2.
     */
    AUTHENTICATION_SUCCEEDED(DeviceType.ANDROID, 102, 0),
    AUTHENTICATION_FAILED(DeviceType.ANDROID, 103, 0),
    ERROR_CANCELED(DeviceType.ANDROID, 104, 5),
    ERROR_HW_UNAVAILABLE(DeviceType.ANDROID, 104, 1),
    ERROR_LOCKOUT(DeviceType.ANDROID, 104, 7),
    ERROR_NO_SPACE(DeviceType.ANDROID, 104, 4),
    ERROR_TIMEOUT(DeviceType.ANDROID, 104, 3),
    ERROR_UNABLE_TO_PROCESS(DeviceType.ANDROID, 104, 2),
    ERROR_VENDOR_BASE(DeviceType.ANDROID, 104, 1000),
    FP_ACQUIRED_GOOD(DeviceType.ANDROID, 101, 0),
    FP_ACQUIRED_PARTIAL(DeviceType.ANDROID, 101, 1),
    FP_ACQUIRED_INSUFFICIENT(DeviceType.ANDROID, 101, 2),
    FP_ACQUIRED_IMAGER_DIRTY(DeviceType.ANDROID, 101, 3),
    FP_ACQUIRED_TOO_SLOW(DeviceType.ANDROID, 101, 4),
    FP_ACQUIRED_TOO_FAST(DeviceType.ANDROID, 101, 5),
    FP_ACQUIRED_VENDOR_BASE(DeviceType.ANDROID, 101, 1000);

    private final DeviceType type;
    private final int authenticationResponseCode;
    private final int authenticationMsgCode;

    MockAuthenticationResponse(DeviceType type, int authenticationResponseCode, int authenticationMsgCode) {
        this.type = type;
        this.authenticationResponseCode = authenticationResponseCode;
        this.authenticationMsgCode = authenticationMsgCode;
    }

    public DeviceType getType() {
        return type;
    }

    public int getAuthenticationResponseCode() {
        return authenticationResponseCode;
    }
    
    public int getAuthenticationMsgCode() {
        return authenticationMsgCode;
    }
    
    /**
     * Looks the constant up by the exact, case-sensitive name from String.valueOf of the argument.
     * An unknown name, including the "null" text produced for a null argument, yields null instead
     * of an exception.
     */
    public static MockAuthenticationResponse getAuthenticationResponse(Object authenticationResponse){
        try {
			return MockAuthenticationResponse.valueOf(String.valueOf(authenticationResponse));
		} catch (Exception e) {
			return null;
		}
    }
}
