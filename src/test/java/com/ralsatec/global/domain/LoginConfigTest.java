/*
 * Checks that a LoginConfig written by toJson and parsed by fromJson keeps its login flag,
 * help-dialog flag, phone number, email and user agreement url.
 */
package com.ralsatec.global.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginConfigTest {

    @Test
    public void toJsonIsReadBackByFromJson() {
        LoginConfig config = new LoginConfig();
        config.quLogin = 1;
        config.showHelpDialog = 0;
        config.tellNumber = "+1 555 0100";
        config.email = "help@example.com";
        config.userAgrUrl = "http://a.example/user";

        // The values pass only through the serialized form, so a field that toJson leaves out or
        // fromJson misreads fails one of the assertions below.
        LoginConfig back = LoginConfig.fromJson(config.toJson());
        assertEquals(1, back.quLogin);
        assertEquals(0, back.showHelpDialog);
        assertEquals("+1 555 0100", back.tellNumber);
        assertEquals("help@example.com", back.email);
        assertEquals("http://a.example/user", back.userAgrUrl);
    }
}
