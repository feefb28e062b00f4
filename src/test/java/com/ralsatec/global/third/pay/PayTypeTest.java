/*
 * Checks PayType.fromType: a known code maps to its type, and an unknown code gives WEB_PAY only
 * when the second argument asks for the fallback, otherwise __MAX__.
 */
package com.ralsatec.global.third.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTypeTest {

	@Test
	public void unknownTypeFallsBackToWebPayOnlyWhenAsked() {
		assertEquals(PayType.GOOGLE_PLAY, PayType.fromType(2, false));
		assertEquals(PayType.WEB_PAY, PayType.fromType(99, true));
		assertEquals(PayType.__MAX__, PayType.fromType(99, false));
	}
}
