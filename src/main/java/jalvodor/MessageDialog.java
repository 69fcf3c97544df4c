/*
 * Builds the label and the OK button once, in the constructor. setMessage then sets the label's
 * text, resizes the dialog to fit that text and centres it on its parent. Callers therefore set
 * the message before showing the dialog. Any later call to setMessage re-packs and re-centres it.
 */
package jalvodor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a message, which may be HTML, with one OK button that closes the dialog.
 */
public class MessageDialog extends JDialog {

    private final JLabel jlMessage = new JLabel();

    public MessageDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        jlMessage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton jbtnOk = new JButton("OK");
        jbtnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbtnOk);
        getContentPane().add(jlMessage, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Makes Enter press OK, which disposes the dialog.
        getRootPane().setDefaultButton(jbtnOk);
    }

    public void setMessage(String message) {
        jlMessage.setText(message);
        // Packing after setText makes the size follow the new message; centring comes after
        // packing so it uses the final size.
        pack();
        setLocationRelativeTo(getParent());
    }
}
