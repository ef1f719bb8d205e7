/*
 * Shows a large text file in a dialog while holding at most three 8192-byte blocks of it in a text
 * area at once: a window around one center block. A separate vertical scroll bar picks the center
 * block. The text pane's own scroll bars are hidden, and the wheel and arrow buttons move its
 * viewport by hand, one line at a time. When wheel scrolling reaches an edge of the window, the
 * handler loads the neighboring window and shifts the viewport by the height of the block that was
 * added or dropped. It then sets the scroll bar with alreadyAdjust raised, so the adjustment
 * listener updates line numbers but skips reloading the text. edit must run before view, because
 * view's close handler and line-number toggle use the reader that edit creates.
 */
package brasalor.GUIexcutors.BioFileViewer.Editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.text.DefaultCaret;

import toolsKit.ArgsParser;

/**
 * Holds the text area, the block reader and the scroll state shared by the scroll-bar, wheel and
 * checkbox listeners; all of them read and write blockNum.
 */
public class BigTextEditor {

    private JTextArea textArea;
    private Font currFont = new Font(Font.MONOSPACED, Font.BOLD, 16);
    /**
     * Initial wrap state, applied to the text area in edit and mirrored by the wrap checkbox in
     * view.
     */
    boolean lineWrap = true;
    private boolean showLineNumber = false;
    /**
     * Reads the file in fixed 8192-byte blocks through one random-access handle, which stays open
     * until the dialog is closing.
     */
    private FileBlockReader fbr;
    /**
     * Matches the scroll bar value and names the center block of the loaded window; the window
     * starts at block blockNum - 1.
     */
    private int blockNum = 0;// 从0开始.
    private JScrollBar scrollBar;
    /**
     * Must be set to true just before scrollBar.setValue whenever the caller has already replaced
     * the text and placed the viewport. The listener then consumes the flag once.
     */
    private volatile boolean alreadyAdjust = false; // 不再调整scroll bar位置，如滚动条，根据鼠标滚轮滚动的话，那就没必要再对滚动条的位置做一些动作了
    private TextLineNumber tln;
    private JScrollPane jsp;
    /**
     * Entry i is the number of line endings before byte block i; it has blockCount + 1 entries. It
     * stays null until the line-number checkbox is first selected.
     */
    private int[] curBlockLineStart = null;

    public JPanel edit(File inFile) throws FileNotFoundException, IOException {

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        textArea = new JTextArea();
        textArea.setAutoscrolls(false); // 就算一个块一个块读取，也必须不允许跳转位置
        textArea.setLineWrap(lineWrap);
        textArea.setFont(currFont);
        jsp = new JScrollPane(textArea);
        // Both built-in bars are off, because vertical movement is driven by the block scroll bar
        // and the wheel listener. With wrapping turned off, long lines are clipped.
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        mainPanel.add(jsp, BorderLayout.CENTER);// with Scroll bar.
        ((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);// 光标不随文本更新而移动

        // The block count rounds up: a 20000-byte file gives 20000 / 8192 = 2, plus 1 for the
        // 3616-byte remainder, so 3 blocks.
        fbr = new FileBlockReader(inFile);
        // With one block, the range min 0, max 1, extent 1 allows only value 0. Otherwise the
        // range min 1, max count + 1 lets values 1..blockCount each name a center block.
        if (fbr.getBlockCount() == 1) {
            scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, fbr.getBlockCount());
        } else {
            scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 1, fbr.getBlockCount() + 1);
        }
        mainPanel.add(scrollBar, BorderLayout.EAST);

