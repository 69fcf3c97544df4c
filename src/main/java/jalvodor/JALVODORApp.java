package jalvodor;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class JALVODORApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        show(new JALVODORView(this));
    }

    /**
     * A convenient static getter for the application instance.
     */
    public static JALVODORApp getApplication() {
        return Application.getInstance(JALVODORApp.class);
    }

    public static void main(String[] args) {
        launch(JALVODORApp.class, args);
    }
}
