package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An object used to layout forms with containers or independent elements.
 *  
 */
public final class FormLayout implements NodeConfigurer {
	/**
	 * Containing all row vector containing actual items.
	 */
	private Vector rows;
	
	/**
	 * Containing actual fixed footer rows.
	 */
	private Vector footerRows;
	
	private static final Integer KEY_SPAN = new Integer(8), KEY_ITEM = new Integer(
			10), KEY_KIND = new Integer(11), KEY_CHILD = new Integer(12);
	
	/**
	 * Current row pointer.
	 */
	private int rowIndex = -1;
	
	/**
	 * Internal layout state.
	 */
	private boolean useAltLayout = false;
		
	/** The border color. */
	private int color = 0xFF000000;
		
	/**
	 * Spec-based attributes.
	 */
	private int padLeft = 2,
			padTop = 2,
			gap = 2,
			padBottom = 2,
			innerPadX = 2,
			innerPadY = 2,
			labelGapX = 3,
			labelGapY = 3,
			rowSpacing = 0,
			columnSpacing = 0;
	
	public FormLayout(){
		super();
		rows = new Vector();
		footerRows = new Vector();
	}
	
	
	/**
	 * Creates separator row. 
	 */
	public final void addSeparator() {
		// Kind 7 is used as the row's minimum height in applyTo, since the kind doubles as that
		// minimum.
		startRowWith(7, null);
	}
	
	/**
	 * Adds an element to start a new row.
	 * @param rowType
	 * @param currentItem
	 */
	private void startRowWith(final int rowType, final FormItem currentItem) {
		final Vector row = new Vector();
		final Hashtable cellItems = new Hashtable();
		cellItems.put(KEY_KIND, new Integer(rowType));
		if (currentItem != null) {
			cellItems.put(KEY_CHILD, currentItem);
		}		
		row.addElement(cellItems);
		rows.addElement(row);		
		rowIndex++;
	}
	
	/**
	 * Start a new row.
	 * @param rowType
	 */
	private void startRow(final int rowType) {
		startRowWith(rowType, null);
	}
	
	/**
	 * Starts two rows, first of type size, then of type order.
	 * @param order
	 * @param size
	 */
	public final void addSpacerRow(final int order, final int size) {
		// The size row is added before the order row. Items added afterwards go to the order row,
		// because it is the current one.
		startRow(size);
		startRow(order);
	}

	/**
	 * Adds item to the current row at specified alignment.
	 * @param item The item
	 * @param span The span
	 */
	public final void addItem(final FormItem item, final int span) {
		// At least one row must be started first. Otherwise rowIndex is -1 and elementAt throws.
		addItemToRow(rowIndex, item, span);
	}
	
	/**
	 * Adds item to specific row at specified alignment.
	 * @param row The row
	 * @param item The item
	 * @param span The span
	 */
	private void addItemToRow(final int row, final FormItem item, final int span) {
		final Vector rowV = ((Vector) rows.elementAt(row));
		final Hashtable cellItems = new Hashtable();
		cellItems.put(KEY_SPAN, new Integer(span));
		cellItems.put(KEY_ITEM, item);
		rowV.addElement(cellItems);
	}
	
	/**
	 * Adds fixed item.
	 * @param item The item
	 * @param span The span
	 */
	public final void addFooterItem(final FormItem item, final int span) {
		final Hashtable cellItems = new Hashtable();
		cellItems.put(KEY_SPAN, new Integer(span));
		cellItems.put(KEY_ITEM, item);
		footerRows.addElement(cellItems);
	}
	
