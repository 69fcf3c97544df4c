/*
 * Builds a modal, fixed-size dialog whose texts all come from the resource map for this class. The
 * title sits at the top, a two-column grid of version and vendor captions and values sits in the
 * middle, and the description sits at the bottom. A right-aligned close button runs the
 * closeAboutBox action. The dialog is packed once, at the end of initComponents.
 */
package jalvodor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

/**
 * Shows the application's title, version, vendor and description.
 */
public class JALVODORAboutBox extends JDialog {

    private JButton closeButton;

    public JALVODORAboutBox(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // closeButton is only assigned inside initComponents, so this call has to follow it;
        // without that order a null default button would be set. Once set, Enter triggers the
        // close action.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The annotation puts this method in the framework's action map under the name closeAboutBox,
     * which initComponents looks up for the close button.
     */
    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        ApplicationContext context = JALVODORApp.getApplication().getContext();
        ResourceMap resourceMap = context.getResourceMap(JALVODORAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        JLabel appTitleLabel = new JLabel(resourceMap.getString("appTitleLabel.text")); // NOI18N
        // Keeps the label's font family and derives a bold face 4 points larger, so a 12-point
        // default becomes 16 points.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        // Zero rows lets the grid add rows as needed with two columns, so the four labels form two
        // rows of caption and value.
        JPanel details = new JPanel(new GridLayout(0, 2, 12, 6));
        details.add(new JLabel(resourceMap.getString("versionLabel.text"))); // NOI18N
        details.add(new JLabel(resourceMap.getString("appVersionLabel.text"))); // NOI18N
        details.add(new JLabel(resourceMap.getString("vendorLabel.text"))); // NOI18N
        details.add(new JLabel(resourceMap.getString("appVendorLabel.text"))); // NOI18N

        JLabel appDescLabel = new JLabel(resourceMap.getString("appDescLabel.text")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        closeButton = new JButton();
        // Takes the action from the map built for this instance, so clicking the button calls
        // closeAboutBox on this dialog.
        closeButton.setAction(context.getActionMap(JALVODORAboutBox.class, this).get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(appTitleLabel, BorderLayout.NORTH);
        content.add(details, BorderLayout.CENTER);
        content.add(appDescLabel, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Sizes the dialog to its contents; because it is not resizable, this is the only sizing
        // it gets.
        pack();
    }
}
