/*
 * Stand-in for the font compiler's Configuration (flex2.tools.oem), which no registry serves.
 * The stand-in compiler needs none of these settings, so they are taken and not kept.
 */
package flex2.tools.oem;

public class Configuration {

    public void setFontManagers(String[] managers) {
    }

    public void addFontManagers(String[] managers) {
    }

    public void optimize(boolean b) {
    }

    public void showActionScriptWarnings(boolean b) {
    }

    public void showBindingWarnings(boolean b) {
    }

    public void showUnusedTypeSelectorWarnings(boolean b) {
    }
}
