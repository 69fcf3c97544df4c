/*
 * Launches the real application once for the whole class and drives its main view through
 * component names, as a user would. Before each test the font list and the Unicode range field are
 * emptied, and the output folder is pointed at the test's own temporary folder, so tests don't
 * depend on each other's order. Every Swing read and write goes through onEdt, which runs on the
 * event thread. waitFor polls a condition there every 50 ms for up to 30 seconds. Buttons that
 * open modal dialogs are clicked with invokeLater, and the dialogs are then found among the
 * showing windows.
 */
package jalvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.ResourceMap;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the main view that JALVODORApp.main shows, as a user does: through its named components
 * and its file choosers. Fonts come from fonts-dejavu-core.
 */
public class JALVODORViewTest {

    /**
     * Folder that font() copies real TrueType files from; tests that need a real font fail with an
     * I/O error when a file is absent.
     */
    private static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");
    private static JALVODORView view;
    /**
     * Read once at startup, before emptyTheForm overwrites the field, so the default output folder
     * can still be checked later.
     */
    private static String outputDirAtStart;

    /**
     * Each test gets a new root folder, which is deleted after the test, so copied fonts and
     * outputs don't carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Path named out under this test's temporary root; nothing in the test creates the folder.
     */
    private File out;

    @BeforeClass
    public static void startProgram() throws Exception {
        JALVODORApp.main(new String[0]);
        // Fetches the main view on the event thread; the cast expects startup to have shown a
        // JALVODORView.
        view = onEdt(() -> (JALVODORView) JALVODORApp.getApplication().getMainView());
        outputDirAtStart = onEdt(() -> text("jtOutputDir").getText());
    }

    @Before
    public void emptyTheForm() throws Exception {
        out = new File(tmp.getRoot(), "out");
        onEdt(() -> {
            // clear() exists only on DefaultListModel, so any other model is left as it is.
            if (list().getModel() instanceof DefaultListModel) {
                ((DefaultListModel) list().getModel()).clear();
            }
            text("jtUnicodeRange").setText("");
            text("jtOutputDir").setText(out.getPath());
            return null;
        });
    }

    @Test
    public void startShowsTheFormAndSendsConsoleOutputToTheOutputArea() throws Exception {
        assertTrue(onEdt(() -> JALVODORApp.getApplication().getMainFrame().isShowing()));
        // Each named label and button must have non-empty text, which shows the resources reached
        // the form.
        for (String name : new String[]{"jLabel1", "jLabel3", "jLabel4", "jLabel5", "jLabel6", "jLabel7"}) {
            assertFalse(name, onEdt(() -> find(view.getComponent(), JLabel.class, name).getText()).isEmpty());
        }
        for (String name : new String[]{"jbtnChooseDir", "jbtnAdd", "jbtnRemove", "jbtnCompile"}) {
            assertFalse(name, onEdt(() -> button(name).getText()).isEmpty());
        }
        // The default is the working directory plus the separator plus out, for example /work and
        // /work/out.
        assertEquals(System.getProperty("user.dir") + File.separator + "out", outputDirAtStart);
        System.out.println("to System.out");
        System.err.println("to System.err");
        // Both lines are printed from the test thread, so they must reach the output area through
        // the view's stream redirection; the wait allows for them to arrive later.
        waitFor(() -> output().contains("to System.out") && output().contains("to System.err"));
    }

    @Test
    public void chooseOutputFolderTakesTheFolderAndCutsAFileToItsFolder() throws Exception {
        // The chooser opens on the current output folder and offers folders only.
        JFileChooser chooser = openChooser("jbtnChooseDir");
        assertEquals(out, chooser.getSelectedFile());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        File folder = tmp.newFolder("chosen");
        approve(chooser, folder);
        waitFor(() -> text("jtOutputDir").getText().equals(folder.getPath()));

        File file = new File(folder, "note.txt");
        Files.write(file.toPath(), "text".getBytes());
        // Resets the field first, so the wait below can't pass on the value left by the first
        // approval.
        text("jtOutputDir").setText(out.getPath());
        // Approving a plain file must set the output folder to the file's parent folder.
        approve(openChooser("jbtnChooseDir"), file);
        waitFor(() -> text("jtOutputDir").getText().equals(folder.getPath()));
    }

