/*
 * Runs Windows-specific native actions, mostly through cmd /c start: opening URLs, opening text
 * files in Notepad and starting telnet in a new console, and it also chooses the Swing look and
 * feel. Returned command text that contains NATIVE_COMMAND_FAILED_MSG is treated as failure.
 * Telnet launch depends on telnetIsEnabled finding telnet.exe under SystemRoot\system32, and on a
 * helper batch file in the user home that is written once and reused afterwards.
 */
package com.cisco.cpnm.launcher;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.UIManager;

/**
 * This class provides a mechanism to expose certain os native commands as
 * functions that can be called by the common code.
 */
public class OSUtilitiesWindows extends OSUtilitiesDefault implements OSUtilities {
	/**
	 * The helper batch file is created on the first telnet launch and is never rewritten, so an
	 * existing file with this name is run as it stands.
	 */
	private static final String TELNET_LAUNCH_BATCH_FILE_NAME = "telnet_launch_helper.bat";
	private static final String TELNET_NOT_FOUND_MSG = "Telnet Client is disabled. Enable it to use it from this application.";
	private static final String INVALID_COMMAND_MSG = "is not recognized as an internal or external command";

	/**
	 * Launch the default browser at the specified URL. @param url The URL to
	 * launch at.
	 */
	public void launchBrowser(String url) throws Exception {

		// Runs start through cmd in the current working directory, so Windows opens the URL with
		// its registered handler.
		String result = getNativeCommandResult(new String[] { "cmd", "/c",
				"start ", url }, new File(System.getProperty("user.dir")));

		if (result.contains(NATIVE_COMMAND_FAILED_MSG))
			throw new Exception(result);

	}

	public void setLookAndFeel() throws Exception {

		// Precedence is the cross-platform look and feel, then the Windows system one, and
		// otherwise the named class, which must be on the classpath or setLookAndFeel throws.
		if (System.getProperty("FORCE_CROSS_PLATFORM_LAF") != null) {
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} else if (System.getProperty("FORCE_WINDOWS_SYSTEM_LAF") != null) {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} else {
			UIManager.setLookAndFeel("com.cisco.plaf.commonui.windows.CiscoWindowsLookAndFeel");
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

		// Notepad gets only the file name, and the parent directory as the working directory lets
		// it find the file.
		String[] commandArray = new String[] { "cmd", "/c", "start", "notepad",
				file.getName() };

		String result = getNativeCommandResult(commandArray,
				file.getParentFile());

		if (result.contains(NATIVE_COMMAND_FAILED_MSG))
			throw new Exception(result);

	}

	public void launchTelnetProcess(String ipAddress) throws Exception {
		if (telnetIsEnabled()) {

			// start opens a new console running the batch file with the address as its first
			// argument, which the batch file's telnet %1 receives.
			String[] commandArray = { "cmd", "/c", "start",
					TELNET_LAUNCH_BATCH_FILE_NAME, ipAddress };

			// Create Batch file if not exists
			FileOutputStream fos = null;
			File telnet_batch_file = new File(System.getProperty("user.home")
					+ System.getProperty("file.separator")
					+ TELNET_LAUNCH_BATCH_FILE_NAME);

			if (!telnet_batch_file.exists()) {
				try {
					telnet_batch_file.createNewFile();
					if (!telnet_batch_file.exists()) {
						throw new Exception("Failed to create telnet batch file");
					} else {

						fos = new FileOutputStream(telnet_batch_file);
						String TELNET_COMMAND = "telnet %1";
						fos.write(TELNET_COMMAND.getBytes());
						fos.close();

					}

				} finally {

					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
			// The user home is the working directory, so start finds the batch file by its bare
			// name.
			String result = getNativeCommandResult(commandArray,
					telnet_batch_file.getParentFile());
			if (result.contains(NATIVE_COMMAND_FAILED_MSG)) {
				throw new Exception(NATIVE_COMMAND_FAILED_MSG);
			}
		} else {
			throw new Exception(TELNET_NOT_FOUND_MSG);
		}
	}

	public boolean telnetIsEnabled() {

		// Checks only that the file exists. If SystemRoot is unset, getenv returns null and the
		// path begins with "null", so the result is false.
		File telnetFile = new File(System.getenv("SystemRoot")
				+ System.getProperty("file.separator") + "system32"
				+ System.getProperty("file.separator") + "telnet.exe");

		if (telnetFile.exists()) {
			return true;
		}

		return false;

	}
}
