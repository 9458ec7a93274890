/*
 * Checks the input rules in Validate and how ResultMapper turns a Response into its payload or an
 * APIException, under the Robolectric runner and with no SDK start. The cases pin the boundaries
 * the login, register, phone and real-name jobs rely on, so a change to a rule shows up here
 * first.
 */
package com.mitanor.sdk.http.api;

import com.mitanor.sdk.http.model.APIException;
import com.mitanor.sdk.http.response.Response;
import com.mitanor.sdk.utils.Validate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the login, register, phone and real-name jobs check input by, and the answer's unwrapping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aPhoneIsElevenDigitsOfAMobileNumber() {
        assertTrue(Validate.isPhone("13812345678"));
        assertFalse(Validate.isPhone("12812345678"));
        assertFalse(Validate.isPhone("1381234567"));
        assertFalse(Validate.isPhone("10001"));
        assertFalse(Validate.isPhone(null));
    }

    @Test
    public void anIdCardIsSeventeenDigitsAndACheckCharacter() {
        assertTrue(Validate.is18ByteIdCard("11010519491231002X"));
        assertTrue(Validate.is18ByteIdCard("110105194912310021"));
        assertFalse(Validate.is18ByteIdCard("11010519491231002"));
        assertFalse(Validate.is18ByteIdCard("1101051949123100AX"));
    }

    @Test
    public void aPasswordIsSixToSixteenCharacters() {
        assertFalse(Validate.isValidatePassword("12345"));
        assertTrue(Validate.isValidatePassword("123456"));
        assertTrue(Validate.isValidatePassword("1234567890123456"));
        assertFalse(Validate.isValidatePassword("12345678901234567"));
        assertFalse(Validate.isValidatePassword(null));
    }

    @Test
    public void aMaskKeepsTheEnds() {
        assertEquals("138****5678", Validate.replaceWithStar("13812345678", 3, 4));
        assertEquals("10**1", Validate.replaceWithStar("10001", 2, 1));
        assertNull(Validate.replaceWithStar("", 3, 4));
    }

    /**
     * Builds an answer by setting fields directly, as if parsed from the server.
     */
    private static Response<String> answer(int code, String msg, String data) {
        Response<String> response = new Response<>();
        response.code = code;
        response.msg = msg;
        response.data = data;
        return response;
    }

    @Test
    public void onlyTheSuccessCodeGivesThePayload() {
        ResultMapper<String> mapper = new ResultMapper<>();
        assertEquals("dev1", mapper.call(answer(Response.SUCCESS, "ok", "dev1")));
        assertNull(mapper.call(answer(Response.SUCCESS, "ok", null)));
        try {
            mapper.call(answer(Response.TOKEN_INVALID, "登录已失效", null));
            fail("an error answer was taken as a payload");
        } catch (APIException e) {
            assertEquals(Response.TOKEN_INVALID, e.code);
            assertEquals("登录已失效", e.getMessage());
        }
    }
}
