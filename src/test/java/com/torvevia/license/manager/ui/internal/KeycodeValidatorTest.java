/*
 * Checks that KeycodeValidator.validateKeycode refuses a keycode the decoder refuses, throwing a
 * ValidationException that carries the decoder's own message.
 */
package com.torvevia.license.manager.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.crystaldecisions.common.keycode.KeycodeDecoderFactory;
import com.crystaldecisions.common.keycode.KeycodeException;

import org.junit.jupiter.api.Test;

/**
 * Job 3: the keycode check, behind the decoder.
 */
class KeycodeValidatorTest
{
	@Test
	void refusesKeycodeWithDecoderReason()
	{
		final String keycode = "12345-1234567-1234567-1234"; //$NON-NLS-1$
		// The expected reason is read from the decoder rather than written out, so the test holds
		// whatever message the decoder gives.
		KeycodeException refusal = assertThrows(KeycodeException.class,
			() -> KeycodeDecoderFactory.getKeycodeDecoderV2().SetKey(keycode));
		ValidationException e = assertThrows(ValidationException.class, () -> KeycodeValidator.validateKeycode(keycode));
		assertEquals(refusal.getMessage(), e.getMessage());
	}
}
