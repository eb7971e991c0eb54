/*
 * Wraps a Nebula CDateTime as an editable HH:mm:ss field whose selection is a millisecond count
 * shown in UTC, so it reads as a duration rather than a clock time. When the user changes the
 * value, the inner control's listener first clamps it into [minimum, maximum]. It then forwards
 * the event to this wrapper's own listeners. Disposing the wrapper clears those listeners and
 * disposes the inner control.
 */
package com.jalrivio.ruskin.widgets.cdatetime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

    private static final String STANDARD_TIME_FORMAT = "HH:mm:ss";
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    private static final Color WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    private org.eclipse.nebula.widgets.cdatetime.CDateTime cdt;
    private long minimum = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before being widened to
     * long.
     */
    private long maximum = 24 * 60 * 60 * 1000; // 1 day
    /**
     * Cleared by initializeTextToSeconds once a Text control has received the synthetic key event,
     * so later calls do nothing.
     */
    private boolean firstSelection = true;
    private Label pairedLabel;

    public CDateTime(Composite parent, int style) {
        // The caller's style is passed to the inner control below, not to this composite, which
        // always uses double buffering.
        super(parent, SWT.DOUBLE_BUFFERED);
        setLayout(new FillLayout());

        cdt = new org.eclipse.nebula.widgets.cdatetime.CDateTime(this, style | 0x4000000 | 0x2000000);
        cdt.setEditable(true);
        cdt.setNullText("--:--:--");
        // UTC keeps the display independent of the local zone: setSelection(3_723_000) shows
        // 01:02:03 everywhere.
        cdt.setTimeZone(TimeZone.getTimeZone("UTC"));
        cdt.setPattern(STANDARD_TIME_FORMAT);

        cdt.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);

            }

            public void widgetSelected(SelectionEvent e) {

                // Clamping runs before listeners are called, so they never see a value outside
                // [minimum, maximum]. Programmatic setSelection and setSeconds are not clamped.
                if (cdt.getSelection() != null) {
                    // With minimum 0 and maximum 3_600_000, a user entry of 02:00:00 (7,200,000
                    // ms) is reset to 01:00:00.
                    if (getMillis() < minimum) {
                        setMillis(minimum);
                    } else if (getMillis() > maximum) {
                        setMillis(maximum);
                    }
                }

                // The source is swapped so listeners see the wrapper, then restored so the inner
                // control's event is left as it was.
                var old = e.widget;
                e.widget = CDateTime.this;
                selectionListeners.forEach(c -> c.widgetSelected(e));
                e.widget = old;
            }
        });

        addDisposeListener(event -> {
            selectionListeners.clear();
            cdt.dispose();
            cdt = null;
        });

        initializeBackgroundOfTextWidget();
    }

    private void initializeBackgroundOfTextWidget()
    {
        // Only the first Text child is recoloured; other children keep their default background.
        Arrays.asList(cdt.getChildren()).stream().filter(Text.class::isInstance).findFirst()
                .ifPresent(control -> control.setBackground(WHITE));
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Requires a selected value; the null check in the selection listener shows the inner
     * selection can be null.
     */
    protected long getMillis() {
        return cdt.getSelection().getTime();
    }

    public Label getPairedLabel() {
        return pairedLabel;
    }

    public long getSelection() {
        return getMillis();
    }

    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public void setEditable(boolean editable) {
        cdt.setEditable(editable);
    }

    @Override
    public boolean setFocus() {
        return cdt.setFocus();
    }

    /**
     * Only stored. The current value is not re-clamped; the bound applies at the next user
     * selection.
     */
    public void setMaximum(long duration) {
        maximum = duration;
    }

    protected void setMillis(long millis) {
        cdt.setSelection(new Date(millis));
    }

    public void setMinimum(long duration) {
        minimum = duration;
    }

    public void setNullText(String text) {
        cdt.setNullText(text);
    }

    public void setPairedLabel(Label label) {
        pairedLabel = label;
    }

    /**
     * For example, "hh:MM:SS" becomes "HH:mm:ss", while other patterns pass through unchanged.
     */
    public void setPattern(String pattern) {
        // Any case variant of the standard format is normalized to the standard format
        if (STANDARD_TIME_FORMAT.equalsIgnoreCase(pattern))
            cdt.setPattern(STANDARD_TIME_FORMAT);
        else
            cdt.setPattern(pattern);
    }

    public void setSeconds(long seconds) {
        // For example, 90 seconds becomes 90,000 ms and displays as 00:01:30.
        setMillis(seconds * 1000);
    }

    public void setSelection(long duration) {
        setMillis(duration);
    }

    /**
     * On the first call, sends a left-arrow key-down event to each text field in the tab list
     * so that the widget's field selection is updated.
     */
    public void initializeTextToSeconds()
    {
        if (firstSelection)
        {
            for (Control control : cdt.getTabList())
            {
                // The flag is cleared only when a Text is found, so a call with no Text in the tab
                // list is retried next time.
                if (control instanceof Text text)
                {
                    var event = new Event();
                    event.keyCode = SWT.ARROW_LEFT;
                    text.notifyListeners(SWT.KeyDown, event);
                    firstSelection = false;
                }
            }
        }
    }
}
