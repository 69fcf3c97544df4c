/*
 * Stand-in for the font compiler's Configuration (flex2.tools.oem), which no registry serves.
 * It keeps the settings it is given; the stand-in compiler needs none of them.
 */
package flex2.tools.oem;

public class Configuration {

    private String[] fontManagers = new String[0];
    private boolean optimize;
    private boolean actionScriptWarnings = true;
    private boolean bindingWarnings = true;
    private boolean unusedTypeSelectorWarnings = true;

    public void setFontManagers(String[] managers) {
        fontManagers = managers.clone();
    }

    public void addFontManagers(String[] managers) {
        String[] all = java.util.Arrays.copyOf(fontManagers, fontManagers.length + managers.length);
        System.arraycopy(managers, 0, all, fontManagers.length, managers.length);
        fontManagers = all;
    }

    public void optimize(boolean b) {
        optimize = b;
    }

    public void showActionScriptWarnings(boolean b) {
        actionScriptWarnings = b;
    }

    public void showBindingWarnings(boolean b) {
        bindingWarnings = b;
    }

    public void showUnusedTypeSelectorWarnings(boolean b) {
        unusedTypeSelectorWarnings = b;
    }
}
