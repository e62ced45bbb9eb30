/*
 * Opens a session and editor for the test user, starts the MATLAB connector and imports a
 * bin-packing view from the ORLib views directory under the user root. The user root is activated
 * in the graph view both before and after the import. Closing the connector's window ends the
 * whole program. Any exception is printed and no editor window is opened.
 */
package concise.test;

import concise.core.Config;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.matlab.MatlabConnector;
import concise.session.Session;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import tools.MyUtils;

public class MatlabTest {

    public static void main(String[] args) {
        try {
            System.out.println("****** INITIALIZE SESSION ******");
            String userName = "testUser";
            Session sess = Session.newInstance("Matilde", userName, "nopass");
            int userRoot = sess.getUser().getRootId();

            Editor editor = sess.getEditor();
            EditorViewContainer c = editor.createNewViewContainer(userRoot);
            GraphView gw = (GraphView) c.getMainView();
            int viewId = gw.getViewId();

            // Activates the user root in the main graph view before the connector is started.
            sess.getWorkspace().setActiveNode(viewId, userRoot, true);

            // Registered before `show`, so closing the MATLAB window exits the JVM even though the
            // editor frame is still open.
            MatlabConnector.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            MatlabConnector.show();
            MatlabConnector.bootFMATL();

            String ORLibDir =
                    Config.getProjectDataDir()
                    + MyUtils.getFileSep()
                    + "views"
                    + MyUtils.getFileSep()
                    + "ORLib"
                    + MyUtils.getFileSep();

            sess.imprortView(ORLibDir + "binpacking_1dim.cnv", userRoot);
            // Activates the root again after the import.
            sess.getWorkspace().setActiveNode(viewId, userRoot, true);

            JFrame frame = new JFrame();
            frame.setContentPane(editor);
            frame.setSize(MyUtils.getScreenSize());
            MyUtils.centerOnScreen(frame);
            frame.setVisible(true);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
