package com.torvevia.license.manager.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field is filled by NLS from the bundle key of the same name, so
 * renaming a field means renaming its key too.
 */
public class LicenseMessages extends NLS {
	private static final java.lang.String BUNDLE_NAME = "com.torvevia.license.manager.ui.messages"; //$NON-NLS-1$

	public static String licensePreferencePage_message;

	public static String licensePreferencePage_instruction;

	public static String licensePreferencePage_unlock;

	public static String licensePreferencePage_unlock_title;

	public static String licensePreferencePage_unlock_message;

	public static String invalid_keycode;

	public static String keycodeUtils_keycode_expired;

	public static String invalid_keycode_title;
	
	/**
	 * Holds the class passed to NLS; the static initializer looks it up by name when this is still
	 * null.
	 */
	static Class messagesClass; 

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, 
				messagesClass == null 
				? (messagesClass = classForName("com.torvevia.license.manager.ui.LicenseMessages")) 
						: messagesClass);
	}
    //***********************************************************************************************
    // Methods
    //***********************************************************************************************

    static Class classForName(java.lang.String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error, so class initialization fails rather
            // than leaving the messages unset.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
