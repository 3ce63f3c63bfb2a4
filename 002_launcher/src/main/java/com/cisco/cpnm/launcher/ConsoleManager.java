/*
 * Captures everything the application prints to standard output and error into a per-run log file
 * and, on demand, into a console window opened with F2. init starts a ConsoleThread, which opens
 * the log file and writes any startup error kept by logErrorMessage. The thread then redirects
 * System.out and System.err to a LogStream, prunes old logs, and loops, flushing the log each time
 * it is woken. LogStream writes every byte to the shared logBuffer and, while a ConsoleFrame
 * exists, passes whole lines to it. It wakes the thread when more than 500 ms have passed since
 * the last flush. exit stops the loop, closes the log and prunes again.
 */
package com.cisco.cpnm.launcher;

import com.cisco.cpnm.i18n.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

class ConsoleManager {

    static {
        // Runs once when the class loads, so timestamp printing starts disabled; the console's F4
        // key flips this same property.
        System.setProperty("PRINT_TIME_STAMP", "FALSE");
    }
    /**
     * Non-null only while the console window exists. It is set and cleared on the event thread and
     * read from the threads that log.
     */
    private ConsoleFrame consoleFrame = null;
    /**
     * Holds text waiting for the console window. logErrorMessage appends to it, and LogStream
     * drains it into the frame each time a line completes.
     */
    private StringBuffer consoleMessagesBuffer = new StringBuffer("");
    /**
     * Null until ConsoleThread opens the log file; logErrorMessage, LogStream and ConsoleThread
     * all use it from different threads.
     */
    private BufferedOutputStream logBuffer;
    private ConsoleThread consoleThread;
    private static final String LOG_FILE_PREFIX = "Application_Log_";
    /**
     * Fixed once at class load: the prefix, the current date with spaces and colons turned into
     * underscores, a hyphen, the epoch milliseconds and .txt, e.g.
     * Application_Log_<date>-1234.txt. cleanupLogFiles reads the digits between the last hyphen
     * and the last dot.
     */
    private static final String LOG_FILE_NAME = System.getProperty("user.home") +
            System.getProperty("file.separator") + ".networkassistant"
            + System.getProperty("file.separator") + LOG_FILE_PREFIX +
            new Date().toString().replaceAll(" ", "_").replaceAll(":", "_") +
            "-" + System.currentTimeMillis() + ".txt";
    private File consoleLogFile = new File(LOG_FILE_NAME);
    /**
     * Once the console text area passes this many lines, ConsoleThread clears it on its next pass.
     */
    private final int DEFAULT_CONSOLE_LINE_COUNT = 1000;
    private final int DEFAULT_FILE_LOGGING_FREQUENCY_IN_MS = 500;
    /**
     * Set on every flush; starting at zero means the first write through LogStream requests a
     * flush at once.
     */
    private long previousFileLoggingTime = 0;
    private String startupErrorMessage = null;
    private ResourceBundleHandler rbh;
    /**
     * Captured before the streams are redirected, so LogStream can report its own failures without
     * writing back into itself.
     */
    private final PrintStream originalErr = System.err;
    private String productShortName = ".networkassistant";