    @Test
    public void addFontsAppendsTheChosenTtfFiles() throws Exception {
        File first = font("DejaVuSans.ttf", "A.ttf");
        File second = font("DejaVuSans.ttf", "B.ttf");
        File third = font("DejaVuSans-Bold.ttf", "C.ttf");
        addFonts(first);
        JFileChooser chooser = openChooser("jbtnAdd");
        assertTrue(chooser.isMultiSelectionEnabled());
        // The filter accepts a .ttf file and rejects an empty .otf file.
        assertTrue(chooser.getFileFilter().accept(third));
        assertFalse(chooser.getFileFilter().accept(tmp.newFile("C.otf")));
        approve(chooser, second, third);
        // New files are appended after the file already listed, in the order they were chosen.
        waitFor(() -> listed().equals(Arrays.asList(first, second, third)));
    }

    @Test
    public void selectingAFontShowsItsNameAndSample() throws Exception {
        addFonts(font("DejaVuSans.ttf", "Sans.ttf"));
        onEdt(() -> { list().setSelectedIndex(0); return null; });
        assertEquals("DejaVu Sans", onEdt(() -> text("jtfFontName").getText()));
        Font sample = onEdt(() -> text("jtFontSample").getFont());
        // The sample area takes the font itself at 20 points.
        assertEquals("DejaVu Sans", sample.getFontName());
        assertEquals(20, sample.getSize());
    }

    @Test
    public void nameFallsBackToTheFileNameUpToItsFirstDot() throws Exception {
        // The content can't be read as a font, so the name falls back to the file name cut at its
        // first dot: notes.v2.ttf gives notes.
        addFonts(notAFont("notes.v2.ttf"));
        onEdt(() -> { list().setSelectedIndex(0); return null; });
        assertEquals("notes", onEdt(() -> text("jtfFontName").getText()));
    }

    @Test
    public void renamedFontKeepsItsTypedNameInEveryOutput() throws Exception {
        addFonts(font("DejaVuSans.ttf", "Body.ttf"), font("DejaVuSans-Bold.ttf", "Head-Bold.ttf"));
        // Typing a name, moving to another row and coming back shows that the typed name is kept
        // per file rather than reloaded from the font.
        onEdt(() -> {
            list().setSelectedIndex(0);
            text("jtfFontName").setText("Body Text");
            list().setSelectedIndex(1);
            list().setSelectedIndex(0);
            return null;
        });
        assertEquals("Body Text", onEdt(() -> text("jtfFontName").getText()));
        compile();
        assertTrue(read("fonts.css").contains("fontFamily: 'Body Text';"));
        // The font that was not renamed keeps the family name read from its file.
        assertTrue(read("fonts.css").contains("fontFamily: 'DejaVu Sans Bold';"));
        assertTrue(read("fonts.xml").contains("name=\"Body Text\""));
        assertTrue(read("fonts.html").contains("font-family: 'Body Text'; src: url('Body.ttf')"));
    }

    @Test
    public void removeDropsTheSelectedFontAndNothingWithoutASelection() throws Exception {
        File first = font("DejaVuSans.ttf", "A.ttf");
        File second = font("DejaVuSans.ttf", "B.ttf");
        File third = font("DejaVuSans.ttf", "C.ttf");
        addFonts(first, second, third);
        onEdt(() -> { list().setSelectedIndex(1); button("jbtnRemove").doClick(); return null; });
        assertEquals(Arrays.asList(first, third), onEdt(() -> listed()));
        onEdt(() -> { list().clearSelection(); button("jbtnRemove").doClick(); return null; });
        assertEquals(Arrays.asList(first, third), onEdt(() -> listed()));
    }

    @Test
    public void unicodeRangeIsTrimmedIntoEachFaceAndLeftOutWhenEmpty() throws Exception {
        addFonts(font("DejaVuSans.ttf", "A.ttf"), font("DejaVuSans.ttf", "B.ttf"));
        // Leading spaces and the trailing newline must be trimmed away.
        onEdt(() -> { text("jtUnicodeRange").setText("  U+0020-007E \n"); return null; });
        compile();
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: one per face, so 2 for two faces.
        assertEquals(2, read("fonts.css").split("unicode-range:U\\+0020-007E}", -1).length - 1);
        // A field holding only whitespace counts as empty, so no unicode-range is written.
        onEdt(() -> { text("jtUnicodeRange").setText(" \n "); return null; });
        compile();
        assertFalse(read("fonts.css").contains("unicode-range"));
    }

