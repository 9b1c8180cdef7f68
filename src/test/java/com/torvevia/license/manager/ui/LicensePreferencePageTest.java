/*
 * Opens the preference dialog once for all tests, without blocking, and finds the page's label,
 * four text fields and their separators by position. Every test drives that same dialog through
 * synthetic events and reads the results after draining the event queue. Before each test the
 * fields are emptied and the shell is made active, so focus checks start from a known state.
 */
package com.torvevia.license.manager.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.common.keycode.KeycodeDecoderFactory;
import com.crystaldecisions.common.keycode.KeycodeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1-3: the page as the example opens it, under Xvfb.
 */
class LicensePreferencePageTest
{
	/**
	 * Each group fills its field exactly, matching the limits 5, 7, 7 and 4.
	 */
	private static final String[] KEYCODE = { "12345", "1234567", "1234567", "1234" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static Display display;
	private static PreferenceDialog dialog;
	private static LicensePreferencePage page;
	private static Control[] controls;
	private static Text[] fields = new Text[4];

	@BeforeAll
	static void open() throws Exception
	{
		display = new Display();
		dialog = Example.createDialog();
		// Without this, open would run the dialog's event loop until the dialog closed, and the
		// setup would never return.
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (LicensePreferencePage) dialog.getSelectedPage();
		// The page's first child composite holds the instruction label at index 0, then text
		// fields at odd indices with labels between them, so field i sits at 1 + 2 * i; field 3,
		// for example, is at index 7.
		controls = ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren();
		for (int i = 0; i < 4; i++)
			fields[i] = (Text) controls[1 + 2 * i];
	}

	@AfterAll
	static void close()
	{
		dialog.close();
		display.dispose();
	}

	@BeforeEach
	void clear()
	{
		for (int i = 3; i >= 0; i--)
			fields[i].setText(""); //$NON-NLS-1$
		dialog.getShell().forceActive();
	}

	@Test
	void showsMessagesFieldsAndDisabledActivate() throws Exception
	{
		Properties messages = new Properties();
		messages.load(LicenseMessages.class.getResourceAsStream("messages.properties")); //$NON-NLS-1$
		assertEquals(messages.getProperty("licensePreferencePage_message"), page.getTitle()); //$NON-NLS-1$
		assertEquals(messages.getProperty("licensePreferencePage_instruction"), ((Label) controls[0]).getText()); //$NON-NLS-1$
		assertEquals(messages.getProperty("licensePreferencePage_unlock"), page.generateBtn.getText()); //$NON-NLS-1$
		int[] limits = new int[4];
		for (int i = 0; i < 4; i++)
			limits[i] = fields[i].getTextLimit();
		assertArrayEquals(new int[] { 5, 7, 7, 4 }, limits);
		assertEquals("-", ((Label) controls[2]).getText()); //$NON-NLS-1$
		assertFalse(page.generateBtn.isEnabled());
	}

	@Test
	void focusMovesBetweenFields()
	{
		fields[0].setText(KEYCODE[0]);
		assertTrue(focused(1));

		// Left arrow from the second field returns focus to the first and puts the caret after its
		// fifth character.
		press(fields[1], SWT.ARROW_LEFT, (char) 0);
		assertTrue(focused(0));
		assertEquals(5, fields[0].getCaretPosition());

		press(fields[0], SWT.ARROW_RIGHT, (char) 0);
		assertTrue(focused(1));

		// Backspace in the empty third field moves focus back to the second.
		press(fields[2], SWT.BS, SWT.BS);
		assertTrue(focused(1));

		// Unlike the full first field, the empty second field keeps focus when right arrow is
		// pressed.
		press(fields[1], SWT.ARROW_RIGHT, (char) 0);
		assertTrue(focused(1));
	}

	@Test
	void activateNeedsWholeKeycodeAndShowsDecoderReason()
	{
		for (int i = 0; i < 4; i++)
		{
			assertFalse(page.generateBtn.isEnabled());
			fields[i].setText(KEYCODE[i]);
		}
		assertTrue(page.generateBtn.isEnabled());
		fields[3].setText("123"); //$NON-NLS-1$
		assertFalse(page.generateBtn.isEnabled());
		fields[3].setText(KEYCODE[3]);
		assertTrue(page.generateBtn.isEnabled());

		String reason = assertThrows(KeycodeException.class,
			() -> KeycodeDecoderFactory.getKeycodeDecoderV2().SetKey(page.getKeycode())).getMessage();
		final List seen = new ArrayList();
		// The error dialog would otherwise wait for a user. After 500 ms this records the second
		// shell's title and label texts, then closes it.
		display.timerExec(500, () -> {
			Shell error = display.getShells()[1];
			seen.add(error.getText());
			for (Control c : error.getChildren())
				if (c instanceof Label)
					seen.add(((Label) c).getText());
			error.close();
		});
		final List logged = new ArrayList();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { logged.add(record); }
			public void flush() { }
			public void close() { }
		};
		Logger logger = Logger.getLogger(Example.PLUGIN_ID);
		logger.addHandler(handler);
		page.generateBtn.notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch())
			;
		logger.removeHandler(handler);
		assertEquals(LicenseMessages.invalid_keycode_title, seen.get(0));
		assertTrue(seen.contains(reason), seen.toString());
		// Only the preference dialog's shell may remain, and a refused keycode must be shown to
		// the user, not logged.
		assertEquals(1, display.getShells().length);
		assertTrue(logged.isEmpty());
	}

	/**
	 * Delivers the key event straight to the field's listeners, so only the page's own key
	 * handling reacts.
	 */
	private static void press(Text field, int keyCode, char character)
	{
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		field.notifyListeners(SWT.KeyDown, event);
	}

	private static boolean focused(int field)
	{
		// Dispatches every pending event first, so any focus change still waiting in the queue has
		// happened before the check.
		while (display.readAndDispatch())
			;
		return fields[field].isFocusControl();
	}
}
