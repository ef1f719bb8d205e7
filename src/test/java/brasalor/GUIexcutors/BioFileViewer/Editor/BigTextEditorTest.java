/*
 * Opens a numbered 6000-line file in the big text viewer on the event thread, finds the dialog's
 * widgets by type and depth-first position, then drives the block scroll bar, the line-number
 * check box and the mouse wheel, checking which file lines are loaded, numbered and in view. Each
 * Swing action runs through invokeAndWait, so it has finished before the assertions read state.
 * The test ends by sending a window-closing event and checking that the dialog is no longer
 * displayable.
 */
package brasalor.GUIexcutors.BioFileViewer.Editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;

import org.junit.Test;

/**
 * Runs the viewer in a real window, so it needs a display (Xvfb in CI).
 */
public class BigTextEditorTest {

    /**
     * Returns the component of the given type at zero-based position skip in depth-first order;
     * throws IndexOutOfBoundsException if fewer are found.
     */
    private static <T> T find(Container root, Class<T> type, int skip) {
        List<Component> found = new ArrayList<>();
        collect(root, type, found);
        return type.cast(found.get(skip));
    }

    /**
     * Adds a matching child before descending into it, so a match comes before any matches nested
     * inside it, and siblings keep their container order.
     */
    private static void collect(Container root, Class<?> type, List<Component> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            // Every Swing component is a Container, so the search goes through all of them and not
            // only through panels.
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /** The number shown beside text line index, checked against the number the line holds. */
    private static void assertLineNumbers(JScrollPane pane, JTextArea text) throws Exception {
        // Polls for up to 20 seconds until the row header is set; if it never is, the next line
        // fails with a NullPointerException.
        long deadline = System.currentTimeMillis() + 20000;
        while (pane.getRowHeader() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        TextLineNumber tln = (TextLineNumber) pane.getRowHeader().getView();
        Element root = text.getDocument().getDefaultRootElement();
        // Samples every 500th line from index 1 and leaves out the last element, which is empty
        // when the text ends with a newline and so holds no number to parse.
        for (int index = 1; index < root.getElementCount() - 1; index += 500) {
            Element line = root.getElement(index);
            // The element's range includes its newline, which trim removes before parsing.
            String written = text.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()).trim();
            assertEquals(Integer.parseInt(written), tln.unseenLine + index + 1);
        }
    }

    /**
     * Builds a wheel event at (10, 10) with unit scrolling of 3 units; rotation is the whole-notch
     * count and precise the fractional rotation, so rotation 0 with precise -0.5 acts as half a
     * step from a high-resolution wheel.
     */
    private static MouseWheelEvent wheel(Component on, int rotation, double precise) {
        return new MouseWheelEvent(on, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation, precise);
    }

    /** The number written on the first line in view. */
    private static int topLine(JScrollPane pane, JTextArea text) throws Exception {
        Point top = pane.getViewport().getViewPosition();
        Element root = text.getDocument().getDefaultRootElement();
        // Looks 2 pixels below the viewport's top edge so the point falls inside the first visible
        // line and not on its border.
        Element line = root.getElement(root.getElementIndex(text.viewToModel(new Point(0, top.y + 2))));
        // Seven characters are the digits of one line, since each line is 8 bytes including its
        // newline.
        return Integer.parseInt(text.getText(line.getStartOffset(), 7));
    }

    @Test
    public void showsBlockWindowsWithFileLineNumbers() throws Exception {
        BigTextEditor bte = new BigTextEditor();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // 6000 lines of 8 bytes each; with 8192-byte blocks that is 1024 lines per block.
                bte.view(bte.edit(FileBlockReaderTest.numberedLines(6000, 8)));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // If several visible dialogs carry this title, the last one in getWindows order is used.
        JDialog dialog = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && "Big Text Viewer".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                dialog = (JDialog) w;
            }
        }
        // The third scroll bar in depth-first order is the one whose value selects the block
        // window, and the second check box toggles line numbers.
        JScrollBar bar = find(dialog, JScrollBar.class, 2);
        JScrollPane pane = find(dialog, JScrollPane.class, 0);
        JTextArea text = find(dialog, JTextArea.class, 0);
        JCheckBox lineNum = find(dialog, JCheckBox.class, 1);

        // Value 3 loads blocks 2 to 4, which start with line 2049.
        SwingUtilities.invokeAndWait(() -> bar.setValue(3));
        // Two blocks of 1024 lines come before block 2, so its first line is 2048 + 1.
        assertEquals("0002049", text.getText(0, 7));
        SwingUtilities.invokeAndWait(lineNum::doClick);
        assertLineNumbers(pane, text);

        // Turned off, moved on, and on again.
        SwingUtilities.invokeAndWait(() -> {
            lineNum.doClick();
            bar.setValue(5);
            lineNum.doClick();
        });
        // The first line is 4 × 1024 + 1, so value 5 loads from block 4 onward: value v starts the
        // window at block v - 1.
        assertEquals("0004097", text.getText(0, 7));
        assertLineNumbers(pane, text);

        // Wheel up from line 4197 inside the first loaded block: a fast notch (-2) loads the window
        // one block back and keeps the lines in view, and a high-resolution step moves up again.
        SwingUtilities.invokeAndWait(() -> {
            pane.getViewport().setViewPosition(new Point(0, 100 * text.getFontMetrics(text.getFont()).getHeight()));
            pane.dispatchEvent(wheel(pane, -2, -2));
        });
        assertEquals(4, bar.getValue());
        assertEquals(4196, topLine(pane, text));
        assertLineNumbers(pane, text);
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(wheel(pane, 0, -0.5)));
        // A half step from a high-resolution wheel still moves the view up one whole line.
        assertEquals(4195, topLine(pane, text));

        // An effectively final copy, since dialog is reassigned in the loop and cannot be used in
        // the lambda.
        JDialog shown = dialog;
        // Sending WINDOW_CLOSING runs the dialog's own close handling, as a click on the title
        // bar's close button would.
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dialog.isDisplayable());
    }
}
