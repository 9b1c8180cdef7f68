package com.torvevia.license.manager.ui;

import com.torvevia.integration.capabilities.logging.LogManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;
import org.w3c.dom.Element;

/**
 * The example host: it does the part of Eclipse that no registry serves, and no more.
 * <p>
 * With no arguments it opens the preference page that plugin.xml registers in a PreferenceDialog.
 * With an Eclipse home folder and a keycode it starts an Eclipse platform runtime (an embedded
 * Equinox holding the update manager and this plug-in) on that folder and installs the keycode with
 * KeycodeInstaller.
 */
public class Example
{
	static final String PLUGIN_ID = "com.torvevia.license.manager.ui"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception
	{
		if (args.length == 2)
		{
			if (!install(new File(args[0]), args[1]))
				System.exit(1);
			return;
		}
		Display display = new Display();
		createDialog().open();
		display.dispose();
	}

	/**
	 * @return A dialog showing the page registered under org.eclipse.ui.preferencePages.
	 */
	static PreferenceDialog createDialog() throws Exception
	{
		Element page = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(Example.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("page").item(0); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(page.getAttribute("id"), //$NON-NLS-1$
			(IPreferencePage) Class.forName(page.getAttribute("class")).getDeclaredConstructor().newInstance())); //$NON-NLS-1$
		return new PreferenceDialog(null, manager);
	}

	/**
	 * Installs the keycode into the Eclipse home inside a platform runtime started for it.
	 * 
	 * @return <code>false</code> if the install failed; the failure is logged as the page logs it.
	 */
	static boolean install(File home, String keycode) throws Exception
	{
		Map config = new HashMap();
		config.put("osgi.install.area", home.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		Framework framework = ((FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next()).newFramework(config);
		framework.start();
		try
		{
			BundleContext context = framework.getBundleContext();
			// Sorted by name, so org.apache.felix.scr starts before the org.eclipse bundles.
			File[] jars = new File("target/bundles").listFiles(); //$NON-NLS-1$
			Arrays.sort(jars);
			Bundle[] bundles = new Bundle[jars.length];
			for (int i = 0; i < jars.length; i++)
				bundles[i] = context.installBundle(jars[i].toURI().toString());
			Bundle plugin = context.installBundle("reference:" + new File("target/classes").toURI()); //$NON-NLS-1$ //$NON-NLS-2$
			framework.adapt(FrameworkWiring.class).resolveBundles(null);
			for (int i = 0; i < bundles.length; i++)
				bundles[i].start();
			plugin.start();
			try
			{
				plugin.loadClass("com.torvevia.license.manager.ui.internal.KeycodeInstaller") //$NON-NLS-1$
					.getMethod("installKeycode", String.class, plugin.loadClass("org.eclipse.core.runtime.IProgressMonitor")) //$NON-NLS-1$ //$NON-NLS-2$
					.invoke(null, keycode, plugin.loadClass("org.eclipse.core.runtime.NullProgressMonitor").getDeclaredConstructor().newInstance()); //$NON-NLS-1$
				return true;
			}
			catch (InvocationTargetException e)
			{
				LogManager.getInstance().message(10000, PLUGIN_ID, e.getCause());
				return false;
			}
		}
		finally
		{
			framework.stop();
			framework.waitForStop(0);
		}
	}
}