    /**
     *
     * Sets the name of product with which log files would be associated.
     *
     * @param productShortName short name of the product
     */
    void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    /**
     * Responsible for initializing logging and attaching a shortcut key for
     * displaying this console
     */
    void init() {

        // Must run before any ConsoleFrame is built, because the frame looks up its labels through
        // rbh.
        rbh = ResourceBundleHandler.getInstance();
        // The new thread, not init, opens the log and redirects the streams, so anything printed
        // before it gets there still goes to the original streams.
        consoleThread = new ConsoleThread();
        Thread t = new Thread(consoleThread);
        t.setName(" Debug Console Handler Thread");
        t.start();
        //Create a KeyFocus Manager to intercept F2 key point.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            // The dispatcher sees every key event in the application; returning false lets each
            // event continue to its normal target, so F2 is never consumed.
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F2) {
                    //Display the console
                    showConsoleWindow();
                }
                return false;
            }
        });
    }

    private String getLocalizedString(String key) {
        return rbh.getString(key);
    }

    /**
     * Does nothing if init never ran.
     */
    void exit() {
        if (consoleThread != null) {
            consoleThread.stopLogging();
        }
    }

    /**
     * Appends message to log buffer and console
     *
     * @param msg Message to be appended
     */
    void logErrorMessage(String msg) {
        // A message logged before the file opens replaces any earlier one, so only the last
        // startup error reaches the log.
        if (logBuffer == null) {
            //Logger thread is not active yet, so just collecting this error
            //startup error messages
            startupErrorMessage = msg;
        } else {
            try {
                logBuffer.write(msg.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The message is only queued here; it appears in the window when the next complete line is
        // written through LogStream.
        if (consoleFrame != null) {
            //Console is being viewed, so feed latest content to it
            consoleMessagesBuffer.append(msg);
        }
    }

    private void redirectSystemStreams() {
        //Map streams to application gui
        try {
            // Both streams share one PrintStream, so output and error are interleaved in a single
            // log in the order they were written.
            PrintStream logPrinter = new PrintStream(new LogStream());
            System.setOut(logPrinter);
            System.setErr(logPrinter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the frame. Later calls show a hidden frame, focus an active one, or
     * restore a minimised one to normal before focusing it.
     */
    private void showConsoleWindow() {
        if (consoleFrame == null) {
            consoleFrame = new ConsoleFrame();
            consoleFrame.setVisible(true);
        } else if (!consoleFrame.isVisible()) {
            consoleFrame.setVisible(true);
        } else if (consoleFrame.isActive()) {
            consoleFrame.requestFocus();
        } else {
            consoleFrame.setState(java.awt.Frame.NORMAL);
            consoleFrame.requestFocus();
        }
    }

    /**
     * Clearing the field stops LogStream from feeding text; a later F2 builds a fresh frame with
     * an empty text area.
     */
    private void disposeConsoleWindow() {
        if (consoleFrame != null) {
            consoleFrame.dispose();
            consoleFrame = null;
        }
    }

    /**
     * Flushes first so the opened file includes buffered output, and resets the flush clock so
     * LogStream does not request another flush straight away.
     */
    private void openConsoleLogFile() {
        if (consoleLogFile != null) {
            String fileAbsolutePath = consoleLogFile.getAbsolutePath();

            try {
                //Flush data to file before displaying
                if (logBuffer != null) {
                    logBuffer.flush();
                    previousFileLoggingTime = System.currentTimeMillis();
                }
                OSAdapter.getDefaultUtils().openTextFile(fileAbsolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.err.println("null consoleLogFile");
        }
    }

    /**
     * Only write(int) is overridden, so the inherited array writes call it once for each byte
     * printed to System.out or System.err.
     */
    class LogStream extends OutputStream {

        /**
         * Collects the bytes of the line being built while the console is open; they are decoded
         * only when the line ends, so multi-byte characters stay whole.
         */
        private final ByteArrayOutputStream pendingBytes = new ByteArrayOutputStream();

        @Override
        public void write(int value) {
            // Failures go to originalErr, because printing them to the redirected streams would
            // call back into this method.
            try {
                //Write value to log file
                logBuffer.write(value);
            } catch (Exception e) {
                e.printStackTrace(originalErr);
            }

            // Reads the field once, so the frame cannot turn null between the check and its use if
            // the window closes on the event thread.
            ConsoleFrame frame = consoleFrame;
            if (frame != null) {
                pendingBytes.write(value);
                // A line ending in \r\n fires twice, the second time with only \n pending. Bytes
                // written while no frame exists never reach the window, though they still go to
                // the log.
                if (value == '\n' || value == '\r') {
                    //Pass complete lines to the console
                    consoleMessagesBuffer.append(pendingBytes.toString());
                    pendingBytes.reset();
                    frame.appendText(consoleMessagesBuffer.toString());
                    consoleMessagesBuffer = new StringBuffer("");
                }
            }

            //Flush logging buffer to file at regular intervals
            if (System.currentTimeMillis() - previousFileLoggingTime > DEFAULT_FILE_LOGGING_FREQUENCY_IN_MS &&
                    consoleThread != null) {
                // notify needs the monitor held. For example, with the last flush at 1000 ms, a
                // write at 1400 does nothing and one at 1501 wakes the thread to flush.
                synchronized (consoleThread) {
                    consoleThread.notify();
                }
            }
        }
    }

    /**
     * Owns opening the log file and all periodic flushing, sleeping on its own monitor between
     * flushes until LogStream or stopLogging notifies it.
     */
    class ConsoleThread implements Runnable {

        /**
         * Cleared by stopLogging. The loop re-reads it inside the synchronized block just before
         * waiting.
         */
        private boolean required = true;
        final private static int MAX_LOG_FILES = 5;

        public void run() {
            // If the folder cannot be made, opening the stream below throws, and the thread ends
            // without redirecting the streams.
            if (!consoleLogFile.getParentFile().exists()) {
                consoleLogFile.getParentFile().mkdirs();
            }

            try {
                // FileOutputStream's default mode truncates any file of the same name; the name
                // carries the start time in milliseconds.
                logBuffer =
                        new BufferedOutputStream(new FileOutputStream(consoleLogFile));
                if (startupErrorMessage != null) {
                    //Log errors that happened during startup for completeness
                    logBuffer.write(startupErrorMessage.getBytes());
                }
                //Streams are redirected only once the log file is open
                redirectSystemStreams();
                // Runs after this run's file exists, so the current log counts toward the five
                // that are kept.
                cleanupLogFiles();
                // stopLogging notifies while holding this same monitor. The required check and the
                // wait are therefore atomic with respect to it, and the stop signal cannot be lost
                // between them.
                while (required) {
                    //Reset console buffer to save memory
                    ConsoleFrame frame = consoleFrame;
                    if (frame != null &&
                            frame.getLineCount() > DEFAULT_CONSOLE_LINE_COUNT) {
                        // Clearing discards everything shown so far; the log file still holds it.
                        frame.resetTextArea();
                    }
                    if (logBuffer != null) {
                        previousFileLoggingTime = System.currentTimeMillis();
                        logBuffer.flush();
                    }
                    synchronized (this) {
                        try {
                            if (required) {
                                // An interruption is ignored, and the loop simply flushes and
                                // waits again.
                                this.wait();
                            }
                        } catch (InterruptedException x) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the caller's thread: it wakes the loop, closes the log (flushing what remains)
         * and prunes old files. System.out and System.err still point at LogStream afterwards.
         */
        void stopLogging() {
            required = false;
            synchronized (this) {
                // consoleThread is the outer field holding this same instance, so the monitor held
                // here is the one notify needs.
                consoleThread.notify();
            }
            try {
                if (logBuffer != null) {
                    logBuffer.close();
                }
                cleanupLogFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Maps each timestamp string to its file, sorts the distinct values ascending, and deletes
         * the oldest until five remain. For example, with seven logs stamped 10 to 70, the loop
         * runs for i = 0 and 1 and deletes the files stamped 10 and 20.
         */
        private void cleanupLogFiles() {
            HashMap<String, File> timeStampToFileMap = new HashMap<String, File>();
            List<Long> timeStampList = new ArrayList<Long>();
            //Get all previous log files
            File logFileParentDir = consoleLogFile.getParentFile();
            File[] logFiles = logFileParentDir.listFiles(new LogFileFilter());

            //Extract all timestamps onto a list and sort
            for (int i = 0; i < logFiles.length; i++) {
                String fileName = logFiles[i].getName();
                //Log files have the arrangement HOME/.networkassistant/LOG_FILE_PREFIXStartTime-StartTime.txt
                //Get substring starting from last hyphen and ending at .
                int beginIndex = fileName.lastIndexOf("-") + 1;
                // For Application_Log_A-1234.txt the substring is 1234. A name with no hyphen
                // gives beginIndex 0, so the whole stem is parsed, fails, and the file is skipped.
                int endIndex = fileName.lastIndexOf(".");
                String timeStampString = fileName.substring(beginIndex, endIndex);
                try {
                    Long timeStamp = Long.valueOf(timeStampString);
                    // Two files with the same stamp share one list entry, and the map keeps
                    // whichever was listed last, so only that one can be deleted.
                    if (!timeStampList.contains(timeStamp)) {
                        timeStampList.add(timeStamp);
                    }
                    timeStampToFileMap.put(timeStampString, logFiles[i]);
                } catch (NumberFormatException n) {
                    //Skip files without a numeric timestamp
                }
            }

            //Remove older log files
            if (timeStampList.size() > MAX_LOG_FILES) {
                //Some cleanup operation is required
                //Arrange timestamps in ascending order and delete older timestamps
                //to bring the log files count down to that specified
                Collections.sort(timeStampList); //Arranges them in ascending order

                // After sorting, the first size minus MAX_LOG_FILES entries are the oldest.
                for (int i = 0; i < timeStampList.size() - MAX_LOG_FILES; i++) {
                    String key = timeStampList.get(i).toString();
                    if (timeStampToFileMap.containsKey(key)) {
                        File f = timeStampToFileMap.get(key);
                        f.delete();
                    }
                }
            }

        }

        private class LogFileFilter implements FilenameFilter {

            public boolean accept(File f, String name) {
                // Any file in the folder with this prefix and extension counts, whatever wrote it.
                return name.startsWith(LOG_FILE_PREFIX) && name.endsWith(".txt");
            }
        }
    }

    /**
     * Read-only text window fed by LogStream and trimmed by ConsoleThread. It also binds F3 and F4
     * to toggle two system properties and has buttons to clear the text or open the log file.
     */
    public class ConsoleFrame extends JFrame implements ActionListener, AdjustmentListener {

        private JTextArea consoleTextArea;
        private JScrollPane scrollPane;
        /**
         * autoScroll records whether the user has left the scroll bar at an end;
         * autoScrollToBottomEnabled chooses whether auto-scrolling pins to the bottom or the top.
         */
        private boolean autoScroll = true;
        private boolean autoScrollToBottomEnabled = true;
        private final String CLEAR_BUTTON_LABEL = "Clear";
        private final String SHOW_LOG_BUTTON_LABEL = "Show Log File";
        private final JButton clearButton = new JButton(getLocalizedString(CLEAR_BUTTON_LABEL));

        private final JButton showLogFileButton = new JButton(getLocalizedString(SHOW_LOG_BUTTON_LABEL));
        /**
         * Usable desktop size, excluding areas such as taskbars, read once when the frame is
         * built.
         */
        private final Dimension screenDimension =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
        //Autoresize intelligently by filling all available screen space
        private final int CONSOLE_AUTORESIZE_HEIGHT = screenDimension.height;
        private final int CONSOLE_DEFAULT_WIDTH = 300;
        private final int CONSOLE_DEFAULT_HEIGHT = 450;
        private boolean autoResizeStatus = false;

        public ConsoleFrame() {
            super(getLocalizedString("Console"));
            setLocation(0, 0);
            setSize(CONSOLE_DEFAULT_WIDTH, CONSOLE_DEFAULT_HEIGHT);
            // set the system property which indicates the display of
            //CLI in console
            System.setProperty("SHOW_CLI_IN_CONSOLE", "FALSE");

            consoleTextArea = new JTextArea();
            consoleTextArea.setEditable(false);

            //Scroll pane provides scrolling of the main panel
            scrollPane = new JScrollPane();
            scrollPane.getViewport().add(consoleTextArea);
            // Every scroll change, including ones caused by appended text, goes through
            // adjustmentValueChanged.
            scrollPane.getVerticalScrollBar().addAdjustmentListener(this);

            setVerticalScrollButtonListener(); // Adds Mouse Listener to the scroll bar arrow buttons

            JTextArea legend = new JTextArea();
            legend.append(getLocalizedString("Shortcut Keys\n"));
            legend.append(getLocalizedString("F3: Enabling/disabling display of CLI in console \n"));
            legend.append(getLocalizedString("F4: Enabling/disabling log timestamps \n"));

            JPanel buttonPanel = new JPanel();

            // The button shows the translated label, but its action command stays the untranslated
            // key that actionPerformed compares against.
            clearButton.setActionCommand(CLEAR_BUTTON_LABEL);
            buttonPanel.add(clearButton);
            clearButton.addActionListener(this);

            showLogFileButton.setActionCommand(SHOW_LOG_BUTTON_LABEL);
            buttonPanel.add(showLogFileButton);
            showLogFileButton.addActionListener(this);

            this.getContentPane().add(legend, BorderLayout.NORTH);
            this.getContentPane().add(scrollPane, BorderLayout.CENTER);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    disposeConsoleWindow();
                }
            });
            ActionListener toggleCliDisplay = new ActionListener() {

                public void actionPerformed(ActionEvent e) {


                    // Only a TRUE or FALSE value (any case) flips; null or any other value is left
                    // as it is. The constructor just set it to FALSE, so the first F3 enables the
                    // display.
                    if (System.getProperty("SHOW_CLI_IN_CONSOLE") != null) {
                        if (System.getProperty("SHOW_CLI_IN_CONSOLE").equalsIgnoreCase("TRUE")) {
                            System.setProperty("SHOW_CLI_IN_CONSOLE", "FALSE");
                            consoleTextArea.append(getLocalizedString("DISABLED display of CLIs in Console \n"));
                        } else if (System.getProperty("SHOW_CLI_IN_CONSOLE").equalsIgnoreCase("FALSE")) {
                            System.setProperty("SHOW_CLI_IN_CONSOLE", "TRUE");
                            consoleTextArea.append(getLocalizedString("Enabled display of CLIs in Console \n"));
                        }

                    }

                }
            };
            ActionListener toggleTimestampDisplay = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // This starts as FALSE from the static initializer, so the first F4 turns
                    // timestamps on.
                    if (System.getProperty("PRINT_TIME_STAMP") != null) {
                        if (System.getProperty("PRINT_TIME_STAMP").equalsIgnoreCase("TRUE")) {
                            System.setProperty("PRINT_TIME_STAMP", "FALSE");
                            consoleTextArea.append(getLocalizedString("DISABLED display of timestamps in Console \n"));
                        } else if (System.getProperty("PRINT_TIME_STAMP").equalsIgnoreCase("FALSE")) {
                            System.setProperty("PRINT_TIME_STAMP", "TRUE");
                            consoleTextArea.append(getLocalizedString("Enabled display of timestamps in Console \n"));
                        }

                    }

                }
            };
            // Each key is registered both for when the root pane has focus and for any focused
            // component in the window, so it works wherever focus is.
            getRootPane().registerKeyboardAction(toggleCliDisplay,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                                             JComponent.WHEN_FOCUSED);

        getRootPane().registerKeyboardAction(toggleCliDisplay,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
            getRootPane().registerKeyboardAction(toggleTimestampDisplay,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0),
                                             JComponent.WHEN_FOCUSED);
        getRootPane().registerKeyboardAction(toggleTimestampDisplay,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);

        }

        void resetTextArea() {
            consoleTextArea.setText("");
        }

        public void enableAutoScrollToBottom(boolean toEnable) {
            autoScrollToBottomEnabled = toEnable;
        }

        private boolean autoScrollToBottom() {
            return (autoScrollToBottomEnabled && autoScroll);
        }

        /**
         * While the user drags the knob, auto-scroll is turned off. Otherwise, while it is on,
         * each adjustment jumps to the bottom, or to the top when bottom pinning is disabled;
         * while it is off, reaching either end turns it back on. For example, with maximum 500 and
         * visible amount 100, value 400 is the bottom.
         */
        public void adjustmentValueChanged(AdjustmentEvent ae) {
            JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();

            if (vScrollBar.getValueIsAdjusting()) {
                autoScroll = false;
                return;
            }

            int maxValue = vScrollBar.getMaximum();
            int knobSize = vScrollBar.getVisibleAmount();
            int newValue = vScrollBar.getValue();

            if (autoScroll == true) {
                if (autoScrollToBottom()) {
                    vScrollBar.setValue(maxValue);
                } else {
                    vScrollBar.setValue(0);//Next time when scrolled to top, set autoscroll to true
                }
            } else if (newValue == (maxValue - knobSize) || newValue == 0) {
                autoScroll = true;
            }
        }

            /*
             * Adds a mouse listener to the scroll bar's arrow buttons.
             * Autoscroll is turned off while the pointer is over a button
             * and turned back on when the pointer leaves with the scroll bar
             * at the top or bottom.
             */
            private void setVerticalScrollButtonListener() {

                final JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
                if (vScrollBar == null) {
                    return;
                }

                MouseListener mouseListener = new MouseAdapter() {

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        autoScroll = false;
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {

                        int maxValue = vScrollBar.getMaximum();
                        int knobSize = vScrollBar.getVisibleAmount();
                        int newValue = vScrollBar.getValue();
                        if (newValue == (maxValue - knobSize) || newValue == 0) {
                            autoScroll = true;
                        }
                    }
                };

                // Only JButton children of the scroll bar get the listener; if the scroll bar UI
                // supplies none, nothing is attached.
                Component[] comps = vScrollBar.getComponents();
                for (int i = 0; i < comps.length; i++) {
                    Component comp = comps[i];
                    if (comp instanceof JButton) {
                        JButton button = (JButton) comp;
                        button.addMouseListener(mouseListener);
                    }
                }
            }

            /**
             * Called from whichever thread completes a line through LogStream, not necessarily the
             * event dispatch thread.
             */
            void appendText(String str) {
                consoleTextArea.append(str);
            }

            int getLineCount() {
                return consoleTextArea.getLineCount();
            }

            /**
             * Grows the scroll pane so the whole frame fills the usable screen height, then has
             * AppLauncher place its window relative to the console's new bounds; false changes
             * nothing. For example, with a screen height of 1040 and 120 pixels of frame outside
             * the pane, the pane's preferred size becomes 300 by 920.
             */
            private void setAutoresizeStatus(boolean enableAutoresize) {
                int nonScrollPaneHeight = ConsoleManager.this.consoleFrame.getSize().height -
                        scrollPane.getSize().height;

                if (enableAutoresize) {
                    scrollPane.setPreferredSize(
                            new Dimension(CONSOLE_DEFAULT_WIDTH,
                            CONSOLE_AUTORESIZE_HEIGHT - nonScrollPaneHeight));
                    this.pack();
                    AppLauncher.getDefaultInstance().setAppWindowRelativeSizeAndLocation(
                            ConsoleManager.this.consoleFrame.getBounds());
                }
            }

        /**
         * The commands compared here are the untranslated label keys set in the constructor.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals(CLEAR_BUTTON_LABEL)) {
                resetTextArea();
            } else if (e.getActionCommand().equals(SHOW_LOG_BUTTON_LABEL)) {
                openConsoleLogFile();
            }
        }
    }

    /**
     * Returns the path fixed at class load, whether or not ConsoleThread has created the file yet.
     */
    File getConsoleLogFile() {
        return consoleLogFile;
    }
}
