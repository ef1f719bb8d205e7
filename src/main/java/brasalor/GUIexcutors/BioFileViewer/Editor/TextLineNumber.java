package brasalor.GUIexcutors.BioFileViewer.Editor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Row header for a scroll pane that holds a text component. Beside the first row of each logical
 * line it paints the line's number in the file: the lines of the file before the loaded text
 * (unseenLine), plus the line's index in the text, plus one. It follows the text's font, edits
 * and size, and scrolls with the view as the pane's row header.
 */
public class TextLineNumber extends JPanel {

    private static final int GAP = 5;
    private final JTextComponent component;
    int unseenLine = 0;
    private int minimumDisplayDigits = 3;

    public TextLineNumber(JTextComponent component) {
        this.component = component;
        setFont(component.getFont());
        setBorder(BorderFactory.createEmptyBorder(0, GAP, 0, GAP));
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }
        });
        component.addPropertyChangeListener("font", evt -> {
            setFont((Font) evt.getNewValue());
            textChanged();
        });
        component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                textChanged();
            }
        });
        updateSize();
    }

    public void setUnseenLine(int unseenLine) {
        this.unseenLine = unseenLine;
        updateSize();
        repaint();
    }

    public void setMinimumDisplayDigits(int minimumDisplayDigits) {
        this.minimumDisplayDigits = minimumDisplayDigits;
        updateSize();
        repaint();
    }

    /**
     * Line positions are read after the text view has caught up with the change.
     */
    private void textChanged() {
        SwingUtilities.invokeLater(() -> {
            updateSize();
            repaint();
        });
    }

    /**
     * Wide enough for the largest number shown, as tall as the text component.
     */
    private void updateSize() {
        int lastLine = unseenLine + component.getDocument().getDefaultRootElement().getElementCount();
        int digits = Math.max(minimumDisplayDigits, String.valueOf(lastLine).length());
        Insets insets = getInsets();
        int width = insets.left + insets.right + getFontMetrics(getFont()).charWidth('0') * digits;
        Dimension size = new Dimension(width, component.getHeight());
        if (!size.equals(getPreferredSize())) {
            setPreferredSize(size);
            revalidate();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle clip = g.getClipBounds();
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setFont(getFont());
        Element root = component.getDocument().getDefaultRootElement();
        int firstLine = root.getElementIndex(component.viewToModel(new Point(0, clip.y)));
        int lastLine = root.getElementIndex(component.viewToModel(new Point(0, clip.y + clip.height)));
        for (int i = firstLine; i <= lastLine; i++) {
            try {
                Rectangle row = component.modelToView(root.getElement(i).getStartOffset());
                if (row == null) {
                    continue;
                }
                String label = String.valueOf(unseenLine + i + 1);
                int x = getWidth() - getInsets().right - fm.stringWidth(label);
                g.drawString(label, x, row.y + row.height - fm.getDescent());
            } catch (BadLocationException ex) {
                // the text changed under the paint; the next repaint draws it.
            }
        }
    }
}
