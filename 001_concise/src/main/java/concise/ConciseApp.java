package concise;

import concise.core.Config;
import concise.session.Session;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.util.EventObject;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import tools.MyUtils;

/**
 * The main class of the application. Loads the network and session managers
 * and opens the main concise window.
 */
public class ConciseApp extends SingleFrameApplication {

    /**
     * Starts the main concise window
     */
    @Override protected void startup() {
        ConciseView v = new ConciseView(this);
        show(v);
        // Asked on every exit request: "Save and Exit" saves the session, "Exit" only writes the
        // Config properties, and any other answer keeps the application running.
        addExitListener(new ExitListener() {

            @Override
            public boolean canExit(EventObject e) {
                Object source = e != null ? e.getSource() : null;
                Component parent = (source instanceof Component) ? (Component) source : null;
                // The loop repeats only when "Save and Exit" was chosen but the save was declined
                // or failed, so the user is asked again.
                do {
                    int opcion = MyUtils.choose(parent, "Exit CONCISE", "Do you want to exit CONCISE?",
                            new String[]{"Save and Exit", "Exit", "Cancel"}, "Save and Exit");
                    if (opcion == 0) {
                        try {
                            if (Session.getInstance().saveWithEnterComment("Save Session & Exit Concise")) {
                                return true;
                            }
                        } catch (IOException ex) {
                            MyUtils.errorDialog(parent, "Error saving the session!", "The error " + ex.getMessage() + " has occured!");
                        }
                    } else if (opcion == 1) {
                        // A failed property save is reported but does not stop the exit.
                        try {
                            Config.saveProps();
                        } catch (IOException ex) {
                            MyUtils.errorDialog(parent, "Error saving the essential concise properties!", "The error:" + ex.getMessage() + " has occured!");
                        }
                        return true;
                    } else {
                        return false;
                    }
                } while (true);
            }

            @Override
            public void willExit(EventObject e) {

            }
        });
    }

    /**
     * Runs ConciseView.init again, which creates a new interactive session and puts its editor
     * into the main panel.
     */
    public void restart() {
        ((ConciseView) getMainView()).init();
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ConciseApp
     */
    public static ConciseApp getApplication() {
        return Application.getInstance(ConciseApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(ConciseApp.class, args);
    }
}
