package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image loaded or built by the app. Callers read its size under three names; all give the
 * size of the image.
 */
public final class DecodedData {
    private Image image;

    public final void setImage(Image image) {
        this.image = image;
    }

    public final Object getImage() {
        return image;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int width() {
        return image.getWidth();
    }

    public final int height() {
        return image.getHeight();
    }

    public final int tileWidth() {
        return image.getWidth();
    }

    public final int tileHeight() {
        return image.getHeight();
    }
}
