/*
 * Stand-in for Nebula's CDateTime, which no registry here serves: a Composite holding one Text,
 * with only the members the wrapper calls. SimpleDateFormat formats and parses the selection.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

    private static final Pattern FIELD = Pattern.compile("[\\p{L}\\p{N}]+");
    private final SimpleDateFormat format = new SimpleDateFormat();
    private final Text text;
    private String nullText = "";
    private Date selection;

    public CDateTime(Composite parent, int style) {
        // The style argument is dropped here, unlike Nebula's CDateTime, which passes its style
        // bits on to choose how the field looks and behaves.
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.SINGLE | SWT.BORDER);
        text.addListener(SWT.DefaultSelection, event -> {
            try {
                selection = format.parse(text.getText());
            } catch (ParseException e) {
                show();
                return;
            }
            show();
            notifyListeners(SWT.Selection, new Event());
        });
        text.addListener(SWT.KeyDown, event -> {
            if (event.keyCode == SWT.ARROW_LEFT) {
                selectFieldBeforeActive();
                event.doit = false;
            }
        });
    }

    private void selectFieldBeforeActive() {
        List<Point> fields = new ArrayList<>();
        Matcher matcher = FIELD.matcher(text.getText());
        while (matcher.find()) fields.add(new Point(matcher.start(), matcher.end()));
        if (fields.isEmpty()) return;
        int active = fields.indexOf(text.getSelection());
        Point field = fields.get((active > 0 ? active : fields.size()) - 1);
        text.setSelection(field.x, field.y);
    }

    private void show() {
        text.setText(selection == null ? nullText : format.format(selection));
    }

    public void addSelectionListener(SelectionListener listener) {
        addListener(SWT.Selection, event -> listener.widgetSelected(new SelectionEvent(event)));
    }

    public Date getSelection() {
        return selection;
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setNullText(String nullText) {
        this.nullText = nullText;
        show();
    }

    public void setPattern(String pattern) {
        format.applyPattern(pattern);
        show();
    }

    public void setSelection(Date selection) {
        this.selection = selection;
        show();
    }

    public void setTimeZone(TimeZone zone) {
        format.setTimeZone(zone);
        show();
    }
}
