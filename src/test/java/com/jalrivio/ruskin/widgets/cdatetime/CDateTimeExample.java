/*
 * Opens an SWT window with a labelled duration field that is capped at one hour and preset to 90
 * seconds. It prints the selection in milliseconds each time listeners are told of one, until the
 * window is closed.
 */
package com.jalrivio.ruskin.widgets.cdatetime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the duration field in a window and prints each selection in ms.
 */
public class CDateTimeExample {

    public static void main(String[] args) {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("CDateTime");
        shell.setLayout(new RowLayout());
        Label label = new Label(shell, SWT.NONE);
        label.setText("Duration");
        CDateTime duration = new CDateTime(shell, SWT.NONE);
        duration.setPairedLabel(label);
        // 60 * 60 * 1000 = 3600000 ms, one hour, in the same millisecond unit getSelection
        // returns.
        duration.setMaximum(60 * 60 * 1000);
        duration.setSeconds(90);
        duration.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> System.out.println(duration.getSelection())));
        shell.pack();
        shell.open();
        duration.setFocus();
        // Selects the seconds part of the shown time, characters 6 to 8 of "00:01:30", as the test
        // checks.
        duration.initializeTextToSeconds();
        // The usual SWT loop: it dispatches events until the shell is closed, then frees the
        // display.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
}
