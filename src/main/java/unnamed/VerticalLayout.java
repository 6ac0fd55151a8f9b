package unnamed;

import java.util.Enumeration;

/**
 * Stacks children top to bottom and centers the block vertically when it fits.
 */
public final class VerticalLayout implements NodeConfigurer {

  public int mode;
  private int gap;
  private int margin;

  public VerticalLayout() {
    gap = 5;
    mode = 10;
    margin = 5;
  }

  public final void applyTo(ScrollPanel target, boolean variableWidth) {
    Enumeration children = target.children();
    int contentHeight = measureHeight(target);
    // If the content is taller than the panel, it starts at the top; otherwise it is centered.
    // Example: height 100 with content 60 starts at 20.
    int startY = target.height < contentHeight ? 0 : (target.height - contentHeight) / 2;

    while (children.hasMoreElements()) {
      FormItem current = (FormItem) children.nextElement();

      current.getPreferredHeight();

      // Mode 10 gives each child its own preferred width; any other mode gives every child the
      // full inner width minus both margins.
      if (mode == 10) {
        current.setWidth(current.getPreferredWidth()); 
      } else {
        current.setWidth(target.innerWidth() - 2 * margin);
      }

      current.setHeight(current.getPreferredHeight());
      current.posX = (target.innerWidth() - current.width) / 2;
      current.posY = startY; 

      startY += current.height + gap; 
    }
  }

  /**
   * Adds up the child sizes and the gaps between them, as applyTo stacks them.
   */
  private int measureHeight(ScrollPanel target) {
    Enumeration enumeration = target.children();
    int h = 0;

    while (enumeration.hasMoreElements()) {
      FormItem component = (FormItem) enumeration.nextElement();
      h += component.getPreferredHeight();
      if (enumeration.hasMoreElements()) {
        h += gap;
      }
    }

    return h;
  }
}
