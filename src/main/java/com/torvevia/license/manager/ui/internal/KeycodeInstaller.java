package com.torvevia.license.manager.ui.internal;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.standalone.InstallCommand;

/**
 * Installer for keycodes.  This installer generates an update site and installs it
 * to an eclipse configuration.
 */
public class KeycodeInstaller
{
	private static final String SEPARATOR = "."; //$NON-NLS-1$
	private static final String TEMP_FILE_PREFIX = "cr4e"; //$NON-NLS-1$

	/**
	 * Installs the given keycode in the most appropriate eclipse configuration.
	 * 
	 * @param keycode The keycode to install.
	 * @param monitor Progress monitor for the install.
	 * @throws Exception If an error occurs during installation.
	 */
	public static void installKeycode(String keycode, IProgressMonitor monitor) throws Exception
	{
		File updateSite = null;
		try
		{
			String id = generateId();
			updateSite = getUpdateSiteLocation(id);
			UpdateSiteGenerator.createUpdateSite(updateSite, id, "11.8.0", keycode); //$NON-NLS-1$
			installBundle(updateSite, id, "11.8.0", monitor); //$NON-NLS-1$
		}
		finally
		{
			if (updateSite != null)
				deleteDir(updateSite);
		}
	}
	
	/**
	 * Get a temporary location to use for the update site.	
	 * 
	 * @param id The update site ID (currently unused).
	 * @return A file instance.
	 * @throws IOException If an error happens creating the file.
	 */
	static File getUpdateSiteLocation(String id) throws IOException
	{
		File result = File.createTempFile(TEMP_FILE_PREFIX, null);
		if (result.exists())
			result.delete();
		return result;
	}
	
	/**
	 * @return An suitable ID for generating an update site.
	 * @throws Exception
	 */
	private static String generateId() throws Exception
	{
		String id = null;
		final String baseId = UpdateSiteGenerator.getUniqueId();
		
		// find an id that is not already configured, appending a counter if needed.
		int count = 1;
		do
		{
			id = "com.torvevia.keycodes.jrc." + //$NON-NLS-1$
				"11.8.0" + //$NON-NLS-1$
				SEPARATOR + baseId;
			if (count > 1)
				id += SEPARATOR + count;
			++count;
		}
		while (isFeatureConfigured(id));
		return id;
	}
	
	/**
	 * Checks whether the feature with the given ID is already configured.
	 * 
	 * @param id The feature ID.
	 * @return <code>true</code> if the feature is already configured, <code>false</code> otherwise.
	 * @throws CoreException If an error occurs.
	 */
	private static boolean isFeatureConfigured(String id) throws CoreException
	{
		ILocalSite site = SiteManager.getLocalSite();
		IConfiguredSite[] configuredSites = site.getCurrentConfiguration().getConfiguredSites();
		for (int i = 0; i < configuredSites.length; ++i)
		{
			IConfiguredSite configuredSite = configuredSites[i];
			IFeatureReference[] features = configuredSite.getFeatureReferences();
			for (int j = 0; j < features.length; ++j)
			{
				IFeatureReference feature = features[j];
				if (id.equals(feature.getVersionedIdentifier().getIdentifier()))
					return true;
			}
		}
		return false;
	}
	
    /**
     * Deletes a directory.
     * 
     * @param dir The directory to delete.
     * @return <code>true</code> if the directory was deleted successfully.
     */
  	private static boolean deleteDir(File dir)
	{
		if (dir.isDirectory())
		{
        	String[] children = dir.list();
            for (int i=0; i<children.length; i++)
            	if (!deleteDir(new File(dir, children[i])))
                	return false;
    	}
    	return dir.delete();
  	}
  	
  	/**
  	 * Returns a local writable site location where bundles can be installed.
  	 * The first enabled local site whose directory is writable by the current
  	 * user is used.
  	 * If no such site can be found, <code>null</code> is returned.
  	 * 
  	 * @return The file location of the local site, or <code>null</code> if there is no local
  	 * available site.
  	 * @throws Exception If an error occurs.
  	 */
  	private static String getTargetConfigurationLocation() throws Exception
  	{
  		String result = null;
		ILocalSite site = SiteManager.getLocalSite();
		IConfiguredSite[] configuredSites = site.getCurrentConfiguration().getConfiguredSites();
		for (int i = 0; i < configuredSites.length; ++i)
		{
			IConfiguredSite configuredSite = configuredSites[i];
			URL url = configuredSite.getSite().getURL();
			if ((url != null) && "file".equalsIgnoreCase(url.getProtocol())) //$NON-NLS-1$
			{
				String fileName = url.getFile();
				File file = new File(fileName);
				if (file.canWrite() &&
					configuredSite.isEnabled())
				{
					result = configuredSite.getSite().getURL().getFile();
					break;
				}
			}
		}
		return result;
  	}
  	
  	/**
  	 * Utility method to install the bundle in the given update site file.
  	 * 
  	 * @param updateSite A file pointing to the fake update site where the 
  	 * generated feature lives.
  	 * @param id The generated feature ID.
  	 * @param version The generated feature version.
  	 * @param monitor Progress monitor for the install operation.
  	 * @throws Exception
  	 */
  	private static void installBundle(File updateSite, String id, String version, IProgressMonitor monitor)
  		throws Exception
  	{
  		String location = getTargetConfigurationLocation();
  		if (location == null)
  			throw new IOException();
		InstallCommand install = new InstallCommand(
			id,
			version,
			updateSite.toURL().toExternalForm(),
			location,
			Boolean.FALSE.toString());
		
		if (!install.run(monitor))
			throw new IOException(updateSite.toURL().toExternalForm());
  	}
}
