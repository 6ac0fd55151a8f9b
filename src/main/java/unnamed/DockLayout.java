/*
 * Places up to five items inside a ScrollPanel: the header along the top edge and the footer along
 * the bottom, both as wide as the panel's inner width. Center, right and left then share the band
 * between them. applyTo measures the header and footer first, because their heights fix the band's
 * height and top. Center and right come next, because their widths decide how much width is left
 * over for the left item. The method ends by writing heightHint and widthHint back onto the panel.
 */
package unnamed;

/**
 * Docks header and footer at full width and places center, right and left items between them. It
 * sets the panel's heightHint and widthHint from the measured sizes.
 */
public final class DockLayout implements NodeConfigurer {
     public FormItem headerItem = null;
     private FormItem footerItem = null;
     public FormItem leftItem = null;
     public FormItem rightItem = null;
     public FormItem centerItem = null;

     private boolean fillSpace = true;
     public boolean limitToHalf = false;

	public DockLayout() {
	}

	public DockLayout(boolean fillSpace) {
		this.fillSpace = fillSpace;
	}

	/**
	 * Middle items are stretched to the full band height when fillSpace is true or variableWidth
	 * is false. Otherwise they keep their preferred heights, and the left item is also held to its
	 * preferred width.
	 */
	public final void applyTo(ScrollPanel panel, boolean variableWidth) {
		int edgeHeight = 0;
		int headerHeight = 0;
		int footerHeight = 0;
		int rightWidth = 0;
		int leftWidth = 0;
		int centerWidth = 0;

		if(headerItem != null) {
			// The header spans the panel's inner width.
			headerItem.widthHint = panel.innerWidth();
			headerItem.setWidth(panel.innerWidth());

			// Measure
			headerHeight = headerItem.getPreferredHeight();
			// edgeHeight collects the header and footer heights so that heightHint can add them to
			// the tallest middle item.
			edgeHeight += headerHeight;

			headerItem.setHeight(headerHeight);
			headerItem.posX = 0;
			headerItem.posY = 0;
		}
		if(footerItem != null) {
			footerItem.widthHint = panel.innerWidth();
			footerItem.setWidth(panel.innerWidth());

			// Measure
			footerHeight = footerItem.getPreferredHeight();
			edgeHeight += footerHeight;

			footerItem.setHeight(footerHeight);
			footerItem.posX = 0;
			// The footer's bottom edge meets the panel's bottom edge. For example, a panel height
			// of 200 and a footer height of 30 give posY 170.
			footerItem.posY = panel.height - footerHeight;
		}

		// The middle band runs from the header's bottom to the footer's top. For example, 200 - 20
		// - 30 gives a band 150 high that starts at y 20.
		int centerHeight = panel.height - headerHeight - footerHeight;
		int centerY      = headerHeight;
		int tallestMiddle = 0;

		if(centerItem != null) {
			centerWidth = centerItem.getPreferredWidth();
			// The cap uses integer division, so an inner width of 101 limits the item to 50.
			if(limitToHalf && centerWidth > panel.innerWidth() / 2) {
				centerWidth = panel.innerWidth() / 2;
			}

			centerItem.setWidth(centerWidth);
			centerItem.posX = panel.paddingLeft;
			centerItem.posY = centerY;

			int height = centerItem.getPreferredHeight();
			// The center item's preferred height seeds tallestMiddle. A height of zero or less
			// leaves it at 0.
			if(height > 0) {
				tallestMiddle = height;
			}

			if (fillSpace || !variableWidth) {
				centerItem.setHeight(centerHeight);
			}
			else {
				centerItem.setHeight(centerItem.getPreferredHeight());
			}
		}

		if(rightItem != null) {
			rightWidth = rightItem.getPreferredWidth();
			if(limitToHalf && rightWidth > panel.innerWidth() / 2) {
				rightWidth = panel.innerWidth() / 2;
			}

			rightItem.setWidth(rightWidth);
			rightItem.posX = panel.innerWidth() - rightWidth;
			rightItem.posY = centerY;

			int height = rightItem.getPreferredHeight();
			if(height > tallestMiddle) {
				tallestMiddle = height;
			}

			if (fillSpace || !variableWidth) {
				rightItem.setHeight(centerHeight);
			}
			else {
				rightItem.setHeight(rightItem.getPreferredHeight());
			}
		}

		if(leftItem != null) {
			// The left item gets whatever width center and right leave over. For example, 200 - 40
			// - 60 gives 100.
			int availableWidth = panel.innerWidth() - rightWidth - centerWidth;

			if (fillSpace || !variableWidth) {
				leftWidth = availableWidth;
			}
			else {
				int preferredWidth = leftItem.getPreferredWidth();
				if(preferredWidth > availableWidth) {
					leftWidth = availableWidth;
				}
				else {
					leftWidth = preferredWidth;
				}
			}

			leftItem.setWidth(leftWidth);
			// Left is placed after the center item even though center is at paddingLeft.
			leftItem.posX = centerWidth + panel.paddingLeft;
			leftItem.posY = headerHeight;

			if (fillSpace || !variableWidth) {
				leftItem.setHeight(panel.height - headerHeight - footerHeight);
			}
			else {
				leftItem.setHeight(leftItem.getPreferredHeight());
			}

			// This check uses the height just assigned, so in fill mode the whole band height
			// counts as the tallest middle item.
			if(leftItem.height > tallestMiddle) {
				tallestMiddle = leftItem.height;
			}
		}

		// The minimum height equals header and footer plus the tallest middle item.
		panel.heightHint = edgeHeight + tallestMiddle;
		// widthHint adds the three middle widths to the horizontal padding. The header and footer
		// widths are not counted.
		panel.widthHint = leftWidth + centerWidth + rightWidth + panel.paddingLeft + panel.paddingRight;
	}

}
