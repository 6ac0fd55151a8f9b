package unnamed;

/** Anchors an image to a position within the given width and height */
public final class ImageAnchor extends FormItem {

    /** The image to be displayed. */
    private AppImage image;

    /** Constructs a new ImageAnchor with a given horizontal alignment. */
    public ImageAnchor(AppImage image, int horizontalAlign) {
        this.image = image;
        setUniformPadding(0);
        this.horizontalAlign = horizontalAlign;
        normalEnabled = false;
    }

    /** Constructs a new horizontally centered ImageAnchor. */
    public ImageAnchor(AppImage image) {
        this(image, 2);
    }

    /**
     * Draws nothing when no image is set; otherwise the offsets below pick a position inside this
     * item's width and height.
     */
    public final void onDraw(ClipGraphics g) {
        if (image == null) return;

        int x = 0, y = 0;
        // horizontal: 1 = left, 2 = center, 3 = right
        switch (horizontalAlign) {
        case 1:
            // Left alignment takes its inset from paddingLeft, and right alignment from
            // paddingRight; any other horizontalAlign value leaves x at 0.
            x = paddingLeft;
            break;
        case 2:
            // Centering halves the spare width, e.g. width 100 and image 40 gives x = 30; an image
            // wider than the item gives a negative x.
            x = (width - image.getWidth()) / 2;
            break;
        case 3:
            x = width - image.getWidth() - paddingRight;
            break;
        }
        // vertical: 2 = center, 4 = top, 5 = bottom
        switch (verticalAlign) {
        case 2:
            y = (height - image.getHeight()) / 2;
            break;
        case 4:
            y = paddingTop;
            break;
        case 5:
            y = height - image.getHeight() - paddingBottom;
            break;
        }
        g.drawImage(image, x, y, 0);
    }

    public final int getPreferredHeight() {
        // An explicit heightHint wins; -1 means derive it from the image height plus paddingTop and
        // paddingBottom, and with no image -1 itself is returned.
        if (heightHint != -1 || image == null) return heightHint;
        return image.getHeight() + paddingTop + paddingBottom;
    }

    public final int getPreferredWidth() {
        // Same rule as getPreferredHeight, but derived from the image width plus paddingLeft and
        // paddingRight.
        if (widthHint != -1 || image == null) return widthHint;
        return image.getWidth() + paddingLeft + paddingRight;
    }
}
