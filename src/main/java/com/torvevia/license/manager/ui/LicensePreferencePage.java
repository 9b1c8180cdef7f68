/*
 * Builds a preference page where the user types a keycode into four text fields of 5, 7, 7 and 4
 * characters, with dashes shown between them, and then activates it. Two shared listeners look up
 * each field in fieldInfoMap. They move focus forward when a field fills, or when the caret is
 * pushed past either end of a field. The modify listener also enables the activate button only
 * when the joined code reaches full length. Pressing the button runs validateKeycode on the
 * dash-joined string from getKeycode. On success the code is installed inside a progress dialog
 * and a confirmation is shown, while install failures are only logged.
 */
package com.torvevia.license.manager.ui;

import com.torvevia.integration.capabilities.logging.LogManager;
import com.torvevia.integration.eclipse.shared.UIUtilities;
import com.torvevia.license.manager.ui.internal.KeycodeInstaller;
import com.torvevia.license.manager.ui.internal.KeycodeValidator;
import com.torvevia.license.manager.ui.internal.ValidationException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 *  A preference page for activating keycodes.
 *  <p>
 *  The user clicks on Activate button after entering the keycode.
 *  Upon successfully installing the key, a dialog box informs the user.
 * 
 * @see com.torvevia.license.manager.ui.internal.KeycodeInstaller
 */
public class LicensePreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage {

    //***********************************************************************************************
    // Data Members
    //***********************************************************************************************

    private static final String DASH = "-";
    /**
     * Segment fields filled in createContents; getKeycode reads them in the order kcSet1, kcSet2,
     * kcSet3, kcSet4, whatever the order declared here.
     */
    private Text kcSet2;
    private Text kcSet1;
    private Text kcSet3;
    private Text kcSet4;
    /**
     * Maps each segment Text to its FieldInfo (neighbours and full length); it stays empty until
     * the end of createContents, and both listeners skip focus moves for a field with no entry.
     */
    private Map fieldInfoMap = new HashMap(4);
    /**
     * One key listener and one modify listener are shared by all four fields; each finds the field
     * it was fired for through event.widget.
     */
    private FieldKeyListener keyListener = new FieldKeyListener();
    private FieldModifyListener modifyListener = new FieldModifyListener();

   
    /**
     * Kept as a field because the modify listener toggles it and the selection handler uses its
     * shell for dialogs after createContents has returned.
     */
    Button generateBtn;
    
    /** The length of the keycode entered. */
	private static final int KEYCODE_LENGTH = 26;

	/**
	 * Help context attached to the parent composite when the workbench help system is available.
	 */
	private static final String HELP_CONTEXT_ID = "com.torvevia.license.manager.ui.keycode_entry"; //$NON-NLS-1$
	
	/**
	 * Pixel width per character used to size each field; a 7-character field gets 7 * 10 = 70
	 * pixels.
	 */
	private static final int PREFERRED_WIDTH_PER_CHAR_IN_PIXEL = 10;


    

    //***********************************************************************************************
    // Methods
    //***********************************************************************************************

    /**
     * Creates a LicensePreferencePage object
     */
    public LicensePreferencePage() {
        super();
        // The page has no Restore Defaults or Apply buttons, so the keycode takes effect only
        // through the activate button.
        noDefaultAndApplyButton();
        setTitle(LicenseMessages.licensePreferencePage_message);
        setMessage(LicenseMessages.licensePreferencePage_message);
    }

