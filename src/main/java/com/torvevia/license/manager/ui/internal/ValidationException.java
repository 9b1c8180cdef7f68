package com.torvevia.license.manager.ui.internal;

/**
 * Thrown by {@link KeycodeValidator} when a keycode is invalid or expired; the message says why.
 */
public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a ValidationException.
	 * 
	 * @param message The reason the keycode was refused.
	 */
	public ValidationException(String message)
	{
		super(message);
	}
}
