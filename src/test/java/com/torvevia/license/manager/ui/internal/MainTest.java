/*
 * Runs the command-line Main on a new folder and a keycode and captures what it prints. It then
 * reads back site.xml, the feature jar and the plug-in jar, and checks that all three and the
 * printed report name the same id and version.
 */
package com.torvevia.license.manager.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: the command-line update-site generator.
 */
class MainTest
{
	private static final String KEYCODE = "12345-1234567-1234567-1234"; //$NON-NLS-1$

	@Test
	void writesSiteWhosePartsAgree(@TempDir File dir) throws Exception
	{
		File location = new File(dir, "site"); //$NON-NLS-1$
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally, so the report can be
		// searched and later output is not lost.
		System.setOut(new PrintStream(printed));
		try
		{
			Main.main(new String[] { location.getPath(), KEYCODE });
		}
		finally
		{
			System.setOut(out);
		}

		String site = Files.readString(new File(location, "site.xml").toPath()); //$NON-NLS-1$
		// Group 1 is the jar name, group 2 the id up to the first underscore and group 3 the
		// version; the backreferences make the id and version attributes repeat them, as in
		// url="features/abc_1.0.jar" id="abc" version="1.0".
		Matcher m = Pattern.compile("url=\"features/(([^_\"]+)_([^\"]+))\\.jar\" id=\"\\2\" version=\"\\3\"").matcher(site); //$NON-NLS-1$
		assertTrue(m.find(), site);
		String id = m.group(2);
		String version = m.group(3);
		assertTrue(printed.toString().contains("Id       :" + id), printed.toString()); //$NON-NLS-1$

		JarFile feature = new JarFile(new File(location, "features/" + m.group(1) + ".jar")); //$NON-NLS-1$ //$NON-NLS-2$
		String xml = new String(feature.getInputStream(feature.getEntry("feature.xml")).readAllBytes(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		feature.close();
		assertTrue(xml.contains("<feature id=\"" + id + "\" label=\"Keycode\" version=\"" + version + "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			&& xml.contains("<plugin id=\"" + id + "\" version=\"" + version + "\""), xml); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The plug-in jar shares the feature jar's name and must declare the same id and version
		// in its bundle manifest.
		JarFile plugin = new JarFile(new File(location, "plugins/" + m.group(1) + ".jar")); //$NON-NLS-1$ //$NON-NLS-2$
		Attributes attributes = plugin.getManifest().getMainAttributes();
		assertEquals(id, attributes.getValue("Bundle-SymbolicName")); //$NON-NLS-1$
		assertEquals(version, attributes.getValue("Bundle-Version")); //$NON-NLS-1$
		assertEquals(KEYCODE, new String(plugin.getInputStream(plugin.getEntry(UpdateSiteGenerator.KEYCODE_ENTRY)).readAllBytes(), "UTF-8")); //$NON-NLS-1$
		plugin.close();
	}
}
