/*
 * Stand-in for the keycode decoder (keycodeDecoder.jar), which cannot be had: see KeyDecoderV2.
 */
package com.crystaldecisions.common.keycode;

/**
 * Hands out keycode decoders.
 */
public class KeycodeDecoderFactory
{
	public static KeyDecoderV2 getKeycodeDecoderV2()
	{
		return new KeyDecoderV2();
	}
}
