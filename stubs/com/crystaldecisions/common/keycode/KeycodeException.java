/*
 * Stand-in for the keycode decoder (keycodeDecoder.jar), which cannot be had: see KeyDecoderV2.
 */
package com.crystaldecisions.common.keycode;

/**
 * Thrown when a keycode cannot be decoded.
 */
public class KeycodeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public KeycodeException(String message)
	{
		super(message);
	}
}
