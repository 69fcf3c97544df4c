/*
 * Main window of a Swing tool that collects TrueType font files, lets the user give each one a
 * family name, and compiles them with the Flex OEM compiler into fonts.swf, fonts.css and
 * fonts.xml in a chosen output directory. Files picked with Add go into fileListModel, which backs
 * jFontList. Selecting a file fills the name field and the preview, and every edit of that field
 * is stored in fontNames. Compile builds a CompileThread with the live list model, the trimmed
 * unicode range and a copy of the name map. The worker runs HtmlFontsGenerator, then
 * prepareInputFile, which tests each font's weight and style by compiling one-rule tmp.css files,
 * then the final fonts.css build. Console, created in the constructor, points System.out and
 * System.err at the output area, and done re-enables the buttons and lists fonts that passed no
 * test.
 */
package jalvodor;

import flash.fonts.BatikFontManager;
import flash.fonts.FontFace;

import flex2.tools.oem.Configuration;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingworker.SwingWorker;
import org.w3c.dom.Document;

/**
 * The application's main frame.
 */
public class JALVODORView extends FrameView implements ActionListener, PropertyChangeListener {

    /**
     * Created once in the constructor. Building it replaces System.out and System.err, so every
     * later println in this view and in the compile worker lands in jtOutput instead of the
     * process console.
     */
    public Console console;
    /**
     * The worker of the latest Compile click. Each click replaces it, and propertyChange asks this
     * field, not the event source, whether the run is done.
     */
    private CompileThread task;
    
