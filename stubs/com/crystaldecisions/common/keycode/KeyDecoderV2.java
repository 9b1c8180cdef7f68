/*
 * Stand-in for the keycode decoder (keycodeDecoder.jar), which cannot be had. It is the decoder of
 * a licence check, so it decodes nothing: every keycode is refused.
 */
package com.crystaldecisions.common.keycode;

/**
 * A keycode decoder that refuses every keycode.
 */
public class KeyDecoderV2
{
	private static final String REFUSED = "This keycode decoder is a stand-in and accepts no keycode."; //$NON-NLS-1$

	public void SetKey(String keycode) throws KeycodeException
	{
		throw new KeycodeException(REFUSED);
	}

	public long GetProperty(String property) throws KeycodeException
	{
		throw new KeycodeException(REFUSED);
	}

	public boolean IsExpired() throws KeycodeException
	{
		throw new KeycodeException(REFUSED);
	}
}