    @Test
    public void compileWritesEveryOutputAndReportsProgress() throws Exception {
        addFonts(font("DejaVuSans.ttf", "DejaVuSans.ttf"), font("DejaVuSans-Bold.ttf", "DejaVuSans-Bold.ttf"));
        // Prefilled so that an empty area right after the click proves each run clears it.
        onEdt(() -> { text("jtOutput").setText("earlier run"); return null; });
        // The click and the reads run in one event-thread task, so no queued update can run
        // between them: output is empty and all three buttons are disabled.
        List<Boolean> justAfterClick = onEdt(() -> {
            button("jbtnCompile").doClick();
            return Arrays.asList(output().isEmpty(), button("jbtnCompile").isEnabled(),
                    button("jbtnAdd").isEnabled(), button("jbtnRemove").isEnabled());
        });
        assertEquals(Arrays.asList(true, false, false, false), justAfterClick);
        // A run counts as finished only when all three buttons are enabled again.
        waitFor(() -> button("jbtnCompile").isEnabled() && button("jbtnAdd").isEnabled() && button("jbtnRemove").isEnabled());

        String output = onEdt(() -> output());
        assertTrue(output, output.contains("Checking font DejaVuSans.ttf success"));
        assertTrue(output, output.contains("Checking font DejaVuSans-Bold.ttf success"));
        // The absolute path of fonts.swf, then a newline and Ready, must follow the font checks.
        assertTrue(output, output.contains("File output written to " + new File(out, "fonts.swf").getAbsolutePath() + "\nReady"));
        assertTrue(new File(out, "DejaVuSans-Bold.ttf").isFile());
        assertTrue(read("fonts.html").contains(">DejaVu Sans Bold</p>"));
        // FWS is the signature of an uncompressed SWF file.
        assertTrue(read("fonts.swf").startsWith("FWS"));
        assertTrue(read("fonts.css").contains("fontFamily: 'DejaVu Sans';\n}"));
        // A bold face gets a font-weight line before its closing brace; the plain face gets none.
        assertTrue(read("fonts.css").contains("fontFamily: 'DejaVu Sans Bold';\nfont-weight: bold;\n}"));
        assertTrue(read("fonts.xml").contains("file-name=\"DejaVuSans-Bold.ttf\" font-style=\"normal\" font-weight=\"bold\""));
        // No message dialog may appear when every font passes its check.
        assertNull(onEdt(() -> showing(MessageDialog.class)));
    }

    @Test
    public void fallbackProbingFindsTheStyleTheNameDidNotGuess() throws Exception {
        // A bold font saved under an Italic file name: the guess from the name is wrong, yet the
        // check succeeds and bold is recorded.
        addFonts(font("DejaVuSans-Bold.ttf", "Head-Italic.ttf"));
        assertTrue(compile().contains("Checking font Head-Italic.ttf success"));
        assertTrue(read("fonts.css").contains("fontFamily: 'DejaVu Sans Bold';\nfont-weight: bold;\n}"));
        assertTrue(read("fonts.xml").contains("font-style=\"normal\" font-weight=\"bold\""));
    }

    @Test
    public void styleIsGuessedFromTheFileName() throws Exception {
        // The private method is reached by reflection. Each name's expected result equals its
        // index, from 0 for the plain name to 5 for BlackItalic, and Sans-BOLD checks that case is
        // ignored.
        Method guess = JALVODORView.CompileThread.class.getDeclaredMethod("possible_font_style", String.class);
        guess.setAccessible(true);
        // The inner class needs its enclosing view to be constructed; the thread is never started.
        JALVODORView.CompileThread worker = view.new CompileThread();
        String[] names = {"Sans.ttf", "Sans-BOLD.ttf", "Sans-Italic.ttf", "Sans-BoldItalic.ttf", "Sans-Black.ttf", "Sans-BlackItalic.ttf"};
        for (int style = 0; style < names.length; style++) {
            assertEquals(names[style], style, guess.invoke(worker, names[style]));
        }
    }

    @Test
    public void badFontIsReportedLeftOutAndListedInADialog() throws Exception {
        // The broken file is reported as FAILURE, left out of the CSS and XML, and named in a
        // dialog.
        addFonts(font("DejaVuSans.ttf", "Good.ttf"), notAFont("Broken.ttf"));
        String output = compile();
        assertTrue(output, output.contains("Checking font Good.ttf success"));
        assertTrue(output, output.contains("Checking font Broken.ttf FAILURE"));
        assertFalse(read("fonts.css").contains("Broken"));
        assertFalse(read("fonts.xml").contains("Broken"));
        // The dialog may show after Compile is enabled again, so the test waits for it.
        waitFor(() -> showing(MessageDialog.class) != null);
        MessageDialog dialog = onEdt(() -> showing(MessageDialog.class));
        // A null name in find matches the first label or button in the dialog.
        assertTrue(onEdt(() -> find(dialog, JLabel.class, null).getText()).contains("Invalid font file Broken.ttf"));
        onEdt(() -> { find(dialog, JButton.class, null).doClick(); return null; });
        assertFalse(onEdt(() -> dialog.isShowing()));
    }

