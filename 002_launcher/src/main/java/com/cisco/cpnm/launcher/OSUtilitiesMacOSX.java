/*
 * Runs macOS-specific native actions for the launcher: opening URLs and text files with the open
 * command, choosing the Swing look and feel, starting telnet in Terminal and collecting an
 * administrator password. Command output comes back as text and is searched for
 * NATIVE_COMMAND_FAILED_MSG to decide failure. getAdminPassword shows a modal password dialog for
 * up to three attempts and checks each entry by running a temporary AppleScript through osascript
 * with administrator privileges. The first accepted password is cached for the life of this
 * object. Telnet launch first calls telnetIsEnabled, then writes a Terminal AppleScript to a file
 * and runs it.
 */
package com.cisco.cpnm.launcher;

import com.cisco.cpnm.i18n.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * This class provides a mechanism to expose certain os native commands as
 * functions that can be called by the common code.
 */
public class OSUtilitiesMacOSX extends OSUtilitiesDefault implements OSUtilities {

	/**
	 * Set only after isValidPassword accepts an entry; once set, getAdminPassword returns it
	 * without prompting again.
	 */
	private String cachedPassword = null;
	/**
	 * Text searched for in the osascript output to judge a password wrong; any other output counts
	 * as accepted.
	 */
	private static final String INVALID_ADMIN_PWD_MSG = "The administrator user name or password was incorrect";

	/**
	 * Launch the default browser at the specified URL. @param url The URL to
	 * launch at.
	 */
	public void launchBrowser(String url) throws Exception {

		// Runs from the filesystem root and asks open to use the Safari application for the URL;
		// failure is detected by a substring in the returned text, not by an exit status.
		String result = getNativeCommandResult(new String[] { "open", "-a",
				"safari", url }, new File("/"));

		if (result.contains(NATIVE_COMMAND_FAILED_MSG))
			throw new Exception(result);

	}

