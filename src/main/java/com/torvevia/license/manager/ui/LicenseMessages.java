/*
 * Holds the localized strings for the license preference page as public static fields, which NLS
 * fills when the class is first loaded.
 */
package com.torvevia.license.manager.ui;

import org.eclipse.osgi.util.NLS;

public class LicenseMessages extends NLS {
	/**
	 * Base name of the properties bundle; its keys must match the field names below for NLS to
	 * assign them.
	 */
	private static final String BUNDLE_NAME = "com.torvevia.license.manager.ui.messages"; //$NON-NLS-1$

	public static String licensePreferencePage_message;

	public static String licensePreferencePage_instruction;

	public static String licensePreferencePage_unlock;

	public static String licensePreferencePage_unlock_title;

	public static String licensePreferencePage_unlock_message;

	public static String invalid_keycode;

	public static String keycodeUtils_keycode_expired;

	public static String invalid_keycode_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
	}
}
