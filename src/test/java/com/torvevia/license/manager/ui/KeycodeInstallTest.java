/*
 * Runs Example.install on a temporary Eclipse home and inspects what it leaves behind. The first
 * test follows a successful install through the unpacked feature folder, the plug-in jar with its
 * keycode entry, and platform.xml. The second starts from a platform.xml whose only site is
 * disabled, and expects a false result, a logged IOException and no plug-in written.
 */
package com.torvevia.license.manager.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.license.manager.ui.internal.UpdateSiteGenerator;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4 and 6: KeycodeInstaller inside the platform runtime that the example starts.
 */
class KeycodeInstallTest
{
	private static final String KEYCODE = "12345-1234567-1234567-1234"; //$NON-NLS-1$

	@Test
	void installsKeycodeFeatureIntoEclipseHome(@TempDir File home) throws Exception
	{
		File tmp = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		FilenameFilter sites = (dir, file) -> file.startsWith("cr4e"); //$NON-NLS-1$
		// Counts the temp-folder entries whose names start with cr4e, so the last check can
		// require the install to leave that number unchanged.
		int before = tmp.list(sites).length;
		assertTrue(Example.install(home, KEYCODE));

		String[] features = new File(home, "features").list(); //$NON-NLS-1$
		assertEquals(1, features.length);
		String name = features[0];
		// The single feature name must carry the fixed prefix and end in _11.8.0, for example
		// com.torvevia.keycodes.jrc.11.8.0.42_11.8.0.
		assertTrue(name.startsWith("com.torvevia.keycodes.jrc.11.8.0.") && name.endsWith("_11.8.0"), name); //$NON-NLS-1$ //$NON-NLS-2$
		// The feature is checked as a folder holding feature.xml, while the plug-in of the same
		// name must stay a jar.
		assertTrue(new File(home, "features/" + name + "/feature.xml").isFile()); //$NON-NLS-1$ //$NON-NLS-2$
		ZipFile plugin = new ZipFile(new File(home, "plugins/" + name + ".jar")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(KEYCODE, new String(plugin.getInputStream(plugin.getEntry(UpdateSiteGenerator.KEYCODE_ENTRY)).readAllBytes(), "UTF-8")); //$NON-NLS-1$
		plugin.close();
		// The prefix holds no underscore, so cutting at the first one drops the version:
		// com.torvevia.keycodes.jrc.11.8.0.42_11.8.0 gives com.torvevia.keycodes.jrc.11.8.0.42.
		String id = name.substring(0, name.indexOf('_'));
		assertTrue(Files.readString(new File(home, "configuration/org.eclipse.update/platform.xml").toPath()).contains("id=\"" + id + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(before, tmp.list(sites).length);
	}

	@Test
	void failureWithoutEnabledSiteIsLogged(@TempDir File home) throws Exception
	{
		File config = new File(home, "configuration/org.eclipse.update"); //$NON-NLS-1$
		config.mkdirs();
		Files.writeString(new File(config, "platform.xml").toPath(), //$NON-NLS-1$
			"<config version=\"3.0\"><site enabled=\"false\" url=\"platform:/base/\"/></config>"); //$NON-NLS-1$
		// Keeps only each record's throwable, so the first entry is what the failing install
		// passed to the log.
		final List logged = new ArrayList();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { logged.add(record.getThrown()); }
			public void flush() { }
			public void close() { }
		};
		Logger logger = Logger.getLogger(Example.PLUGIN_ID);
		logger.addHandler(handler);
		try
		{
			assertFalse(Example.install(home, KEYCODE));
		}
		finally
		{
			// Removed in finally because the logger is shared by name and would otherwise keep
			// collecting records in later tests.
			logger.removeHandler(handler);
		}
		assertEquals("java.io.IOException", logged.get(0).getClass().getName()); //$NON-NLS-1$
		assertFalse(new File(home, "plugins").exists()); //$NON-NLS-1$
	}
}
