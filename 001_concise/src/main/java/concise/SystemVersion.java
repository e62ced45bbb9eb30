package concise;

import concise.session.Session;

import tools.MyUtils;

public class SystemVersion {

    public static void main(String[] args) {
        // -----------------------------------------------------------------------------------------
        // Write the version number of the current system to a text file called "version.txt" in
        // the working directory.
        // -----------------------------------------------------------------------------------------
        try {
            // A session is created before the version number is read.
            Session.newInstance("Matilde", "testUser", "nopass");
            // Dots become underscores in the written version.
            MyUtils.writeFile("version.txt", Session.getVersionNumber().toString().replace(".", "_"));
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
