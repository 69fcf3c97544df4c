/*
 * Stand-in for the font compiler's FontFace (flash.fonts), which no registry serves.
 */
package flash.fonts;

import java.awt.Font;

public class FontFace {

    private final Font font;

    FontFace(Font font) {
        this.font = font;
    }

    public String getFamily() {
        return font.getFamily();
    }
}
