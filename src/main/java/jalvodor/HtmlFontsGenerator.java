package jalvodor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.DefaultListModel;

/**
 * Writes the HTML fonts page: copies each listed font file into the output directory and writes
 * fonts.html there, naming each font as the worker does in fonts.css and fonts.xml.
 */
public class HtmlFontsGenerator {

    private final String outputDir;
    private final JALVODORView.CompileThread worker;

    public HtmlFontsGenerator(String outputDir, JALVODORView.CompileThread worker) {
        this.outputDir = outputDir;
        this.worker = worker;
    }

    /**
     * Creates the output directory when it is missing, so the files written after this in the
     * same run have a place to go.
     */
    public void compileFonts(DefaultListModel files) {
        new File(outputDir).mkdirs();
        StringBuffer faces = new StringBuffer();
        StringBuffer lines = new StringBuffer();
        try {
            for (int i = 0; i < files.getSize(); i++) {
                File f = (File) files.getElementAt(i);
                Files.copy(f.toPath(), new File(outputDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                String fontName = worker.getFontName(f);
                faces.append("@font-face{ font-family: '" + fontName + "'; src: url('" + f.getName() + "'); }\n");
                lines.append("<p style=\"font-family: '" + fontName + "'; font-size: 20pt\">" + fontName + "</p>\n");
            }
            // Create file
            FileWriter fstream = new FileWriter(outputDir + File.separator + "fonts.html");
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("<html>\n<head>\n<style>\n" + faces + "</style>\n</head>\n<body>\n" + lines + "</body>\n</html>\n");
            //Close the output stream
            out.close();
            System.out.println("HTML fonts page written to " + outputDir + File.separator + "fonts.html");
        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
    }
}