        // A custom UI re-wires the arrow buttons so each click moves the viewport by one text line
        // instead of changing the block value.
        scrollBar.setUI(new BasicScrollBarUI() {

            @Override
            protected void installListeners() {
                super.installListeners();

                if (this.incrButton != null) {
                    // Drops the button's second registered mouse listener and adds a click handler
                    // that scrolls the text view by one line height.
                    incrButton.removeMouseListener(incrButton.getMouseListeners()[1]);// remove
                    incrButton.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
                            Point curPoint = ((JViewport) textArea.getParent()).getViewPosition();
                            // The view's bottom already matches the text's preferred height, so
                            // nothing is left below.
                            if (curPoint.y + textArea.getVisibleRect().height == textArea.getPreferredScrollableViewportSize().height) {// 已经到底.
                                return;
                            }
                            int toY = curPoint.y + fm.getHeight();// line height
                            if (toY + textArea.getVisibleRect().height > textArea.getPreferredScrollableViewportSize().height) { // 当前一行到textarea底端
                                // 超出固需要调整toY.
                                toY = textArea.getPreferredScrollableViewportSize().height - textArea.getVisibleRect().height;
                            }
                            ((JViewport) textArea.getParent()).setViewPosition(new Point(curPoint.x, toY));

                        }
                    });
                }
                if (this.decrButton != null) {
                    decrButton.removeMouseListener(decrButton.getMouseListeners()[1]);
                    decrButton.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
                            Point curPoint = ((JViewport) textArea.getParent()).getViewPosition();
                            // The view is already at the top of the loaded window.
                            if (curPoint.y == 0) {// 已经到start.
                                return;
                            }
                            int toY = curPoint.y - fm.getHeight();// line height
                            // Clamps the step at the top, so a y of 12 with a line height of 20
                            // goes to 0.
                            if (toY < 0) {
                                toY = 0;
                            }
                            ((JViewport) textArea.getParent()).setViewPosition(new Point(curPoint.x, toY));
                        }
                    });
                }
            }
        });
        // Fires both on user drags of the block bar and on setValue calls from the wheel handler.
        // The alreadyAdjust flag tells these two cases apart.
        AdjustmentListener ajl = new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent ae) {
                try {
                    blockNum = ae.getValue();
                    if (showLineNumber) {
                        // 改变行号的现实起始位置
                        tln.setUnseenLine(curBlockLineStart[blockNum - 1]);// 这里是减1，从0开始.
                        // The gutter width is sized from the line count before the next block. For
                        // example, 12345 needs at least 5 digits.
                        tln.setMinimumDisplayDigits(String.valueOf(curBlockLineStart[blockNum]).length());
                    }
                    if (alreadyAdjust) { // 不从滚动条操作更新，如果由鼠标滚轮引起变动调整textArea的位置，那就再将alreadyAdjust改为false就好
                        alreadyAdjust = false;
                        return;
                    }

                    // Loads blocks blockNum-1, blockNum and blockNum+1 as one string of up to
                    // 24576 bytes. Near the end of the file, fewer blocks are read.
                    textArea.setText(fbr.readBlockWithAdjacent(blockNum));
                    // The viewport is placed by position: the first block shows the top, and the
                    // last block shows the bottom.
                    if (blockNum <= 1) {
                        ((JViewport) textArea.getParent()).setViewPosition(new Point(0, 0));
                    } else if (blockNum >= fbr.getBlockCount()) {// 最后一块，看实际情况
                        ((JViewport) textArea.getParent()).setViewPosition(new Point(0, textArea.getPreferredScrollableViewportSize().height - textArea.getVisibleRect().height));
                    } else {
                        // 中间块，也有可能超过可视范围调整位置.
                        ((JViewport) textArea.getParent()).setViewPosition(new Point(0, textArea.getPreferredScrollableViewportSize().height / 2));
                    }
                } catch (IOException ex) {
                    Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        scrollBar.addAdjustmentListener(ajl);
        // Ctrl+wheel zooms the font. A plain wheel moves one line and, near the edges, shifts the
        // block window.
        jsp.addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent mwe) {
                // 如果按住keyCtrl，就是调整字体,
                if ((InputEvent.CTRL_MASK & mwe.getModifiers()) != 0) {
                    double dir = mwe.getPreciseWheelRotation();
                    // Up (a negative rotation) grows the font by 1.1 and any other rotation
                    // shrinks it. getSize() returns an int, so 16 becomes 17.6, then 17 becomes 18.7.
                    double fold = 1.1;
                    if (dir >= 0) {
                        // Shrinking divides by 1.1, so 16 becomes 14.54. The next step reads an
                        // integer size of 14 from that.
                        fold = 1 / 1.1;
                    }
                    textArea.setFont(textArea.getFont().deriveFont((float) (textArea.getFont().getSize() * fold)));
                    if (tln != null) {
                        // The gutter shares the text font so its rows stay aligned with the text
                        // lines.
                        tln.setFont(textArea.getFont());
                    }
                } else {
                    // Any upward rotation, fast notches and high-resolution steps included,
                    // scrolls up by one line; every other value takes the downward path.
                    double dir = mwe.getPreciseWheelRotation();
                    FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
                    Point curPoint = ((JViewport) textArea.getParent()).getViewPosition();
                    // Reads the current center block from the bar, because blockNum may lag if the
                    // last event was consumed.
                    blockNum = scrollBar.getValue();

                    if (dir < 0) {
                        // 是个负数，向上滚动,需要注意scrollBar的值不能小于0
                        // 这里也不能移动两行，只能一行一行的移动
                        String[] textArr = null;
                        try {
                            // Returns the same three blocks as the loaded window, but as separate
                            // strings, so the height of each can be measured.
                            textArr = fbr.readBlockTuple(blockNum); // 又读取了一次；
                        } catch (IOException ex) {
                            Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        int firstBlockHeight = 0;

                        // The first block's height is measured by setting it alone as the text. The
                        // full three-block text is then rebuilt by appending, so the area ends up
                        // holding the same window it held before.
                        textArea.setText(textArr[0]);
                        // This is the pixel height of the first block alone, as the text area lays
                        // it out at the current width and font.
                        firstBlockHeight = textArea.getPreferredScrollableViewportSize().height;
                        textArea.append(textArr[1]);
                        textArea.append(textArr[2]);

                        if (curPoint.y == 0) { //已经到start.
                            return;
                        }
                        int toY = curPoint.y - fm.getHeight();// line height
                        if (toY < 0) {
                            toY = 0;
                        }
                        ((JViewport) textArea.getParent()).setViewPosition(new Point(curPoint.x, toY));
                        // Block 1's window already starts at file offset 0, so there is no earlier
                        // block to load.
                        if (blockNum <= 1) {
                            return;
                        }

                        // 视口已在第一块内，切换到上一组块并保持原先视觉内容
                        if (curPoint.y <= firstBlockHeight) {
                            String[] textArrNext = null;
                            blockNum -= 1;
                            try {
                                textArrNext = fbr.readBlockTuple(blockNum);
                            } catch (IOException ex) {
                                Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            textArea.setText(textArrNext[0] + textArrNext[1]);
                            // The old first block is the new window's second block, so the view
                            // moves down by the height the new first block adds in front of it.
                            int preBlockSkipHeight = textArea.getPreferredScrollableViewportSize().height - firstBlockHeight;
                            textArea.append(textArrNext[2]);

                            ((JViewport) textArea.getParent()).setViewPosition(new Point(0, preBlockSkipHeight + toY));
                            // Raised before setValue, so the listener updates line numbers and
                            // then returns without reloading the text.
                            alreadyAdjust = true;
                            scrollBar.setValue(blockNum);
                        }
                    } else {
                        String[] textArr = null;
                        try {
                            textArr = fbr.readBlockTuple(blockNum);
                        } catch (IOException ex) {
                            Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Heights are measured by laying out partial texts: block 1 alone, block 0
                        // alone, blocks 0 and 1 together, then all three.
                        int secondBlockHeight = 0, firstBlockHeight = 0;
                        int firstTwoBlockHeight = 0, nextBlockSkipHeight = 0;

                        textArea.setText(textArr[1]);
                        secondBlockHeight = textArea.getPreferredScrollableViewportSize().height;

                        textArea.setText(textArr[0]);
                        firstBlockHeight = textArea.getPreferredScrollableViewportSize().height;
                        textArea.append(textArr[1]);
                        firstTwoBlockHeight = textArea.getPreferredScrollableViewportSize().height;
                        textArea.append(textArr[2]);
                        // Height of the first block as laid out in front of the second block. This
                        // is the amount the view shifts up when that block is dropped.
                        nextBlockSkipHeight = firstTwoBlockHeight - secondBlockHeight;

                        if (curPoint.y + textArea.getVisibleRect().height
                                == textArea.getPreferredScrollableViewportSize().height) { // 已经到底.

                            return;
                        }
                        int toY = curPoint.y + fm.getHeight();// line height
                        // 当前一行到textarea底端
                        if (toY + textArea.getVisibleRect().height > textArea.getPreferredScrollableViewportSize().height) {
                            // 超出固需要调整toY.
                            toY = textArea.getPreferredScrollableViewportSize().height - textArea.getVisibleRect().height;
                        }
                        ((JViewport) textArea.getParent()).setViewPosition(new Point(curPoint.x, toY));
                        // The last center block has no following block to load, so only the
                        // one-line move applies.
                        if (blockNum >= fbr.getBlockCount()) // 末端块，不需要再操作已经到达底端
                        {
                            return;
                        }
                        // The view bottom has reached the end of the second block. For example,
                        // with firstTwo 5100, visible 400 and y 4700, the window moves one block
                        // later.
                        if (curPoint.y >= firstTwoBlockHeight - textArea.getVisibleRect().height) // 顶端向底端偏移至第二块底端
                        {
                            String textArrNext = null;
                            blockNum += 1;

                            try {
                                textArrNext = fbr.readBlockWithAdjacent(blockNum);
                            } catch (IOException ex) {
                                Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            textArea.setText(textArrNext); // no need to care about exceeding border;
                            ((JViewport) textArea.getParent()).setViewPosition(new Point(0, curPoint.y - nextBlockSkipHeight + fm.getHeight()));
                            alreadyAdjust = true; // 使滚动条不在更新位置而重新定位textArea
                            // setValue fires the adjustment listener. The raised flag makes it
                            // only refresh the line-number offset for the new block.
                            scrollBar.setValue(blockNum);// 也要用块来刷新scrollbar
                        }
                    }
                }
            }
        });

        if (inFile != null) {
            // Starts on the window of blocks 0–2. With several blocks the bar already holds 1, so
            // setValue fires no event and the text must be set here.
            textArea.setText(fbr.readBlockWithAdjacent(1));
            scrollBar.setValue(1);
        }

        return mainPanel;
    }

    public void view(JPanel mainPanel) {
        JDialog jd = new JDialog();
        jd.setTitle("Big Text Viewer");
        jd.setLayout(new BorderLayout());
        jd.add(mainPanel);
        // Closing is handled by the listener, which releases the reader before disposing the
        // dialog.
        jd.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        jd.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                try {
                    fbr.close(); // the inStream.
                    ((JDialog) we.getSource()).dispose();
                } catch (IOException ex) {
                    Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout());
        JCheckBox jcb = new JCheckBox("Line Wrap?");
        jcb.setSelected(lineWrap);
        jcb.setFont(new Font("arail", Font.BOLD, 16));
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Toggles wrapping on the live text area only; the lineWrap field keeps its
                // initial value.
                textArea.setLineWrap(((JCheckBox) ae.getSource()).isSelected());
            }
        });

        JCheckBox lineNumCheckBox = new JCheckBox("Line Num.?");
        lineNumCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JCheckBox curJcb = (JCheckBox) ae.getSource();
                if (curJcb.isSelected()) {
                    if (tln == null) {
                        // The first request scans the whole file on a separate thread and shows a
                        // waiting dialog until the scan ends. Later toggles reuse the cached table
                        // and gutter.
                        new Thread() {
                            @Override
                            public void run() {
                                JDialog waitingDialog = new JDialog();
                                waitingDialog.setTitle("Waiting....");
                                waitingDialog.add(new JLabel("Calculating Line Numbers..."));
                                waitingDialog.setAlwaysOnTop(true);
                                waitingDialog.setLocationRelativeTo(null);
                                waitingDialog.pack();
                                try {
                                    waitingDialog.setVisible(true);
                                    curBlockLineStart = fbr.getBlockLineStart();
                                    tln = new TextLineNumber(textArea);
                                    // Math.max keeps the index at 0 when blockNum is 0, which is
                                    // the value of a single-block file.
                                    tln.setUnseenLine(curBlockLineStart[Math.max(blockNum - 1, 0)]);
                                    jsp.setRowHeaderView(tln);
                                    // Set only after tln exists, because the adjustment listener
                                    // dereferences tln whenever this flag is true.
                                    showLineNumber = true;
                                } catch (IOException ex) {
                                    Logger.getLogger(BigTextEditor.class.getName()).log(Level.SEVERE, null, ex);
                                } finally {
                                    waitingDialog.setVisible(false);
                                    waitingDialog.dispose();
                                }
                            }
                        }.start();
                    } else {
                        // Reuses the existing gutter but re-syncs its offset, since blockNum may
                        // have moved while the gutter was hidden.
                        showLineNumber = true;
                        tln.setUnseenLine(curBlockLineStart[Math.max(blockNum - 1, 0)]);
                        jsp.setRowHeaderView(tln);
                    }
                } else {
                    // Hides the gutter; the block table and the gutter object are kept for a later
                    // re-enable.
                    jsp.setRowHeaderView(null);
                    showLineNumber = false;
                }
            }
        });

        controlPanel.add(jcb);
        controlPanel.add(lineNumCheckBox);
        jd.add(controlPanel, BorderLayout.SOUTH);
        lineNumCheckBox.setFont(new Font("arail", Font.BOLD, 16));

        // Sets a 600 by 400 starting size before pack, so the dialog does not shrink to the text
        // area's minimal size.
        jd.setPreferredSize(new Dimension(600, 400));
        jd.pack();
        jd.setAlwaysOnTop(true);
        jd.setVisible(true);
    }

    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws FileNotFoundException, IOException, URISyntaxException {

        // Only --inFile is declared. On a parse failure, the error and usage text go to stderr and
        // the process exits with status 0.
        ArgsParser ap = new ArgsParser();
        ap.addArgs("--inFile", "Set input file");
        if (!ap.parseArgs(args)) {
            System.err.println(ap.getErrInfo());
            System.err.println(ap.getHelpinfo());
            System.exit(0);
        }

        File inFile = new File(ap.getValue("--inFile"));
        BigTextEditor bte = new BigTextEditor();
        // Builds the panel and reader first, then shows them in the dialog; view relies on the
        // reader that edit creates.
        bte.view(bte.edit(inFile));
    }

}
