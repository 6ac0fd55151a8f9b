/*
 * Holds one platform Image that is set after construction; getWidth and getHeight read that image,
 * so setImage must come first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** An image loaded or built by the app. */
public final class AppImage {
    private Image image;

    public final void setImage(Image image) {
        this.image = image;
    }

    public final Image getImage() {
        return image;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }
}
