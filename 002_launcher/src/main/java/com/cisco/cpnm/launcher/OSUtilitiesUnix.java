package com.cisco.cpnm.launcher;

import java.io.File;

import javax.swing.UIManager;

/**
 * This class provides a mechanism to expose certain os native commands as
 * functions that can be called by the common code, on the systems that are
 * neither Mac nor Windows: xdg-open opens URLs and files, telnet runs in the
 * desktop's terminal.
 */
public class OSUtilitiesUnix extends OSUtilitiesDefault implements OSUtilities {

	/**
	 * Launch the default browser at the specified URL. @param url The URL to
	 * launch at.
	 */
	public void launchBrowser(String url) throws Exception {
		xdgOpen(url);
	}

	public void setLookAndFeel() throws Exception {
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	/**
	 * xdg-open exits non-zero for a file that is missing or cannot be read.
	 */
	public void openTextFile(String textFileAbsolutePath) throws Exception {
		xdgOpen(textFileAbsolutePath);
	}

	private void xdgOpen(String target) throws Exception {

		String result = getNativeCommandResult(new String[] { "xdg-open", target },
				new File(System.getProperty("user.home")));

		if (result.contains(NATIVE_COMMAND_FAILED_MSG))
			throw new Exception(result);

	}

	/**
	 * Opens a terminal running telnet and returns without waiting for it,
	 * as "start" does on Windows.
	 */
	public void launchTelnetProcess(String ipAddress) throws Exception {
		Runtime.getRuntime().exec(new String[] { "x-terminal-emulator", "-e",
				"telnet", ipAddress });
	}
}
