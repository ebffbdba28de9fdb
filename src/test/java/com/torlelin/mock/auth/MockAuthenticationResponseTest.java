/*
 * Checks that MockAuthenticationResponse constants are found by exact, case-sensitive name, also
 * from a StringBuilder holding the name, and that null or unknown names give null.
 */
package com.torlelin.mock.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torlelin.device.DeviceType;

import org.junit.jupiter.api.Test;

class MockAuthenticationResponseTest {

    @Test
    void looksUpByExactName() {
        // ERROR_LOCKOUT is an Android response carrying its own response and message codes.
        MockAuthenticationResponse response = MockAuthenticationResponse.getAuthenticationResponse("ERROR_LOCKOUT");
        assertEquals(DeviceType.ANDROID, response.getType());
        assertEquals(104, response.getAuthenticationResponseCode());
        assertEquals(7, response.getAuthenticationMsgCode());
        assertEquals(MockAuthenticationResponse.Success, MockAuthenticationResponse.getAuthenticationResponse(new StringBuilder("Success")));
    }

    @Test
    void unknownNamesGiveNull() {
        assertNull(MockAuthenticationResponse.getAuthenticationResponse(null));
        assertNull(MockAuthenticationResponse.getAuthenticationResponse("success"));
    }
}
