package com.torvevia.license.manager.ui.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Generates an update site holding one feature and one plug-in that carries a keycode.
 */
public class UpdateSiteGenerator
{
	/** The entry of the plug-in jar that holds the keycode. */
	public static final String KEYCODE_ENTRY = "keycode.txt"; //$NON-NLS-1$

	private static long lastId;

	/**
	 * Writes site.xml, features/&lt;id&gt;_&lt;version&gt;.jar and plugins/&lt;id&gt;_&lt;version&gt;.jar
	 * under the given location.
	 * 
	 * @param location The update site folder; it is created if needed.
	 * @param id The ID of both the feature and the plug-in.
	 * @param version The version of both the feature and the plug-in.
	 * @param keycode The keycode the plug-in holds.
	 * @throws IOException If a file cannot be written.
	 */
	public static void createUpdateSite(File location, String id, String version, String keycode)
		throws IOException
	{
		String name = id + "_" + version + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
		JarOutputStream feature = createJar(new File(location, "features"), name, new Manifest()); //$NON-NLS-1$
		feature.putNextEntry(new ZipEntry("feature.xml")); //$NON-NLS-1$
		write(feature, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + //$NON-NLS-1$
			"<feature id=\"" + id + "\" label=\"Keycode\" version=\"" + version + "\">\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"\t<license>Keycode</license>\n" + //$NON-NLS-1$
			"\t<plugin id=\"" + id + "\" version=\"" + version + "\" download-size=\"0\" install-size=\"0\" unpack=\"false\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"</feature>\n"); //$NON-NLS-1$

		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		attributes.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.putValue("Bundle-SymbolicName", id); //$NON-NLS-1$
		attributes.putValue("Bundle-Version", version); //$NON-NLS-1$
		JarOutputStream plugin = createJar(new File(location, "plugins"), name, manifest); //$NON-NLS-1$
		plugin.putNextEntry(new ZipEntry(KEYCODE_ENTRY));
		write(plugin, keycode);

		write(new FileOutputStream(new File(location, "site.xml")), //$NON-NLS-1$
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<site>\n" + //$NON-NLS-1$
			"\t<feature url=\"features/" + name + "\" id=\"" + id + "\" version=\"" + version + "\"/>\n</site>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return An ID, made of digits, that differs from every one returned before in this session.
	 */
	public static synchronized String getUniqueId()
	{
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return Long.toString(lastId);
	}

	private static JarOutputStream createJar(File dir, String name, Manifest manifest) throws IOException
	{
		dir.mkdirs();
		return new JarOutputStream(new FileOutputStream(new File(dir, name)), manifest);
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		try
		{
			out.write(text.getBytes("UTF-8")); //$NON-NLS-1$
		}
		finally
		{
			out.close();
		}
	}
}