    /**
     *  Creates the GUI for this preference page.
     * 
     * @param parent Parent for this preference page.
     * 
     * @return The preference page.
     */
    protected Control createContents(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NULL);
        rootComposite.setLayout(new FormLayout());
        IWorkbenchHelpSystem helpSys = UIUtilities.getHelpSystem();
        if (helpSys != null)
        	helpSys.setHelp(parent, HELP_CONTEXT_ID);
        // Prompt
        Label prompt = new Label(rootComposite, SWT.WRAP);
        prompt.setText(LicenseMessages.licensePreferencePage_instruction);
        // Every control uses FormData: the prompt spans the width with 10-pixel margins, and each
        // later control sits 10 pixels below the prompt and 5 pixels right of the control before
        // it, giving one row.
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, 10);
        layoutData.left = new FormAttachment(0, 10);
        layoutData.right = new FormAttachment(100, -10);
        prompt.setLayoutData(layoutData);

        kcSet1 = new Text(rootComposite, SWT.BORDER);
        // The text limit equals the FieldInfo length registered for this field (5), so the modify
        // listener's full-field check fires at exactly this size.
        kcSet1.setTextLimit(5);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(0, 10);
        layoutData.width = 5 * PREFERRED_WIDTH_PER_CHAR_IN_PIXEL;
        kcSet1.setLayoutData(layoutData);
        kcSet1.addModifyListener(modifyListener);
        kcSet1.addKeyListener(keyListener);

        Label dash = new Label(rootComposite, SWT.NULL);
        dash.setText(DASH);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(kcSet1, 5);
        dash.setLayoutData(layoutData);

        kcSet2 = new Text(rootComposite, SWT.BORDER);
        // Second segment takes 7 characters; its limit, width and FieldInfo length must stay
        // equal.
        kcSet2.setTextLimit(7);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(dash, 5);
        layoutData.width = 7 * PREFERRED_WIDTH_PER_CHAR_IN_PIXEL;
        kcSet2.setLayoutData(layoutData);
        kcSet2.addModifyListener(modifyListener);
        kcSet2.addKeyListener(keyListener);

        dash = new Label(rootComposite, SWT.NULL);
        dash.setText(DASH);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(kcSet2, 5);
        dash.setLayoutData(layoutData);

        kcSet3 = new Text(rootComposite, SWT.BORDER);
        kcSet3.setTextLimit(7);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(dash, 5);
        layoutData.width = 7 * PREFERRED_WIDTH_PER_CHAR_IN_PIXEL;
        kcSet3.setLayoutData(layoutData);
        kcSet3.addModifyListener(modifyListener);
        kcSet3.addKeyListener(keyListener);

        dash = new Label(rootComposite, SWT.NULL);
        dash.setText(DASH);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(kcSet3, 5);
        dash.setLayoutData(layoutData);

        kcSet4 = new Text(rootComposite, SWT.BORDER);
        // Last segment takes 4 characters; 5 + 7 + 7 + 4 = 23 characters plus three dashes makes
        // the joined code 26 long, matching KEYCODE_LENGTH.
        kcSet4.setTextLimit(4);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        layoutData.left = new FormAttachment(dash, 5);
        layoutData.width = 4 * PREFERRED_WIDTH_PER_CHAR_IN_PIXEL;
        kcSet4.setLayoutData(layoutData);
        kcSet4.addModifyListener(modifyListener);
        kcSet4.addKeyListener(keyListener);

        generateBtn = new Button(rootComposite, SWT.PUSH);
        generateBtn.setText(LicenseMessages.licensePreferencePage_unlock);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(prompt, 10);
        // The button fills the rest of the row, from 5 pixels after kcSet4 to 10 pixels from the
        // right edge.
        layoutData.right = new FormAttachment(100, -10);
        layoutData.left = new FormAttachment(kcSet4, 5);
        generateBtn.setLayoutData(layoutData);
        generateBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Validation runs before any install; a non-null result is the message to show,
                // and the handler ends after the error dialog.
                String errors = validateKeycode();
                if (errors != null)
                	MessageDialog.openError(generateBtn.getShell(), LicenseMessages.invalid_keycode_title, errors);
                else {
                    // The operation passes the install back to the display thread with syncExec,
                    // because it reads the text fields and opens a dialog, which SWT allows only
                    // on the UI thread.
                    IRunnableWithProgress op = new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            UIUtilities.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                	try {
	                                    // The keycode is read again from the fields at run time,
	                                    // and a NullProgressMonitor means the installer reports no
	                                    // progress to the dialog; the success message appears only
	                                    // if installKeycode returns without throwing.
	                                    KeycodeInstaller.installKeycode(getKeycode(), new NullProgressMonitor());
	                                    MessageDialog.openInformation(generateBtn.getShell(),
	                                    							  LicenseMessages.licensePreferencePage_unlock_title,
	                                    							  LicenseMessages.licensePreferencePage_unlock_message);
                                	}
                                	catch (Exception e) {
                                		// Any install failure is only logged with code 10000; the
                                		// success message is skipped and no error dialog is opened
                                		// here.
                                		LogManager.getInstance().message(10000, "com.torvevia.license.manager.ui", e);
                                	}
                                }
                            });
                        }
                    };
                    // The progress dialog is opened later through asyncExec, after the selection
                    // event has been handled, rather than from inside the button handler.
                    UIUtilities.getDisplay().asyncExec(new Runnable() {
                        public void run()  {
                            try {
                                // With fork false the operation runs on the UI thread, and with
                                // cancelable false the dialog offers no way to cancel the install.
                                new ProgressMonitorDialog(generateBtn.getShell()).run(false, false, op);
                            }
                            catch (InvocationTargetException ite) {
                            	// Both exceptions declared by run are logged the same way with
                            	// code 10000; neither is reported to the user.
                            	LogManager.getInstance().message(10000, "com.torvevia.license.manager.ui", ite);
                            }
                            catch (InterruptedException ie) {
                            	LogManager.getInstance().message(10000, "com.torvevia.license.manager.ui", ie);
                            }
                        }
                    });
                }

            }

        });
        // The button starts disabled and is enabled only by the modify listener once all fields
        // together form a 26-character code.
        generateBtn.setEnabled(false);

        // Neighbour links form a chain from kcSet1 to kcSet4 with null at both ends, so focus
        // never moves before the first or past the last field; the lengths must match the text
        // limits set above.
        fieldInfoMap.put(kcSet1, new FieldInfo(null, kcSet2, 5));
        fieldInfoMap.put(kcSet2, new FieldInfo(kcSet1, kcSet3, 7));
        fieldInfoMap.put(kcSet3, new FieldInfo(kcSet2, kcSet4, 7));
        fieldInfoMap.put(kcSet4, new FieldInfo(kcSet3, null, 4));
        return rootComposite;
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // We don't need this method
    }

    /**
     * Performs validation of the entered keycode
     * 
     * @return An error message in case validation failed or null on success.
     */
    final String validateKeycode() {
        try {
            // The validator signals failure only by throwing ValidationException; a normal return
            // means the code passed.
            KeycodeValidator.validateKeycode(getKeycode());
        }
        catch (ValidationException ve) {
            String errors = ve.getMessage();
            // A ValidationException without a message falls back to the generic invalid-keycode
            // text, so a failed check never returns null.
            if (errors == null) errors =LicenseMessages.invalid_keycode;
            return errors;
        }
        return null;
    }

    /**
     * Returns the keycode string formatted with dashes.
     * 
     * @return The keycode string formatted with dashes.
     */
    final String getKeycode() {
        // Builds segment1-segment2-segment3-segment4 and always adds the dashes, so empty fields
        // still give three of them; with only kcSet1 = ABCDE the result is ABCDE--- of length 8.
        StringBuffer keycode = new StringBuffer();

        keycode.append(kcSet1.getText()).append(DASH);
        keycode.append(kcSet2.getText()).append(DASH);
        keycode.append(kcSet3.getText()).append(DASH);
        keycode.append(kcSet4.getText());

        return keycode.toString();
    }

    /*
     * --------------------------- Inner Classes -----------------------
     */

    /*
     * Information about each field on this page.
     */
    private static class FieldInfo {
        /**
         * Field that takes focus on backward moves, or null for the first field.
         */
        private Text prevField;
        /**
         * Field focused when this one fills or the caret passes its end; null for the last field.
         */
        private Text nextField;
        /**
         * Full segment length, compared with both the caret position and the text length.
         */
        private int length;

        private FieldInfo(Text prevField, Text nextField, int length) {
            this.prevField = prevField;
            this.nextField = nextField;
            this.length = length;
        }
    }

    /**
     * Inner class for key listener
     */
    private class FieldKeyListener implements KeyListener {

        /**
         * Moves focus at field edges: Right arrow with the caret at position length jumps to the
         * start of the next field, while Left arrow or Backspace at position 0 jumps to the end of
         * the previous field.
         */
        public void keyPressed(KeyEvent event) {
            Text currentField = (Text) event.widget;
            FieldInfo fieldInfo = (FieldInfo) fieldInfoMap.get(currentField);
            if (fieldInfo != null) {
                // The caret can reach position length only when the field is full, so Right arrow
                // in a partly filled field stays inside it; caret 5 in kcSet1 moves focus to
                // kcSet2.
                if (fieldInfo.nextField != null && event.keyCode == SWT.ARROW_RIGHT && currentField.getCaretPosition() == fieldInfo.length) {
                    fieldInfo.nextField.forceFocus();
                    fieldInfo.nextField.setSelection(0, 0);
                }
                else if (fieldInfo.prevField != null && (event.keyCode == SWT.ARROW_LEFT || (event.character == SWT.BS))
                    && currentField.getCaretPosition() == 0) {
                    // The caret is placed after the previous field's last character, so further
                    // typing or Backspace continues from there.
                    fieldInfo.prevField.forceFocus();
                    int lastCharPos = fieldInfo.prevField.getText().length();
                    fieldInfo.prevField.setSelection(lastCharPos, lastCharPos);
                }

            }
        }

        /**
         * Only key presses drive navigation; releases are ignored.
         */
        public void keyReleased(KeyEvent event) {
            //ignored
        }
    }

    /**
     * Inner class for modify listener
     */
    private class FieldModifyListener implements ModifyListener {

        /**
         * Runs on every text change in any field: a field that reaches its full length passes
         * focus to the start of the next one, then the button state is recomputed from the whole
         * code.
         */
        public void modifyText(ModifyEvent event) {
            Text currentField = (Text) event.widget;
            FieldInfo fieldInfo;
            if ((fieldInfo = (FieldInfo) fieldInfoMap.get(currentField)) != null) {
                // Typing the fifth character into kcSet1 gives length 5 = fieldInfo.length and
                // moves focus to kcSet2; the last field has no next field, so focus stays there.
                if (currentField.getText().length() == fieldInfo.length) {
                    if (fieldInfo.nextField != null) {
                        fieldInfo.nextField.forceFocus();
                        fieldInfo.nextField.setSelection(0, 0);
                    }
                }
            }
            // Each field is capped at its segment length, so the joined string reaches 26 only
            // when all four are full (23 characters plus 3 dashes); any shorter code disables the
            // button again.
            generateBtn.setEnabled(KEYCODE_LENGTH == getKeycode().length());
        }

    }

}
