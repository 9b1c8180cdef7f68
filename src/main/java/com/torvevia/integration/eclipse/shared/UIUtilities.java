package com.torvevia.integration.eclipse.shared;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Access to the workbench's UI services, with fallbacks for when no workbench is running.
 */
public class UIUtilities
{
	/**
	 * @return The running workbench's help system, or <code>null</code> when no workbench runs.
	 */
	public static IWorkbenchHelpSystem getHelpSystem()
	{
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getHelpSystem() : null;
	}

	/**
	 * @return The running workbench's display, else the default display.
	 */
	public static Display getDisplay()
	{
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
	}
}
