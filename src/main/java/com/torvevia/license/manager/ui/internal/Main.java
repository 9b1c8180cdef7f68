package com.torvevia.license.manager.ui.internal;

import java.io.File;

/**
 * Utility class to generate an update site for the specified update site path and keycode.
 */
public class Main
{
	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			printUsage();
			System.exit(1);
		}
		String path = args[0];
		String keycode = args[1];
		File location = new File(path);
		location.mkdirs();
		try
		{
			String id = generateId();
			UpdateSiteGenerator.createUpdateSite(location, id, "11.8.0", keycode); //$NON-NLS-1$
			System.out.println("Keycode generated successfully."); //$NON-NLS-1$
			System.out.println("Location :" + path); //$NON-NLS-1$
			System.out.println("Keycode  :" + keycode); //$NON-NLS-1$
			System.out.println("Id       :" + id); //$NON-NLS-1$
			System.out.println();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * @return An suitable ID for generating an update site.
	 * @throws Exception
	 */
	private static String generateId() throws Exception
	{
		final String baseId = UpdateSiteGenerator.getUniqueId();
		String id = "com.torvevia.keycodes.jrc." + //$NON-NLS-1$
			"11.8.0" + //$NON-NLS-1$
			"." + baseId; //$NON-NLS-1$
		return id;
	}

	private static void printUsage()
	{
		System.out.println("Usage: java -cp [keycodeDecoder.jar];[this jar] com.torvevia.license.manager.ui.internal.Main [location] [keycode] "); //$NON-NLS-1$
		System.out.println();
		System.out.println("[keycodeDecoder.jar] = full path to keycodeDecoder.jar"); //$NON-NLS-1$
		System.out.println("[this jar] = full path to this jar"); //$NON-NLS-1$
		System.out.println("[location] = full path to a writable directory to save the update site"); //$NON-NLS-1$
		System.out.println("[keycode] = keycode to add"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Upon completion, the update site will be created.  Note that no validation"); //$NON-NLS-1$
		System.out.println("is performed on the keycode."); //$NON-NLS-1$
		System.out.println();
	}
}
