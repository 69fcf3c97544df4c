/*
 * Stand-in for the font compiler's Application (flex2.tools.oem), which no registry serves.
 * It checks each @font-face of a CSS file against its TrueType font and writes a small
 * uncompressed SWF that names the faces; it transcodes no glyphs.
 */
package flex2.tools.oem;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Application {

    private static final Pattern FACE = Pattern.compile("@font-face\\s*\\{([^}]*)\\}");
    private static final Pattern SRC = Pattern.compile("src:\\s*url\\('([^']*)'\\)");
    private static final Pattern FAMILY = Pattern.compile("fontFamily:\\s*'([^']*)'");
    private static final Pattern WEIGHT = Pattern.compile("font-weight:\\s*(\\w+)");
    private static final Pattern STYLE = Pattern.compile("font-style:\\s*(\\w+)");
    private static final int DEFINE_FONT_NAME = 88;

    private final File cssFile;
    private File output;

    public Application(File cssFile) {
        this.cssFile = cssFile;
    }

    public void setOutput(File output) {
        this.output = output;
    }

    public File getOutput() {
        return output;
    }

    public Configuration getDefaultConfiguration() {
        return new Configuration();
    }

    /** The stand-in compiler needs none of the settings. */
    public void setConfiguration(Configuration configuration) {
    }

    /**
     * Returns the size of the SWF written, or 0 when a face's font is missing, is no TrueType
     * font, or is not in the weight and style the face asks for; then nothing is written.
     */
    public long build(boolean incremental) throws IOException {
        String css = new String(Files.readAllBytes(cssFile.toPath()));
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        Matcher face = FACE.matcher(css);
        for (int id = 1; face.find(); id++) {
            String rules = face.group(1);
            String path = find(SRC, rules, "");
            String asked = find(WEIGHT, rules, "normal") + " " + find(STYLE, rules, "normal");
            String own;
            try {
                String name = Font.createFont(Font.TRUETYPE_FONT, new File(path)).getFontName();
                own = (name.contains("Bold") ? "bold" : name.contains("Black") || name.contains("Heavy") ? "black" : "normal")
                        + " " + (name.contains("Italic") || name.contains("Oblique") ? "italic" : "normal");
            } catch (Exception e) {
                own = "no TrueType font (" + e.getMessage() + ")";
            }
            if (!own.equals(asked)) {
                System.err.println(path + ": asked " + asked + ", found " + own);
                return 0;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeShort(body, id);
            body.write(find(FAMILY, rules, "").getBytes("UTF-8"));
            body.write(0);
            body.write(0);
            writeShort(tags, DEFINE_FONT_NAME << 6 | 0x3F);
            writeInt(tags, body.size());
            body.writeTo(tags);
        }
        writeShort(tags, 0);
        // Header: signature, version, file length, empty frame rectangle, 24 fps, one frame.
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        swf.write("FWS".getBytes("US-ASCII"));
        swf.write(10);
        writeInt(swf, 8 + 5 + tags.size());
        swf.write(new byte[]{0, 0, 24, 1, 0});
        tags.writeTo(swf);
        OutputStream out = new FileOutputStream(output);
        try {
            swf.writeTo(out);
        } finally {
            out.close();
        }
        return swf.size();
    }

    private static String find(Pattern pattern, String rules, String missing) {
        Matcher m = pattern.matcher(rules);
        return m.find() ? m.group(1) : missing;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }
}
