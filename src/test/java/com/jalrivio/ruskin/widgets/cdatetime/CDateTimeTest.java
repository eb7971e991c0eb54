/*
 * Tests the duration wrapper by way of the Text it shows. Typing sets that text and fires
 * DefaultSelection, as pressing Enter would, so the wrapper parses, clamps and re-shows the value
 * and then tells its selection listeners. The checks cover formatting from seconds and
 * milliseconds, min/max clamping, pattern and null text, editability, selection of the seconds
 * field, and disposal.
 */
package com.jalrivio.ruskin.widgets.cdatetime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CDateTimeTest {

    /**
     * JUnit Jupiter creates a new test instance per method by default, so each test gets a fresh
     * shell and widget, and closeShell disposes them after it.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private final CDateTime widget = new CDateTime(shell, SWT.NONE);

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    private Text text() {
        // The widget's first child is a Composite whose first child is the Text; every test
        // depends on this nesting.
        return (Text) ((Composite) widget.getChildren()[0]).getChildren()[0];
    }

    private void type(String value) {
        text().setText(value);
        // The Text's DefaultSelection handler reads the text back, so setText alone would change
        // nothing in the selection.
        text().notifyListeners(SWT.DefaultSelection, new Event());
    }

    @Test
    void showsDuration() {
        assertEquals("--:--:--", text().getText());
        assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_WHITE), text().getBackground());
        widget.setSeconds(90);
        assertEquals("00:01:30", text().getText());
        assertEquals(90000, widget.getSelection());
        // 3723000 ms = 3600000 + 120000 + 3000, so one hour, two minutes and three seconds.
        widget.setSelection(3723000);
        assertEquals("01:02:03", text().getText());
    }

    @Test
    void clampsTypedValueAndTellsListeners() {
        // This fires before the listener below is added, so heard starts empty.
        text().getParent().notifyListeners(SWT.Selection, new Event()); // a cleared field
        widget.setMinimum(60000);
        widget.setMaximum(3600000);
        List<Long> heard = new ArrayList<>();
        SelectionListener listener = SelectionListener.widgetSelectedAdapter(
                e -> heard.add(e.widget == widget ? widget.getSelection() : -1));
        widget.addSelectionListener(listener);
        type("02:00:00");
        assertEquals("01:00:00", text().getText());
        type("00:00:30");
        type("00:10:05");
        // 7200000 is clamped down to the 3600000 maximum, 30000 is raised to the 60000 minimum,
        // and 605000 lies in range and is kept.
        assertEquals(List.of(3600000L, 60000L, 605000L), heard);
        widget.removeSelectionListener(listener);
        type("00:20:00");
        // After removal, typing adds nothing, so the count stays at 3.
        assertEquals(3, heard.size());
    }

    @Test
    void setsPatternAndNullText() {
        widget.setNullText("none");
        assertEquals("none", text().getText());
        // In SimpleDateFormat, hh is a 12-hour clock, MM is the month and SS is milliseconds, yet
        // 13:00:00 is expected, so the wrapper must read these letters as duration hours, minutes
        // and seconds.
        widget.setPattern("hh:MM:SS");
        widget.setSeconds(13 * 3600);
        assertEquals("13:00:00", text().getText());
        widget.setPattern("H 'h'");
        assertEquals("13 h", text().getText());
    }

    @Test
    void setEditableFalseMakesTextReadOnly() {
        widget.setEditable(false);
        assertFalse(text().getEditable());
    }

    @Test
    void initializeTextToSecondsSelectsSecondsOnce() {
        widget.setSeconds(90);
        widget.initializeTextToSeconds();
        // Point(6, 8) spans "30", the seconds of "00:01:30".
        assertEquals(new Point(6, 8), text().getSelection());
        // A second call must leave the selection as it is.
        widget.initializeTextToSeconds();
        assertEquals(new Point(6, 8), text().getSelection());
    }

    @Test
    void disposeDropsListenersAndInnerWidget() {
        widget.setSeconds(1);
        Composite inner = (Composite) widget.getChildren()[0];
        List<Long> heard = new ArrayList<>();
        widget.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> heard.add(1L)));
        // Makes the inner Composite fire Selection while it is being disposed; the empty list then
        // proves that no selection reaches the wrapper's listeners during disposal.
        inner.addListener(SWT.Dispose, e -> inner.notifyListeners(SWT.Selection, new Event()));
        widget.dispose();
        assertTrue(inner.isDisposed());
        assertEquals(List.of(), heard);
    }
}
