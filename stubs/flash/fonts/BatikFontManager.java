/*
 * Stand-in for the font compiler's BatikFontManager (flash.fonts), which no registry serves.
 * It loads a TrueType font from a URL.
 */
package flash.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BatikFontManager {

    /** The style and cache arguments are not used by the stand-in. */
    public FontFace getEntryFromLocation(URL location, int style, boolean cache) throws IOException, FontFormatException {
        InputStream in = location.openStream();
        try {
            return new FontFace(Font.createFont(Font.TRUETYPE_FONT, in));
        } finally {
            in.close();
        }
    }
}