    public JALVODORView(SingleFrameApplication app) {
        super(app);

        // Must run first: it creates every widget field, and the lines below dereference jtOutput,
        // jtOutputDir, jcbBold and jtfFontName.
        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Timeout in milliseconds, read from the view's resource map under the key
        // StatusBar.messageTimeout.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            }
        });
        // One-shot: after a start the timer fires once and then stops until started again.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills all 15 slots from the keys StatusBar.busyIcons[0] through StatusBar.busyIcons[14],
        // so the resource file must define each of them.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cycles through the icon array; with 15 icons an index of 14 becomes (14 + 1) %
                // 15 = 0, so it never leaves the array.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        // The redirect happens here, after initComponents has created jtOutput, which receives all
        // later console output.
        console = new Console(jtOutput);
        // Both style boxes are hidden. prepareInputFile decides weight and style by testing
        // compiles and never reads the bold or italic lists.
        jcbBold.setVisible(false);
        jcbItalic.setVisible(false);
        // Overrides the text set from resources in initComponents. The default target is the
        // working directory plus "out", e.g. /work becomes /work/out.
        jtOutputDir.setText(System.getProperty("user.dir")+File.separator+"out");

        // Every edit of the name field stores its text under the selected file. Compile hands the
        // worker a copy of this map as fontNames. Only the remove depends on the if; the put
        // always runs. With nothing selected, the key is null. setText in jFontListValueChanged
        // fires a remove and then an insert, so merely selecting a file also records its derived
        // name in the map.
        jtfFontName.getDocument().addDocumentListener(new DocumentListener() {

            // For a plain text field this fires on attribute changes rather than typed text, but
            // it keeps the same store-under-the-selection rule as the other two.
            public void changedUpdate(DocumentEvent e) {
                if(fontNames.containsKey(jFontList.getSelectedValue()))
                    fontNames.remove(jFontList.getSelectedValue());
                    fontNames.put(jFontList.getSelectedValue(), jtfFontName.getText());
            }
            // When setText replaces existing text this runs first, while the field is empty, so an
            // empty name is stored briefly until insertUpdate writes the new text.
            public void removeUpdate(DocumentEvent e) {
                if(fontNames.containsKey(jFontList.getSelectedValue()))
                    fontNames.remove(jFontList.getSelectedValue());
                    fontNames.put(jFontList.getSelectedValue(), jtfFontName.getText());
            }
            public void insertUpdate(DocumentEvent e) {
                if(fontNames.containsKey(jFontList.getSelectedValue()))
                    fontNames.remove(jFontList.getSelectedValue());
                    fontNames.put(jFontList.getSelectedValue(), jtfFontName.getText());
            }
        });
    }

    @Action
    public void showAboutBox() {
        // The dialog is built lazily on first use and then reused, so it is placed relative to the
        // main frame only once.
        if (aboutBox == null) {
            JFrame mainFrame = JALVODORApp.getApplication().getMainFrame();
            aboutBox = new JALVODORAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        JALVODORApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created before any is configured, because the two layouts below refer to
        // all of them at once.
        mainPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jtOutputDir = new javax.swing.JTextField();
        jbtnChooseDir = new javax.swing.JButton();
        jtfFontName = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jcbBold = new javax.swing.JCheckBox();
        jcbItalic = new javax.swing.JCheckBox();
        jbtnAdd = new javax.swing.JButton();
        jbtnRemove = new javax.swing.JButton();
        jbtnCompile = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        jtOutput = new javax.swing.JTextArea();
        jScrollPane4 = new javax.swing.JScrollPane();
        jtFontSample = new javax.swing.JTextArea();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jFontList = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        jtUnicodeRange = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jFrame1 = new javax.swing.JFrame();

        // Resource map of this view class. Fonts, colors, icons and texts are looked up by keys of
        // the form componentName.property.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(jalvodor.JALVODORApp.class).getContext().getResourceMap(JALVODORView.class);
        mainPanel.setBackground(resourceMap.getColor("mainPanel.background")); // NOI18N
        mainPanel.setForeground(resourceMap.getColor("mainPanel.foreground")); // NOI18N
        mainPanel.setMaximumSize(null);
        mainPanel.setName("mainPanel"); // NOI18N

        // jLabel3 borrows the font and color keys of jLabel4; jLabel5 and jLabel1 below do the
        // same, so changing those two keys restyles all four labels.
        jLabel3.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel3.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel3.setIcon(resourceMap.getIcon("jLabel3.icon")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        // Not editable, so the user changes the target only through the directory chooser; the
        // text set here is replaced by the constructor once initComponents returns.
        jtOutputDir.setEditable(false);
        jtOutputDir.setFont(resourceMap.getFont("jtOutputDir.font")); // NOI18N
        jtOutputDir.setForeground(resourceMap.getColor("jtOutputDir.foreground")); // NOI18N
        jtOutputDir.setText(resourceMap.getString("jtOutputDir.text")); // NOI18N
        jtOutputDir.setMinimumSize(new java.awt.Dimension(300, 28));
        jtOutputDir.setName("jtOutputDir"); // NOI18N
        jtOutputDir.setPreferredSize(new java.awt.Dimension(300, 28));

        jbtnChooseDir.setText(resourceMap.getString("jbtnChooseDir.text")); // NOI18N
        jbtnChooseDir.setName("jbtnChooseDir"); // NOI18N
        // The chooser button routes to jbtnChooseDirActionPerformed, which writes the picked path
        // back into jtOutputDir.
        jbtnChooseDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnChooseDirActionPerformed(evt);
            }
        });

        // Name tracking for the selected file does not rely on the listeners added below; it runs
        // through the document listener added in the constructor.
        jtfFontName.setForeground(resourceMap.getColor("jtfFontName.foreground")); // NOI18N
        jtfFontName.setName("jtfFontName"); // NOI18N
        jtfFontName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jtfFontNameActionPerformed(evt);
            }
        });
        jtfFontName.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jtfFontNameFocusLost(evt);
            }
        });
        jtfFontName.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
                jtfFontNameCaretPositionChanged(evt);
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
            }
        });
        jtfFontName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfFontNameKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfFontNameKeyTyped(evt);
            }
        });

        jLabel4.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel4.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        jcbBold.setFont(resourceMap.getFont("jcbBold.font")); // NOI18N
        jcbBold.setForeground(resourceMap.getColor("jLabel3.foreground")); // NOI18N
        jcbBold.setText(resourceMap.getString("jcbBold.text")); // NOI18N
        jcbBold.setName("jcbBold"); // NOI18N
        // Each toggle of the bold box adds or removes the selected file in boldFonts, see
        // jcbBoldItemStateChanged.
        jcbBold.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbBoldItemStateChanged(evt);
            }
        });

        jcbItalic.setFont(resourceMap.getFont("jcbItalic.font")); // NOI18N
        jcbItalic.setForeground(resourceMap.getColor("jLabel3.foreground")); // NOI18N
        jcbItalic.setText(resourceMap.getString("jcbItalic.text")); // NOI18N
        jcbItalic.setName("jcbItalic"); // NOI18N
        jcbItalic.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbItalicItemStateChanged(evt);
            }
        });

        jbtnAdd.setIcon(resourceMap.getIcon("jbtnAdd.icon")); // NOI18N
        jbtnAdd.setText(resourceMap.getString("jbtnAdd.text")); // NOI18N
        jbtnAdd.setName("jbtnAdd"); // NOI18N
        // Add opens the multi-select font chooser and appends the chosen files to fileListModel.
        jbtnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnAddActionPerformed(evt);
            }
        });

        jbtnRemove.setIcon(resourceMap.getIcon("jbtnRemove.icon")); // NOI18N
        jbtnRemove.setText(resourceMap.getString("jbtnRemove.text")); // NOI18N
        jbtnRemove.setName("jbtnRemove"); // NOI18N
        // Remove drops the selected entry from the list model and from the bold and italic lists.
        jbtnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnRemoveActionPerformed(evt);
            }
        });

        jbtnCompile.setBackground(resourceMap.getColor("jbtnCompile.background")); // NOI18N
        jbtnCompile.setText(resourceMap.getString("jbtnCompile.text")); // NOI18N
        jbtnCompile.setName("jbtnCompile"); // NOI18N
        // Compile starts a new CompileThread and disables the three action buttons until it
        // finishes.
        jbtnCompile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnCompileActionPerformed(evt);
            }
        });

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // Preferred size of 20 columns by 5 rows; the text comes from the Console redirect, so
        // anything printed to System.out or System.err appears here.
        jtOutput.setColumns(20);
        jtOutput.setRows(5);
        jtOutput.setName("jtOutput"); // NOI18N
        jScrollPane3.setViewportView(jtOutput);

        // With both scrollbars off, the preview shows only the part of the sample text that fits
        // the pane, which the layout fixes at 211 pixels wide.
        jScrollPane4.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane4.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane4.setName("jScrollPane4"); // NOI18N

        jtFontSample.setColumns(20);
        jtFontSample.setForeground(resourceMap.getColor("jtFontSample.foreground")); // NOI18N
        jtFontSample.setRows(5);
        jtFontSample.setName("jtFontSample"); // NOI18N
        jScrollPane4.setViewportView(jtFontSample);

        jLabel5.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel5.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel5.setIcon(resourceMap.getIcon("jLabel5.icon")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The component name is myFiles, not the field name, so its resource keys, such as
        // myFiles.foreground, use that name.
        jFontList.setForeground(resourceMap.getColor("myFiles.foreground")); // NOI18N
        jFontList.setName("myFiles"); // NOI18N
        // Every selection change, including clearing the selection, goes through
        // jFontListValueChanged.
        jFontList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jFontListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jFontList);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // Read once per Compile click and trimmed there; the text is appended as written after
        // unicode-range: in each font rule.
        jtUnicodeRange.setColumns(20);
        jtUnicodeRange.setFont(resourceMap.getFont("jtUnicodeRange.font")); // NOI18N
        jtUnicodeRange.setForeground(resourceMap.getColor("jtUnicodeRange.foreground")); // NOI18N
        jtUnicodeRange.setRows(5);
        jtUnicodeRange.setName("jtUnicodeRange"); // NOI18N
        jScrollPane2.setViewportView(jtUnicodeRange);

        jLabel1.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel1.setIcon(resourceMap.getIcon("jLabel1.icon")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel6.setFont(resourceMap.getFont("jLabel6.font")); // NOI18N
        jLabel6.setForeground(resourceMap.getColor("jLabel6.foreground")); // NOI18N
        jLabel6.setIcon(resourceMap.getIcon("jLabel6.icon")); // NOI18N
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N

        jPanel1.setBackground(resourceMap.getColor("jPanel1.background")); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setForeground(resourceMap.getColor("jLabel7.foreground")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel7.setName("jLabel7"); // NOI18N

        // Header panel: its label sits 78 pixels from the left and 14 pixels from the top, with
        // the rest of the width left as stretchable gap.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(78, 78, 78)
                .add(jLabel7)
                .addContainerGap(311, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(14, 14, 14)
                .add(jLabel7)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Main form layout. Most rows stretch horizontally, while the sample pane keeps a fixed
        // 211-pixel width beside the font list.
        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane2)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, mainPanelLayout.createSequentialGroup()
                            .add(jtOutputDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(5, 5, 5)
                            .add(jbtnChooseDir)))
                    .add(jLabel1))
                .addContainerGap(411, Short.MAX_VALUE))
            .add(mainPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jLabel4)
                .add(167, 167, 167)
                .add(jcbBold)
                .add(18, 18, 18)
                .add(jcbItalic)
                .addContainerGap(421, Short.MAX_VALUE))
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel6)
                .add(432, 432, 432))
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jbtnCompile, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 777, Short.MAX_VALUE)
                .addContainerGap())
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 771, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jtfFontName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 779, Short.MAX_VALUE)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(jLabel5)
                                .add(24, 24, 24)
                                .add(jbtnAdd)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jbtnRemove))
                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 558, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 211, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(12, 12, 12))
        );
        // Vertical order: header, output directory, unicode range, Add and Remove row, list with
        // preview, name row, name field, Compile button, output area. Fixed heights are 38 for the
        // directory and name fields, 120 for the range, 60 for Compile and 125 for the output
        // area, followed by a 291-pixel gap.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jbtnChooseDir)
                    .add(jtOutputDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 38, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jbtnAdd)
                    .add(jbtnRemove)
                    .add(jLabel5))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jScrollPane1)
                    .add(jScrollPane4))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jcbBold)
                    .add(jcbItalic))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jtfFontName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 38, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jbtnCompile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 125, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(291, 291, 291))
        );

        jFrame1.setName("jFrame1"); // NOI18N

        org.jdesktop.layout.GroupLayout jFrame1Layout = new org.jdesktop.layout.GroupLayout(jFrame1.getContentPane());
        jFrame1.getContentPane().setLayout(jFrame1Layout);
        jFrame1Layout.setHorizontalGroup(
            jFrame1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE)
        );
        jFrame1Layout.setVerticalGroup(
            jFrame1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 300, Short.MAX_VALUE)
        );

        // The Help menu item is the showAboutBox action taken from the application's ActionMap by
        // method name; that lookup finds it because the method carries @Action.
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu(resourceMap.getString("helpMenu.text")); // NOI18N
        javax.swing.ActionMap actionMap = JALVODORApp.getApplication().getContext().getActionMap(JALVODORView.class, this);
        helpMenu.add(actionMap.get("showAboutBox")); // NOI18N
        menuBar.add(helpMenu);

        // Installs mainPanel as the frame's content; the menu bar is attached right after.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }
    /**
     * Maps each File from the list model to the name typed for it. Keys come from getSelectedValue
     * in the constructor's listener, so a null key can appear when nothing is selected. Compile
     * passes the worker a copy.
     */
    private HashMap fontNames = new HashMap();
    /**
     * Files marked with the bold box; handed to the worker as the live list, not a copy.
     */
    private ArrayList boldFonts = new ArrayList();
    private ArrayList italicFonts = new ArrayList();

    private void jFontListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        jtfFontNameFocusLost(null);
        // A cleared selection, e.g. right after Remove, leaves the name field and preview showing
        // the last file.
        if(jFontList.getSelectedValue() == null)
            return;
        // getFontName returns a stored name before anything else, so reselecting a file brings
        // back its edited name; setText then stores it again through the document listener.
        jtfFontName.setText(getFontName((File)jFontList.getSelectedValue()));
        drawFontGlyph((File)jFontList.getSelectedValue());
    }

    /**
     * Loads the font from the file on every selection and shows the sample text at 20 points
     * plain. If loading fails for any reason, the preview keeps its previous font and text.
     */
    private void drawFontGlyph(File f){
        try {
                Font fnt = Font.createFont(Font.TRUETYPE_FONT, f);
                fnt = fnt.deriveFont(Font.PLAIN, 20);
                jtFontSample.setFont(fnt);
                jtFontSample.setText("Lorem ipsum dolor sit amet,\n consectetur adipiscing elit. \nVivamus dapibus nulla lectus\n, sit amet varius nisi.");
            } catch(Exception e) {
            }
    }
    
    private void jtfFontNameKeyTyped(java.awt.event.KeyEvent evt) {
    }
    /**
     * Kept as a field so the same chooser instance serves every Add click; its start directory is
     * still reset on each open.
     */
    private JFileChooser font_chooser = new JFileChooser();
    private void jbtnAddActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears the previous pick so files chosen last time are not already selected when the
        // dialog opens again.
        font_chooser.setSelectedFiles(new File[0]);
        FileFilter filter = new FileNameExtensionFilter("TTF files", "ttf", "TTF");
        font_chooser.setFileFilter(filter);
        font_chooser.setMultiSelectionEnabled(true);
        font_chooser.setDialogTitle("Select Fonts to compile");
        // Start directory by platform: an os.name containing Linux or Windows starts in the user's
        // home Fonts folder, any other system in /Library/Fonts.
        if(System.getProperty("os.name").contains("Linux")){
            font_chooser.setCurrentDirectory(new File(System.getProperty("user.home")+File.separator+"Fonts"));
        }else if(System.getProperty("os.name").contains("Windows")){
            font_chooser.setCurrentDirectory(new File(System.getProperty("user.home")+File.separator+"Fonts"));
        }else{
            font_chooser.setCurrentDirectory(new File(File.separator+"Library"+File.separator+"Fonts"));
        }
        int returnVal = font_chooser.showOpenDialog(getComponent());
        
        // Every chosen file is appended with no duplicate check, so adding the same file twice
        // lists it twice, and the worker processes it twice.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
           File[] font_files = font_chooser.getSelectedFiles();
           for(int i=0; i<font_files.length; i++){
               fileListModel.addElement(font_files[i]);
           }
           // Reinstalls the same model each time; the list already shows it, so this only repeats
           // the binding.
           jFontList.setModel(fileListModel);
       }
    }
    private JFileChooser dir_chooser = new JFileChooser();
    private void jbtnChooseDirActionPerformed(java.awt.event.ActionEvent evt) {
        dir_chooser.setMultiSelectionEnabled(false);
        dir_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Opens the chooser at the current output directory.
        dir_chooser.setSelectedFile(new File(jtOutputDir.getText()));
        dir_chooser.setDialogTitle("Select target directory");
        int returnVal = dir_chooser.showOpenDialog(getComponent());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fs = dir_chooser.getSelectedFile();
            String path = fs.getAbsolutePath();
            // Strips the file name and its separator when a file comes back: for /a/b/c.txt, of
            // length 11 with the name c.txt of length 5, substring(0, 11 - 5 - 1) gives /a/b.
            if(fs.isFile()){
             path = path.substring(0,path.length()-fs.getName().length()-1);
            }
            jtOutputDir.setText(path);
        }
    }

    
    /**
     * The worker is handed the live model and lists, and a copy of the name map, so names edited
     * during the run do not reach it. Add and Remove stay disabled until done(), so the file list
     * is fixed during the run. The unicode range is trimmed, and an empty range adds no
     * unicode-range rule.
     */
    private void jbtnCompileActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears the previous run's log before the new worker starts printing into the area.
        jtOutput.setText("");
        // A fresh worker each click, because a SwingWorker instance executes only once.
        task = new CompileThread();
        task.setListModel(fileListModel);
        task.setunicodeRange(jtUnicodeRange.getText().trim());
        task.setBoldFonts(boldFonts);
        task.setFontNames((HashMap) fontNames.clone());
        task.setItalicFonts(italicFonts);
        // The view hears the worker's property changes in propertyChange.
        task.addPropertyChangeListener(this);
        // execute returns at once; doInBackground runs on a worker thread and done later runs on
        // the event thread.
        task.execute();
        // These buttons are disabled after execute is called; done enables them again when the run
        // ends.
        jbtnCompile.setEnabled(false);
        jbtnAdd.setEnabled(false);
        jbtnRemove.setEnabled(false);
    }

    private void jbtnRemoveActionPerformed(java.awt.event.ActionEvent evt) {
        // nothing selected, nothing to remove
        if(jFontList.getSelectedIndex() == -1){
            return;
        }
        int ind;
        // indexOf matches by File.equals, which compares paths, and only the first matching entry
        // is removed from each style list.
        ind = boldFonts.indexOf(fileListModel.get(jFontList.getSelectedIndex()));
        if(ind != -1){
            boldFonts.remove(ind);
        }
        ind = italicFonts.indexOf(fileListModel.get(jFontList.getSelectedIndex()));
        if(ind != -1){
            italicFonts.remove(ind);
        }
        // The fontNames entry for this file stays in the map, so adding the same path again shows
        // the name typed before.
        fileListModel.removeElementAt(jFontList.getSelectedIndex());
}

    private void jcbBoldItemStateChanged(java.awt.event.ItemEvent evt) {
        if(jcbBold.isSelected()){
            // Adds the current selection, which may be null when nothing is selected; repeated
            // checks can add the same file more than once.
            boldFonts.add(jFontList.getSelectedValue());
        }else{
            if(boldFonts.contains(jFontList.getSelectedValue())){
                // List.remove(Object) drops only the first matching entry.
                boldFonts.remove(jFontList.getSelectedValue());
            }
        }
    }

    private void jcbItalicItemStateChanged(java.awt.event.ItemEvent evt) {
        if(jcbItalic.isSelected()){
            // Same rule as the bold box: checking adds the current selection, unchecking removes
            // one matching entry.
            italicFonts.add(jFontList.getSelectedValue());
        }else{
            if(italicFonts.contains(jFontList.getSelectedValue())){
                italicFonts.remove(jFontList.getSelectedValue());
            }
        }
    }

    private void jtfFontNameActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    private void jtfFontNameCaretPositionChanged(java.awt.event.InputMethodEvent evt) {
    }

    private void jtfFontNameKeyPressed(java.awt.event.KeyEvent evt) {
    }

    private void jtfFontNameFocusLost(java.awt.event.FocusEvent evt) {
   
    }

    /**
     * Three-step lookup: a name stored in fontNames wins, then the name embedded in the TrueType
     * file, then the file name up to its first dot, e.g. my.font.ttf gives my.
     */
    private String getFontName(File f){
        if(fontNames.containsKey(f)){
               return fontNames.get(f).toString();
            }
            try {
                Font fnt = Font.createFont(Font.TRUETYPE_FONT, f);
                return fnt.getFontName();
            } catch(Exception e) {
                String fn = f.getName();
                fn = fn.substring(0,fn.indexOf("."));
                return fn;
            } 
    }
    /**
     * The single list model shared by jFontList, the Remove handler and the compile worker, which
     * receives this same object.
     */
    private DefaultListModel fileListModel = new DefaultListModel();
    private javax.swing.JList jFontList;
    private javax.swing.JFrame jFrame1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JButton jbtnAdd;
    private javax.swing.JButton jbtnChooseDir;
    private javax.swing.JButton jbtnCompile;
    private javax.swing.JButton jbtnRemove;
    private javax.swing.JCheckBox jcbBold;
    private javax.swing.JCheckBox jcbItalic;
    private javax.swing.JTextArea jtFontSample;
    private javax.swing.JTextArea jtOutput;
    private javax.swing.JTextField jtOutputDir;
    private javax.swing.JTextArea jtUnicodeRange;
    private javax.swing.JTextField jtfFontName;
    private javax.swing.JPanel mainPanel;
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fixed at 15 slots, filled in the constructor; the animation timer wraps its index by this
     * length.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Advanced by busyIconTimer on each tick and kept within 0 to 14 by the modulo.
     */
    private int busyIconIndex = 0;
    private JDialog aboutBox;

    public void actionPerformed(ActionEvent e) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to progress events of the worker and re-enables Compile only once that
        // worker reports it is done.
        if ("progress" == evt.getPropertyName()) {
            if(task.isDone()){
                jbtnCompile.setEnabled(true);
            }
        } 
    }


    /**
     * Builds an HTML message with one line per rejected file, using only the file name without its
     * path, and shows it in a MessageDialog owned by this view's frame.
     */
    public void showBadFontsMessage(ArrayList<File> fonts) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>Font file compilation succeeded,<br/>");
        sb.append("but some errors were occuried:<br/>");
        for(File f : fonts) {
            sb.append("Invalid font file "+f.getName()+"<br/>");
        }
        sb.append("</html>");
        MessageDialog dlg = new MessageDialog(getFrame(), true);
        dlg.setMessage(sb.toString());
        dlg.setVisible(true);
    }
    
    
    /**
     * The original console streams, saved by Console before it redirects them; prepareInputFile
     * switches back to these while test compiles run.
     */
    public static  PrintStream defaultOut;
    public static  PrintStream defaultErr;

    /**
     * The stream that writes into jtOutput, set by Console; prepareInputFile reinstalls it after
     * each font's tests.
     */
    public static PrintStream redirectOut;
    
    /**
     * Routes standard output and error into a text area, one byte at a time, through the event
     * thread.
     */
    public class Console {

        private JTextArea area = null;
        private PrintStream out = null;

        public Console(JTextArea area) {
            // The originals are saved before System.setOut and System.setErr replace them, so a
            // second Console would overwrite the saved streams with the redirected ones.
            this.area = area;
            this.out = new MyAreaStream(area);
            redirectOut = out;
            defaultOut = System.out;
            defaultErr = System.err;
            System.setOut(out);
            System.setErr(out);
        }

        public Console(PrintStream stream) {
            if (stream == System.err) {
                System.setErr(out);
            } else {
                System.setOut(out);
            }
        }

        /**
         * A PrintStream over MyAreaOutStream; every byte it writes reaches that stream's
         * write(int).
         */
        class MyAreaStream extends PrintStream {

            MyAreaStream(JTextArea area) {
                super(new MyAreaOutStream(area));
            }
        }

        class MyAreaOutStream
                extends OutputStream {

            private JTextArea area = null;

            MyAreaOutStream(JTextArea out) {
                this.area = out;
            }

            /**
             * Each byte becomes one char by its value, e.g. byte 65 appends A.
             */
            @Override
            public void write(final int b) {
                // Printing happens on the worker thread, and Swing widgets must be changed on the
                // event thread, so every byte is queued with invokeLater; the queue runs them in
                // order, keeping the text in sequence.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        area.append(String.valueOf((char) b));
                        // Moving the caret to the end keeps the area scrolled to the newest
                        // output.
                        area.setCaretPosition(area.getText().length());
                    }
                });
            }
        }
    }

    /**
     * Background compile job with no result and no interim values. It is an inner class, so it
     * reads the view's jtOutputDir at each use, and the output paths follow whatever that field
     * holds at that moment.
     */
    class CompileThread extends SwingWorker<Void, Void> {

        /**
         * Set by setListModel to the view's model itself, not a copy; the view keeps Add and
         * Remove disabled during the run, so its contents stay fixed.
         */
        private DefaultListModel fileListModel;
        private String unicodeRange;
        
        public void setListModel(DefaultListModel fl){
            fileListModel = fl;
        }
        /**
         * Files that passed no style test in this run; cleared at the start of doInBackground and
         * reported by done.
         */
        private ArrayList<File> bad_fonts = new ArrayList<File>();
        private ArrayList boldFonts;
        private ArrayList italicFonts;

        public void setunicodeRange(String fl) {
            unicodeRange = fl;
        }

        public void setBoldFonts (ArrayList fl) {
            boldFonts = fl;
        } 

        public void setItalicFonts(ArrayList fl) {
            italicFonts = fl;
        }
        /**
         * Starts empty and is replaced by setFontNames with the copy taken at Compile time.
         */
        private HashMap fontNames = new HashMap();

        public void setFontNames(HashMap h) {
            fontNames = h;
        }

        class FontInfo{
            public boolean bold;
            public boolean italic;
            public boolean black;
            public boolean error;
        }
        
        private FontInfo hasStyle2(File f){
            FontInfo fi = new FontInfo();
            
            File tmp = new File(jtOutputDir.getText()+File.separator+"tmp.css");
            if (tmp.exists())
               tmp.delete();
            tmp = new File(jtOutputDir.getText() + File.separator + "tmp.swf");
            if (tmp.exists()) {
                tmp.delete();
            }
            StringBuffer fs = new StringBuffer();
            
            try{
            BatikFontManager mgr = new BatikFontManager();
            FontFace ff = mgr.getEntryFromLocation(new File(f.getAbsolutePath()).toURI().toURL(), 0, false);
            ff.getFamily();
            }catch(Exception ex){
                 System.out.println("Error Compiling");
            }
            
            fs.append("@font-face{\n");
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            fs.append("}\n");
            
            fs.append("@font-face{\n");
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            fs.append("font-weight: bold;\n");
            fs.append("}\n");
            
            fs.append("@font-face{\n");
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            fs.append("font-style: italic;\n");
            fs.append("}\n");

            fs.append("@font-face{\n");
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            fs.append("font-weight: black;\n");
            fs.append("}\n");
            
            fs.append("@font-face{\n");
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            fs.append("font-weight: black;\n");
            fs.append("font-style: italic;\n");
            fs.append("}\n");
            
            try {
                // Create file
                FileWriter fstream = new FileWriter(jtOutputDir.getText() + File.separator + "tmp.css");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(fs.toString());
                //Close the output stream
                out.close();
            } catch (Exception e) {//Catch exception if any
                System.err.println("Error: " + e.getMessage());
            }
            try {
                System.out.println("Compiling Fonts");
                flex2.tools.oem.Application application = new flex2.tools.oem.Application(new File(jtOutputDir.getText(), "tmp.css"));
                application.setOutput(new File(jtOutputDir.getText(), "tmp.swf"));
                Configuration config = application.getDefaultConfiguration();
                config.addFontManagers(new String[]{"flash.fonts.AFEFontManager"});
                
                config.optimize(true);
                config.showActionScriptWarnings(false);
                config.showBindingWarnings(false);
                config.showUnusedTypeSelectorWarnings(false);
                application.setConfiguration(config);
                long result = application.build(true);
                if (result > 0) {
                    System.out.println("File output written to " + application.getOutput().getAbsolutePath());
                    System.out.println("Ready");
                            
                            tmp = new File(jtOutputDir.getText() + File.separator + "tmp.swf");
                        if (tmp.exists())
                            tmp.delete();
                }else{
                    System.out.println("Error Compiling");
                }

               
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
            
                        
            return fi;
        }
        
        public boolean hasStyle(File f, boolean bold, boolean italic, boolean black) {
            File tmp = new File(jtOutputDir.getText() + File.separator + "tmp.css");
            if (tmp.exists()) {
                tmp.delete();
            }
            tmp = new File(jtOutputDir.getText() + File.separator + "tmp.swf");
            if (tmp.exists()) {
                tmp.delete();
            }
            StringBuffer fs = new StringBuffer();
            fs.append("@font-face{\n");
            // The file's URI raw path with %20 turned back into spaces, e.g. /fonts/My Font.ttf
            // gives /fonts/My%20Font.ttf and then /fonts/My Font.ttf again; other escapes stay
            // encoded.
            fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
            // Uses the worker's own getFontName, so the family name comes from the map copied at
            // Compile time.
            fs.append("fontFamily: '" + getFontName(f) + "';\n");
            if (bold) {
                fs.append("font-weight: bold;\n");
            } else if (black) {
                fs.append("font-weight: black;\n");
            }
            if (italic) {
                fs.append("font-style: italic;\n");
            }
            fs.append("}\n");
            try {
                // Create file
                FileWriter fstream = new FileWriter(jtOutputDir.getText() + File.separator + "tmp.css");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(fs.toString());
                //Close the output stream
                out.close();
            } catch (Exception e) {//Catch exception if any
                System.err.println("Error: " + e.getMessage());
            }
            try {
                System.out.println("Compiling Fonts");
                flex2.tools.oem.Application application = new flex2.tools.oem.Application(new File(jtOutputDir.getText(), "tmp.css"));
                application.setOutput(new File(jtOutputDir.getText(), "tmp.swf"));
                Configuration config = application.getDefaultConfiguration();
                // setFontManagers installs exactly these three managers for the test build, the
                // same list the final fonts.swf build uses.
                config.setFontManagers(new String[]{"flash.fonts.BatikFontManager", "flash.fonts.JREFontManager", "flash.fonts.AFEFontManager"});
                config.optimize(true);
                config.showActionScriptWarnings(false);
                config.showBindingWarnings(false);
                config.showUnusedTypeSelectorWarnings(false);
                application.setConfiguration(config);
                long result = application.build(true);
                if (result > 0) {
                    System.out.println("File output written to " + application.getOutput().getAbsolutePath());
                    System.out.println("Ready");
                    // A successful test leaves no tmp.swf behind; a failed one may leave whatever
                    // the build wrote.
                    tmp = new File(jtOutputDir.getText() + File.separator + "tmp.swf");
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    return true;
                } else {
                    System.out.println("Error Compiling");
                    return false;
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                // Any exception during the test build counts as the style not being supported.
                return false;
            }
        }
        
        
        @Override
        public Void doInBackground() {
            bad_fonts.clear();
            // The generator receives the output directory path and this worker.
            HtmlFontsGenerator generator = new HtmlFontsGenerator(jtOutputDir.getText(), this);
            generator.compileFonts(fileListModel);
            try {
                System.out.println("Fonts checking...");
                prepareInputFile();
                System.out.println("Fonts checking complete");
                
            } catch (Exception ex) {
                // A failure in testing or in writing the files is logged, and the final build
                // still runs on whatever fonts.css is on disk.
                Logger.getLogger(JALVODORView.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
               
                System.out.println("Compiling Fonts");
                
                // Compiles the fonts.css written by prepareInputFile into fonts.swf in the same
                // directory.
                flex2.tools.oem.Application application = new flex2.tools.oem.Application(new File(jtOutputDir.getText(), "fonts.css"));
                application.setOutput(new File(jtOutputDir.getText(), "fonts.swf"));
                Configuration config = application.getDefaultConfiguration();
                config.setFontManagers(new String[]{"flash.fonts.BatikFontManager","flash.fonts.JREFontManager","flash.fonts.AFEFontManager"});
                config.optimize(true);
                config.showActionScriptWarnings(false);
                config.showBindingWarnings(false);
                config.showUnusedTypeSelectorWarnings(false);
                application.setConfiguration(config);          
                long result = application.build(true);
                // Only a positive build result is reported as written output; zero or a negative
                // value prints Error Compiling.
                if (result > 0) {
                    System.out.println("File output written to " + application.getOutput().getAbsolutePath());
                    System.out.println("Ready");
                } else {
                    System.out.println("Error Compiling");
                }

               
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return null;
        }

        /**
         * Guesses a style from keywords in the file name, ignoring case: 0 none, 1 bold, 2 italic,
         * 3 bold and italic, 4 black, 5 black and italic. Bold is checked first, so BoldBlack.ttf
         * gives 1, while BlackItalic.ttf and ItalicBlack.ttf both give 5.
         */
        private int possible_font_style(String fileName)
        {
            if (fileName.toLowerCase().contains("bold")) {
                if(fileName.toLowerCase().contains("italic")){
                    return 3;
                }else{
                    return 1;
                }
            }else if(fileName.toLowerCase().contains("italic")){
                 if(fileName.toLowerCase().contains("black")){
                    return 5;
                 } else {
                    return 2;
                 }
            }else if(fileName.toLowerCase().contains("black")) {
                return 4;
            }
            return 0;
        }
        
        private void prepareInputFile() throws FileNotFoundException, IOException, ParserConfigurationException {
            StringBuffer fs = new StringBuffer();
            DocumentBuilderFactory dbf =
                    DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            org.w3c.dom.Element root = doc.createElement("fonts");
            for (int i = 0; i < fileListModel.getSize(); i++) {
                File f = (File) fileListModel.getElementAt(i);
                boolean bold = false;
                boolean italic = false;
                boolean failure = false;
                boolean black = false;
                // Printed without a newline; the result word printed after the tests completes the
                // same line in the output area.
                System.out.print("Checking font " + f.getName());
                // The test compiles print through the original streams, so their output goes to
                // the process console and not to the output area.
                System.setOut(defaultOut);
                System.setErr(defaultErr);
                boolean flag = true;
                // The guess picks the first test: 0 tests plain, 1 bold, 2 italic, 3 bold italic,
                // 4 black and 5 black italic. A pass sets the matching flags; a fail clears flag
                // for the fallback below.
                int poss_style = possible_font_style(f.getName());
                if (poss_style == 0) {
                    if (!hasStyle(f, false, false, false)) {
                        flag = false;
                    } 
                } else if (poss_style == 1) {
                     if (!hasStyle(f, true, false, false)) {
                        flag = false;
                    } else
                        bold = true;
                } else if (poss_style == 2) {
                     if (!hasStyle(f, false, true, false)) {
                        flag = false;
                    } else
                        italic = true;
                    } else if (poss_style == 3) {
                     if (!hasStyle(f, true, true, false)) {
                        flag = false;
                    } else { 
                       italic = true;
                       bold = true;
                    }
                    } else if (poss_style == 4) {
                     if (!hasStyle(f, false, false, true)) {
                        flag = false;
                    } else
                        black = true;
                    } else if (poss_style == 5) {
                     if (!hasStyle(f, false, true, true)) {
                        flag = false;
                    } else { 
                       black = true;
                       italic = true;
                    }
                 }
                             
                // Fallback. For guess 0 the plain test already failed; for any other guess plain
                // is tried again, and if it passes the file stays plain with no flags set.
                // Otherwise the order is bold italic, bold, italic, black italic, black, skipping
                // the style that already failed, and the first pass wins. E.g. a name with Italic
                // whose italic and plain tests fail tries bold italic next.
                if (!flag) {
                    if (poss_style == 0 || !hasStyle(f, false, false, false)) {
                        if (poss_style != 3 && hasStyle(f, true, true, false)) {
                            bold = true;
                            italic = true;
                        } else if (poss_style != 1 && hasStyle(f, true, false, false)) {
                            bold = true;
                        } else if (poss_style != 2 && hasStyle(f, false, true, false)) {
                            italic = true;
                        } else if (poss_style != 5 && hasStyle(f, false, true, true)) {
                            black = true;
                            italic = true;
                        } else if (poss_style != 4 && hasStyle(f, false, false, true)) {
                            black = true;
                    } else { 
                        // No style passed, so the file is left out of the output files and
                        // reported by done.
                        failure = true;
                        bad_fonts.add(f);
                    }
               }
            }
                // Console output goes back to the output area before the result word for this font
                // is printed.
                System.setOut(redirectOut);
                System.setErr(redirectOut);
            if(failure){
                System.out.println(" FAILURE");
            }else{
                 System.out.println(" success");
            }
            // Same precedence as hasStyle: bold is written instead of black when both flags are
            // set. fontWeight and fontStyle default to normal for the XML attributes.
            if (!failure) {
                    fs.append("@font-face{\n");
                    String fontName = getFontName(f);
                    fs.append("src: url('" + new File(f.getAbsolutePath()).toURI().getRawPath().replaceAll("%20", " ") + "');");
                    fs.append("fontFamily: '" + fontName + "';\n");
                    String fontWeight = "normal"; 
                    String fontStyle = "normal";
                    if (bold) {
                        fs.append("font-weight: bold;\n");
                        fontWeight = "bold";
                    } else if (black) {
                        fs.append("font-weight: black;\n");
                        fontWeight = "black";
                    }
                    if (italic) {
                        fs.append("font-style: italic;\n");
                        fontStyle = "italic";
                    }
                    if (unicodeRange.length() > 0) {
                        // Appended as typed with no semicolon, straight before the closing brace,
                        // e.g. U+0020-007E gives unicode-range:U+0020-007E}.
                        fs.append("unicode-range:" + unicodeRange);
                    }
                    fs.append("}\n");
                    // One font element per passing file, with its family name, bare file name,
                    // weight and style.
                    org.w3c.dom.Element fnt = doc.createElement("font");
                    fnt.setAttribute("name", fontName);
                    fnt.setAttribute("file-name", f.getName());
                    fnt.setAttribute("font-weight", fontWeight);
                    fnt.setAttribute("font-style", fontStyle);
                    root.appendChild(fnt);
                }
            }
            // The root is attached after the loop, so with no passing files fonts.xml still holds
            // an empty fonts element.
            doc.appendChild(root);
            TransformerFactory tf;
            DOMSource domSource = new DOMSource(doc);
            // Opened before the try: if the output directory is missing, this throws out of
            // prepareInputFile, and fonts.css is not written in that run.
            FileOutputStream xml_fs = new FileOutputStream(jtOutputDir.getText() + File.separator + "fonts.xml");
            StreamResult streamResult = new StreamResult(xml_fs);
            try {

                tf = TransformerFactory.newInstance();
                Transformer serializer;

                serializer = tf.newTransformer();
                // Written as UTF-8 with indentation; the stream is closed in finally even when the
                // transform fails.
                serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                serializer.setOutputProperty(OutputKeys.INDENT, "yes");
                serializer.transform(domSource, streamResult);

            }  catch (Exception ex) {
                System.err.println(ex.getMessage());
            } finally {
                xml_fs.close();
            }
            try {
                // Create file
                FileWriter fstream = new FileWriter(jtOutputDir.getText() + File.separator + "fonts.css");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(fs.toString());
                //Close the output stream
                out.close();
            } catch (Exception e) {//Catch exception if any
                System.err.println("Error: " + e.getMessage());
            }
        }

        /**
         * Same lookup as the view's getFontName. It uses the map handed in by setFontNames, a copy
         * of the view's map taken when Compile was clicked.
         */
        public String getFontName(File f)
        {
            if(fontNames.containsKey(f)){
               return fontNames.get(f).toString();
            }
            try {
                Font fnt = Font.createFont(Font.TRUETYPE_FONT, f);
                return fnt.getFontName();
            } catch(Exception e) {
                String fn = f.getName();
                // Keeps the file name up to its first dot, e.g. a.b.ttf gives a.
                fn = fn.substring(0,fn.indexOf("."));
                return fn;
            }
        }
        /**
         * SwingWorker calls this on the event thread once doInBackground ends, whether it returned
         * or threw. The three buttons disabled in jbtnCompileActionPerformed come back here.
         * Then the files of this run that compiled in no style are reported.
         */
        public void done() {
            jbtnCompile.setEnabled(true);
            jbtnRemove.setEnabled(true);
            jbtnAdd.setEnabled(true);
            // Runs on the event thread, so the dialog is built and shown on the thread Swing
            // requires.
            if (!bad_fonts.isEmpty()) {
                showBadFontsMessage(bad_fonts);
            }
        }
    }

}
