package concise.external;

import java.awt.Image;

/**
 * Can be used to obtain a visual representation.
 */
public interface ExternalVisualObject {

    /**
     * Get an image obtained from the object.
     *
     * @param size the expected size of the image.
     * @return the image.
     */
    public Image toImage(int size);
}
