/*
 * Tree UI whose one-argument startEditing starts editing the path with no triggering event.
 */
package concise.editor.recordview;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

class CustomTreeUI extends BasicTreeUI {
    public boolean startEditing(TreePath path) {
        return super.startEditing(path, null);
    }
};