	public void setLookAndFeel() throws Exception {

		// Any value of the property, even an empty one, forces the cross-platform look and feel;
		// only its absence selects the system one.
		if (System.getProperty("FORCE_CROSS_PLATFORM_LAF") != null) {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
	}

	public void openTextFile(String textFileAbsolutePath) throws Exception {

		if (textFileAbsolutePath == null)
			throw new IllegalArgumentException();

		File file = new File(textFileAbsolutePath);

		if (!file.exists())
			throw new IllegalArgumentException("File does not exist: "
					+ file.getAbsolutePath());

		if (!file.canRead())
			throw new IllegalArgumentException("Cannot read file: "
					+ file.getAbsolutePath());

		// Only the file name is passed, with the parent directory as the working directory, so
		// open resolves the name relative to it; -t opens it in the default text editor.
		String[] commandArray = new String[] { "open", "-t", file.getName() };

		String result = getNativeCommandResult(commandArray,
				file.getParentFile());
		if (result.contains(NATIVE_COMMAND_FAILED_MSG))
			throw new Exception(result);

	}

	@Override
	public String getAdminPassword(String message) throws Exception {

		if (cachedPassword != null) {
			return cachedPassword;
		}

		AuthenticationDialog authDialog = new AuthenticationDialog();
		String title = "Mac OS X Administrator Privileges";
		if (message == null || message.trim().equals("")) {
			message = "Enter the administrator password for this workstation:";
		}

		// Blank entries and rejected passwords each use one attempt, while cancel (null) ends the
		// loop at once. For example, blank, wrong, wrong takes the count 3 to 2 to 1 to 0, so the
		// loop ends with successful still false and an exception is thrown.
		int remainingAttempts = 3;
		boolean successful = false;
		String pwd = null;
		while (remainingAttempts > 0) {
			pwd = authDialog.getPassword(AppLauncher.getDefaultInstance()
					.getAppFrame(), title, message);

			if (pwd == null)
				break; // User Cancelled Operation
			else if (pwd.trim().equals("")) {
				remainingAttempts--;
				continue;
			} else if (isValidPassword(pwd)) {
				cachedPassword = pwd;
				successful = true;
				break;
			} else {
				remainingAttempts--;
			}

		}

		// The dialog is disposed on every way out of the loop, including cancel, before the
		// outcome is reported.
		authDialog.authGui.dispose();

		if (!successful) {
			throw new Exception("Authentication failed");
		}

		return pwd;
	}

	/**
	 * Builds an AppleScript that runs sudo ls through do shell script with administrator
	 * privileges, passing pwd as the password. The script goes into a temp file and runs with
	 * osascript from the temp directory. The password counts as wrong only when the output
	 * contains INVALID_ADMIN_PWD_MSG.
	 */
	private boolean isValidPassword(String pwd) {
		boolean valid = true;
		StringBuffer buffer = new StringBuffer("");

		buffer.append("do shell script ");
		buffer.append("\"sudo ls\"");
		// Escape the password so it stays inside the AppleScript string literal
		buffer.append("password \"" + pwd.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		buffer.append(" with administrator privileges");

		String scriptName = "test-script-" + System.currentTimeMillis()
				+ ".scpt";
		File scriptFile = null;

		FileOutputStream fos = null;
		try {

			scriptFile = File.createTempFile("test-script-", ".scpt");
			// Read and write access is cleared for everyone and then granted to the owner only,
			// before the file that holds the password is written.
			scriptFile.setReadable(false, false);
			scriptFile.setReadable(true, true);
			scriptFile.setWritable(false, false);
			scriptFile.setWritable(true, true);
			fos = new FileOutputStream(scriptFile);

			fos.write(buffer.toString().getBytes());
			fos.flush();

			String[] commandArray = new String[] { "nohup", "osascript",
					scriptFile.getName() };

			String result = OSAdapter.getDefaultUtils().getNativeCommandResult(
					commandArray, scriptFile.getParentFile());

			// The script is deleted right after it runs, and deletion is deferred to JVM exit if
			// that fails; the finally block repeats this in case an exception skipped it.
			scriptFile.delete();
			if (scriptFile.exists()) {
				scriptFile.deleteOnExit();
			}

			if (result.contains(INVALID_ADMIN_PWD_MSG)) {
				valid = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (scriptFile != null && scriptFile.exists() && !scriptFile.delete()) {
				scriptFile.deleteOnExit();
			}
		}

		return valid;
	}

	/**
	 * Holds one AuthenticationGui created in the constructor and reused for every prompt in a
	 * single getAdminPassword call, which disposes it through authGui.
	 */
	private class AuthenticationDialog {

		private AuthenticationGui authGui = null;
		private Object lock = new Object();

		AuthenticationDialog() {

			synchronized (lock) {
				if (authGui == null) {
					authGui = new AuthenticationGui();
				}
			}

		}

		String getPassword(Component owner, String title, String message) {
			return authGui.getPassword(owner, title, message);
		}

		/**
		 * Modal, always-on-top dialog with a message label, a password field, OK and Cancel.
		 * cancelled is cleared only by OK, or by Enter when Cancel lacks focus, so closing the
		 * window reads as a cancel.
		 */
		private class AuthenticationGui extends JDialog {
			private JPanel authPanel;
			private JLabel passwordMessageLabel;
			private JPasswordField passwordField;
			private JButton okButton;
			private JButton cancelButton;
			private ResourceBundleHandler rbh;
			private boolean cancelled;

			AuthenticationGui() {

				passwordMessageLabel = new JLabel();
				rbh = ResourceBundleHandler.getInstance();
				cancelled = true;

				setAlwaysOnTop(true);
				setModal(true);

				passwordField = new JPasswordField(12);

				// Focus is requested on both open and activation, so typing goes to the password
				// field each time the dialog reappears for another attempt.
				addWindowListener(new WindowAdapter() {
					@Override
					public void windowActivated(WindowEvent e) {
						passwordField.requestFocusInWindow();
					}

					@Override
					public void windowOpened(WindowEvent e) {
						passwordField.requestFocusInWindow();
					}
				});

				Box authBox = Box.createHorizontalBox();
				authBox.add(passwordMessageLabel);
				authBox.add(Box.createHorizontalStrut(10));
				authBox.add(passwordField);

				JPanel authPanel = new JPanel();
				authPanel.add(authBox, BorderLayout.CENTER);

				// Enter counts as a cancel only when the Cancel button has focus; otherwise it
				// acts as OK, including when the password field has focus.
				ActionListener EnterKeyActionHandler = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelled = (cancelButton.hasFocus());
						setVisible(false);
					}
				};

				// Registering for both focus conditions makes Enter work whether the root pane
				// itself or a child component has focus.
				getRootPane().registerKeyboardAction(
						EnterKeyActionHandler,
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						JComponent.WHEN_FOCUSED);

				getRootPane().registerKeyboardAction(
						EnterKeyActionHandler,
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						JComponent.WHEN_IN_FOCUSED_WINDOW);

				ActionListener okCancelButtonHandler = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelled = !(e.getSource().equals(okButton));
						setVisible(false);
					}
				};

				JPanel buttonPanel = new JPanel();

				okButton = new JButton(getLocalizedString("OK"));
				okButton.addActionListener(okCancelButtonHandler);
				cancelButton = new JButton(getLocalizedString("Cancel"));
				cancelButton.addActionListener(okCancelButtonHandler);

				Box horizontalBox = Box.createHorizontalBox();
				horizontalBox.add(okButton);
				horizontalBox.add(Box.createHorizontalStrut(10));
				horizontalBox.add(cancelButton);

				buttonPanel.add(horizontalBox, BorderLayout.CENTER);

				this.getContentPane().add(authPanel, BorderLayout.CENTER);
				this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			}

			/**
			 * The field and cancelled are reset before showing, so text or a result from the
			 * previous attempt does not carry over. Because the dialog is modal, showDialog blocks
			 * until a handler hides it, and then the field is read.
			 */
			String getPassword(Component owner, String title, String message) {

				passwordField.setText("");
				cancelled = true;
				// Both title and message are used as resource bundle keys, not as display text.
				setTitle(getLocalizedString(title));
				passwordMessageLabel
						.setText(getLocalizedString(message) + ": ");
				showDialog(owner);

				if (cancelled) {
					return null;
				} else {
					return String.valueOf(passwordField.getPassword());
				}

			}

			private String getLocalizedString(String key) {
				return rbh.getString(key);
			}

			/**
			 * Centres the dialog over the parent, which must be non-null and showing for
			 * getLocationOnScreen. For example, an 800x600 parent at screen (100,50) and a 300x100
			 * dialog give offsets (250,250) and a location of (350,300).
			 */
			private void showDialog(Component parentComponent) {
				this.pack();

				Dimension parentComponentSize = parentComponent.getSize();
				int xCoord = parentComponentSize.width / 2
						- this.getPreferredSize().width / 2;
				int yCoord = parentComponentSize.height / 2
						- this.getPreferredSize().height / 2;
				this.setLocation(parentComponent.getLocationOnScreen().x
						+ xCoord, parentComponent.getLocationOnScreen().y
						+ yCoord);
				this.setVisible(true);

			}

		}
	}

	/**
	 * Writes the script to a timestamped file in the user home, runs osascript from there and
	 * returns its output. If an exception occurs, the method returns whatever result holds at that
	 * point, which is the empty string if the command never completed.
	 */
	private String getOsascriptResult(String script) {

		String scriptName = "test-script-" + System.currentTimeMillis()
				+ ".scpt";
		File scriptFile = new File(System.getProperty("user.home")
				+ System.getProperty("file.separator") + scriptName);

		FileOutputStream fos = null;
		String result = "";

		try {

			fos = new FileOutputStream(scriptFile);

			fos.write(script.getBytes());
			fos.flush();

			String[] commandArray = new String[] { "nohup", "osascript",
					scriptFile.getName() };

			result = OSAdapter.getDefaultUtils().getNativeCommandResult(
					commandArray, scriptFile.getParentFile());

			scriptFile.delete();
			if (scriptFile.exists()) {
				scriptFile.deleteOnExit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public void launchTelnetProcess(String ipAddress) throws Exception {
		if (telnetIsEnabled()) {

			// The address is embedded as an escaped AppleScript string and passed through quoted
			// form of, so Terminal's shell gives telnet -K a single argument.
			String result = getOsascriptResult("tell application \"Terminal\"\n"
					+ " run\n"
					+ " activate\n"
					+ " do script \"telnet -K \" & quoted form of "
					+ toAppleScriptStringLiteral(ipAddress) + "\n" + "end tell");

			if (result.contains(NATIVE_COMMAND_FAILED_MSG)) {
				throw new Exception(NATIVE_COMMAND_FAILED_MSG);
			}
		} else {
			throw new Exception("Telnet is disabled");
		}
	}

	/**
	 * Null becomes an empty literal. Backslashes are escaped before quotes so the backslashes
	 * added for quotes are not doubled; for example, a"b becomes "a\"b".
	 */
	private static String toAppleScriptStringLiteral(String value) {
		String text = (value == null) ? "" : value;
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Runs telnet with a ? argument from the user home, where an installed telnet prints its usage
	 * line, so the presence of "usage: telnet" means telnet is available.
	 */
	public boolean telnetIsEnabled() throws Exception {

		String[] commandArray = { "telnet", "?" };

		String result = OSAdapter.getDefaultUtils().getNativeCommandResult(
				commandArray, new File(System.getProperty("user.home")));

		// Only output exactly equal to the failure text throws; any other output without the usage
		// line returns false.
		if (result.equals(NATIVE_COMMAND_FAILED_MSG)) {
			throw new Exception(NATIVE_COMMAND_FAILED_MSG);
		}

		if (result.contains("usage: telnet")) {
			return true;
		}

		return false;
	}
}
