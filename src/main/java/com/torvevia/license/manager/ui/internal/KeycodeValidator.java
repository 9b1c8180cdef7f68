package com.torvevia.license.manager.ui.internal;

import com.torvevia.license.manager.ui.LicenseMessages;
import com.crystaldecisions.common.keycode.KeyDecoderV2;
import com.crystaldecisions.common.keycode.KeycodeDecoderFactory;
import com.crystaldecisions.common.keycode.KeycodeException;

/**
 * Checker that makes sure the keycode being installed is valid and not expired.  
 */
public class KeycodeValidator
{
	private static final int MIN_PRODUCT_VERSION = 110;
	private static final int MAX_PRODUCT_VERSION = 115;
	private static final String KC_PRODUCT_VERSION = "KC.ProductVersion"; //$NON-NLS-1$
	private static final String KC_OLD_PRODUCT_ENUM = "KC.OldProductEnum"; //$NON-NLS-1$
	private static final String KC_ENABLE_JRC = "JRC.EnableJRC"; //$NON-NLS-1$
	
	/**
	 * Validates the given keycode.
	 * 
	 * @param keycode The keycode to validate.
	 * @throws ValidationException Thrown if the keycode is invalid or expired.
	 */
	public static void validateKeycode(String keycode)
		throws ValidationException
	{
		KeyDecoderV2 kd = KeycodeDecoderFactory.getKeycodeDecoderV2();
		try
		{
			kd.SetKey(keycode);
			
			// Older keycodes are checked by product enum, newer ones by the JRC flag.
			boolean isValid = false;
			int version = getProperty(kd, KC_PRODUCT_VERSION);
			if (version < 115)
			{
				int product = getProperty(kd, KC_OLD_PRODUCT_ENUM);
				isValid = (product == 34) ||
						  (product == 6) ||
						  (product == 27);
			}
			else
			{
				isValid = (getProperty(kd, KC_ENABLE_JRC) > 0);
			}
			if ((version < MIN_PRODUCT_VERSION) ||
				(version > MAX_PRODUCT_VERSION) ||
				!isValid)
			{
				throw new ValidationException(LicenseMessages.invalid_keycode);
			}

			try
			{
				if (kd.IsExpired())
					throw new ValidationException(LicenseMessages.keycodeUtils_keycode_expired);
			}
			catch (KeycodeException e)
			{
				// ignored - expiry could not be determined.
			}
		}
		catch (KeycodeException e)
		{
			throw new ValidationException(e.getMessage());
		}
	}

	/**
	 * Retrieves a property value from the keycode.
	 *  
	 * @param kd The keycode decoder.
	 * @param property Name of the property to retrieve.
	 * @return The value of the property or -1 if the property was not found.
	 */
	private static int getProperty(KeyDecoderV2 kd, String property)
	{
		try
		{
			return (int)kd.GetProperty(property);
		} 
		catch (KeycodeException e) 
		{
			return -1;
		}
	}

}