    @Test
    public void aboutBoxShowsTheApplicationAndCloses() throws Exception {
        // invokeLater, because the modal about box would block an invokeAndWait until it closed;
        // the first item of the first menu is expected to open it.
        SwingUtilities.invokeLater(() -> JALVODORApp.getApplication().getMainFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
        waitFor(() -> showing(JALVODORAboutBox.class) != null);
        JALVODORAboutBox box = onEdt(() -> showing(JALVODORAboutBox.class));
        List<String> texts = new ArrayList<String>();
        onEdt(() -> { collectLabels(box, texts); return null; });
        ResourceMap app = JALVODORApp.getApplication().getContext().getResourceMap();
        for (String key : new String[]{"Application.title", "Application.version", "Application.vendor"}) {
            assertTrue(key, texts.contains(app.getString(key)));
        }
        // The description is expected with an html prefix, so the label renders it as HTML.
        assertTrue(texts.contains("<html>" + app.getString("Application.description")));
        onEdt(() -> { find(box, JButton.class, "closeButton").doClick(); return null; });
        assertFalse(onEdt(() -> box.isShowing()));
    }

    private File font(String dejavu, String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Files.copy without a replace option throws if the name already exists in the temporary
        // root.
        Files.copy(new File(DEJAVU, dejavu).toPath(), f.toPath());
        return f;
    }

    private File notAFont(String name) throws Exception {
        // newFile also fails if the name already exists.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), "not a font".getBytes());
        return f;
    }

    private String read(String outputFile) throws Exception {
        // Decodes the bytes with the platform's default charset.
        return new String(Files.readAllBytes(new File(out, outputFile).toPath()));
    }

    private static void addFonts(File... files) throws Exception {
        // Counts the list first and waits for it to grow by exactly the number of files, so each
        // file must be added once.
        int before = onEdt(() -> list().getModel().getSize());
        approve(openChooser("jbtnAdd"), files);
        waitFor(() -> list().getModel().getSize() == before + files.length);
    }

    /** Clicks Compile, waits for the run to end and returns the output area's text. */
    private static String compile() throws Exception {
        onEdt(() -> { button("jbtnCompile").doClick(); return null; });
        waitFor(() -> button("jbtnCompile").isEnabled());
        return onEdt(() -> output());
    }

    /** Clicks the button and waits for the file chooser it opens. */
    private static JFileChooser openChooser(String button) throws Exception {
        // invokeLater, because the chooser is modal and invokeAndWait would block until it closed.
        SwingUtilities.invokeLater(() -> button(button).doClick());
        waitFor(() -> showing(JFileChooser.class) != null);
        return onEdt(() -> showing(JFileChooser.class));
    }

    private static void approve(JFileChooser chooser, File... files) throws Exception {
        // setSelectedFiles also makes the first file the selected file, so this serves the
        // single-folder chooser too; approveSelection closes the chooser as if OK were pressed.
        onEdt(() -> { chooser.setSelectedFiles(files); chooser.approveSelection(); return null; });
    }

    private static JList list() {
        return find(view.getComponent(), JList.class, "myFiles");
    }

    private static List<Object> listed() {
        // Takes a snapshot of the list's current entries; this expects a DefaultListModel.
        return Arrays.asList(((DefaultListModel) list().getModel()).toArray());
    }

    private static JTextComponent text(String name) {
        return find(view.getComponent(), JTextComponent.class, name);
    }

    private static AbstractButton button(String name) {
        return find(view.getComponent(), AbstractButton.class, name);
    }

    private static String output() {
        return text("jtOutput").getText();
    }

    /** The first showing window that is or holds a component of the type. */
    private static <T extends Component> T showing(Class<T> type) {
        // getWindows can also return hidden windows, so only showing ones count. A window of the
        // type is returned itself; otherwise its contents are searched.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && type.isInstance(w)) {
                return type.cast(w);
            }
            T found = w.isShowing() ? find(w, type, null) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first in child order, returning the first match. A null name matches any name, and
     * null is returned when nothing matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects label texts depth-first; a label's own children are not searched.
     */
    private static void collectLabels(Container root, List<String> texts) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                collectLabels((Container) c, texts);
            }
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // FutureTask lets invokeAndWait run the callable; get returns its result or rethrows its
        // failure wrapped in an ExecutionException. This must not be called on the event thread,
        // where invokeAndWait throws.
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds from now. The condition is checked on the event thread, and
        // the test fails with timed out once the deadline passes while the condition is still
        // false.
        long end = System.currentTimeMillis() + 30000;
        while (!onEdt(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
