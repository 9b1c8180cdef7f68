package com.torvevia.integration.capabilities.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes messages to the log named after the plug-in that reports them (java.util.logging, whose
 * default handler prints to the console).
 */
public class LogManager
{
	private static final LogManager INSTANCE = new LogManager();

	/**
	 * @return The shared log manager.
	 */
	public static LogManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Logs an error.
	 * 
	 * @param code The message code.
	 * @param pluginId The ID of the plug-in that reports the error.
	 * @param t The error.
	 */
	public void message(int code, String pluginId, Throwable t)
	{
		Logger.getLogger(pluginId).log(Level.SEVERE, pluginId + " [" + code + "]", t); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