	/**
	 * Applies this layout to the specified panel.
	 * @param panel The panel
	 * @param revertToRellax Not used by this layout
	 */
	public final void applyTo(final ScrollPanel panel, final boolean revertToRellax) {
		// Usable width after side insets, e.g. a height of 240 gives 236 with the default 2 and 2.
		final int visibleLength = panel.innerWidth() - padLeft - padTop;
		int cursor = gap;
		// In flow mode, span-5 items leave the main line and are laid out on a second line below
		// it.
		final boolean rowFlow = (this.useAltLayout == true) || AppState.useFlowLayout();
		{
			final Enumeration ri = rows.elements();
			while (ri.hasMoreElements()) {
				// Runs a collection before laying out each row.
				System.gc();
				int rowCursor = gap, rowBottomGap = padBottom, rowStartX = padTop, ofsActual = padLeft;
				final Vector rowFlowItems = new Vector();
				int actualBonus = 0;
				final Vector row = (Vector)ri.nextElement();
				// The first cell holds the row kind and the optional group item.
				final Enumeration rowItemIterator = row.elements();
				final Hashtable rowHeader = (Hashtable)rowItemIterator.nextElement();
				int rowKind = ((Integer)(rowHeader.get(KEY_KIND)))
						.intValue();
				final FormItem implicitGroup = (FormItem)rowHeader
						.get(KEY_CHILD);
				// Rows wrapped in a group are inset on every side, leaving room for the group's
				// border.
				if (implicitGroup != null) {
					rowCursor += labelGapX;
					rowBottomGap += labelGapY;
					rowStartX += innerPadY;
					ofsActual += innerPadX;
				}
				int lastX = rowStartX;
				// The right-to-left cursor used by span-5 items starts from the right edge.
				int lastOtherX = visibleLength - ofsActual;
                int movingY = cursor + rowCursor;
				while (rowItemIterator.hasMoreElements()) {
					final Hashtable childItem = (Hashtable)rowItemIterator.nextElement();
					final int extentInfo = ((Integer)childItem.get(KEY_SPAN)).intValue();
					final FormItem item = (FormItem)childItem.get(KEY_ITEM);
					if (implicitGroup != null) {
						item.setBorderColor(color);
					}
					// Span 6, or an item with maximum size -2, takes the full width. Any other
					// item takes its maximum size.
					if ((extentInfo != 6) && (item.getPreferredWidth() != -2)) {
						item.setWidth(item.getPreferredWidth());
					}
					else {
						item.setWidth(visibleLength - ofsActual - rowStartX);
					}					
					item.setHeight(item.getPreferredHeight());
					if (rowFlow) {
						item.setHeight(item.getPreferredHeight());
						if (extentInfo == 5) {
							// Inserting at the front reverses the order of the deferred items.
							rowFlowItems.insertElementAt(childItem, 0);
							continue;
						}
					}
					// Span 4 is placed left to right, 3 is centred, 5 is placed right to left, 6
					// starts at the left cursor, and 8 fills what is left of the line.
					if (extentInfo == 4) {
						item.posX = lastX;
						lastX = lastX + item.width + columnSpacing;
					}
					else if (extentInfo == 3) {
						item.posX = (visibleLength - item.width) / 2;
					}
					else if (extentInfo == 5) {
						item.posX = lastOtherX - item.width;
						lastOtherX = lastOtherX - item.width - columnSpacing;
					}
					else if (extentInfo == 6) {
						item.posX = lastX;
					}
					else if (extentInfo == 8) {
						item.posX = lastX + columnSpacing;
						item.setWidth(visibleLength - columnSpacing - lastX);
						item.setHeight(item.getPreferredHeight());
					}
					item.posY = movingY;
					// The tallest item sets the row's height.
					final int gap = item.height;
					if (gap > actualBonus) {
						actualBonus = gap;
					}
				}
				int actualRowHeight = actualBonus;
				if (rowFlow && (rowFlowItems.size() > 0)) {
					lastX = rowStartX;
					movingY = movingY + actualBonus + rowSpacing;
					actualBonus = 0;
					for (int ri2 = 0; ri2 < rowFlowItems.size(); ri2++) {
						final Hashtable rowItem = (Hashtable)rowFlowItems.elementAt(ri2);
						final FormItem item = (FormItem)rowItem.get(KEY_ITEM);
						// A single deferred item is stretched across the line.
						if (rowFlowItems.size() == 1) {
							item.setWidth(visibleLength - innerPadY - innerPadX);
						}
						item.setHeight(item.getPreferredHeight());
						item.posX = lastX;
						lastX = lastX + item.width + rowStartX;
						item.posY = movingY;
						final int gap = item.height;
						if (gap > actualBonus) {
							actualBonus = gap;
						}
					}
					actualRowHeight += (rowSpacing + actualBonus);
				}
				rowFlowItems.removeAllElements();
				if (implicitGroup != null) {
					implicitGroup.posX = padTop;
					implicitGroup.posY = cursor + gap;
					implicitGroup.setWidth(visibleLength);
					implicitGroup.setHeight(actualRowHeight + labelGapX + labelGapY);
					implicitGroup.borderColor = color;
				}
				// The row kind acts as a minimum height. For example, cursor 2, height 20, kind 0
				// and the default gaps of 2 and 2 give 26.
				cursor = cursor
						+ ((actualRowHeight <= rowKind) ? rowKind : actualRowHeight)
						+ (rowCursor + rowBottomGap);
			}
		}
		final Enumeration fi = footerRows.elements();
		int lastX = padTop;
		int lastOtherX = visibleLength - padLeft;
		while (fi.hasMoreElements()) {
			final Hashtable row = (Hashtable)fi.nextElement();
			final int extentInfo = ((Integer)row.get(KEY_SPAN)).intValue();
			final FormItem item = (FormItem)row.get(KEY_ITEM);
			if ((extentInfo != 6) && (item.getPreferredWidth() != -2)) {
				item.setWidth(item.getPreferredWidth());
			}
			else {
				item.setWidth(visibleLength - padTop - padLeft);
			}
			if (extentInfo == 4) {
				item.posX = lastX;
				lastX = lastX + item.width + columnSpacing;
			}
			else if (extentInfo == 3) {
				item.posX = (visibleLength - item.width) / 2;
			}
			else if (extentInfo == 5) {
				item.posX = lastOtherX - item.width;
				lastOtherX = lastOtherX - item.width - columnSpacing;
			}
			else if (extentInfo == 6) {
				item.posX = lastX;
			}
			item.setHeight(item.getPreferredHeight());
			// Footer items sit at the panel's bottom but never above the end of the content.
			int movingY = panel.height - item.height - padBottom - gap;
			if (movingY < cursor) {
				movingY = cursor;
			}
			item.posY = movingY;
		}
	}
}
