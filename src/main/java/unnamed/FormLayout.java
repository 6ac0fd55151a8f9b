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
		
	/** The background colour of grouped rows and their items. */
	private int color = 0xFF000000;
		
	/**
	 * Spec-based attributes.
	 */
	private int insetRight = 2,
			insetLeft = 2,
			insetTop = 2,
			insetBottom = 2,
			groupInsetRight = 2,
			groupInsetLeft = 2,
			groupInsetTop = 3,
			groupInsetBottom = 3,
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
	 * @param variableWidth Not used by this layout
	 */
	public final void applyTo(final ScrollPanel panel, final boolean variableWidth) {
		// Usable width after side insets, e.g. an inner width of 240 gives 236 with the default 2 and 2.
		final int contentWidth = panel.innerWidth() - insetRight - insetLeft;
		int cursor = insetTop;
		// In flow mode, span-5 items leave the main line and are laid out on a second line below
		// it.
		final boolean rowFlow = (this.useAltLayout == true) || AppState.useFlowLayout();
		{
			final Enumeration ri = rows.elements();
			while (ri.hasMoreElements()) {
				// Runs a collection before laying out each row.
				System.gc();
				int rowTop = insetTop, rowBottom = insetBottom, rowStartX = insetLeft, rowInsetRight = insetRight;
				final Vector rowFlowItems = new Vector();
				int lineHeight = 0;
				final Vector row = (Vector)ri.nextElement();
				// The first cell holds the row kind and the optional group item.
				final Enumeration rowItemIterator = row.elements();
				final Hashtable rowHeader = (Hashtable)rowItemIterator.nextElement();
				int rowKind = ((Integer)(rowHeader.get(KEY_KIND)))
						.intValue();
				final FormItem group = (FormItem)rowHeader
						.get(KEY_CHILD);
				// Rows wrapped in a group are inset on every side, leaving room for the group's
				// border.
				if (group != null) {
					rowTop += groupInsetTop;
					rowBottom += groupInsetBottom;
					rowStartX += groupInsetLeft;
					rowInsetRight += groupInsetRight;
				}
				int lastX = rowStartX;
				// The right-to-left cursor used by span-5 items starts from the right edge.
				int rightX = contentWidth - rowInsetRight;
                int y = cursor + rowTop;
				while (rowItemIterator.hasMoreElements()) {
					final Hashtable cell = (Hashtable)rowItemIterator.nextElement();
					final int span = ((Integer)cell.get(KEY_SPAN)).intValue();
					final FormItem item = (FormItem)cell.get(KEY_ITEM);
					if (group != null) {
						item.setBackgroundColor(color);
					}
					// Span 6, or an item with preferred width -2, takes the full width. Any other
					// item takes its preferred width.
					if ((span != 6) && (item.getPreferredWidth() != -2)) {
						item.setWidth(item.getPreferredWidth());
					}
					else {
						item.setWidth(contentWidth - rowInsetRight - rowStartX);
					}					
					item.setHeight(item.getPreferredHeight());
					if (rowFlow) {
						item.setHeight(item.getPreferredHeight());
						if (span == 5) {
							// Inserting at the front reverses the order of the deferred items.
							rowFlowItems.insertElementAt(cell, 0);
							continue;
						}
					}
					// Span 4 is placed left to right, 3 is centred, 5 is placed right to left, 6
					// starts at the left cursor, and 8 fills what is left of the line.
					if (span == 4) {
						item.posX = lastX;
						lastX = lastX + item.width + columnSpacing;
					}
					else if (span == 3) {
						item.posX = (contentWidth - item.width) / 2;
					}
					else if (span == 5) {
						item.posX = rightX - item.width;
						rightX = rightX - item.width - columnSpacing;
					}
					else if (span == 6) {
						item.posX = lastX;
					}
					else if (span == 8) {
						item.posX = lastX + columnSpacing;
						item.setWidth(contentWidth - columnSpacing - lastX);
						item.setHeight(item.getPreferredHeight());
					}
					item.posY = y;
					// The tallest item sets the row's height.
					final int itemHeight = item.height;
					if (itemHeight > lineHeight) {
						lineHeight = itemHeight;
					}
				}
				int actualRowHeight = lineHeight;
				if (rowFlow && (rowFlowItems.size() > 0)) {
					lastX = rowStartX;
					y = y + lineHeight + rowSpacing;
					lineHeight = 0;
					for (int j = 0; j < rowFlowItems.size(); j++) {
						final Hashtable rowItem = (Hashtable)rowFlowItems.elementAt(j);
						final FormItem item = (FormItem)rowItem.get(KEY_ITEM);
						// A single deferred item is stretched across the line.
						if (rowFlowItems.size() == 1) {
							item.setWidth(contentWidth - groupInsetLeft - groupInsetRight);
						}
						item.setHeight(item.getPreferredHeight());
						item.posX = lastX;
						lastX = lastX + item.width + rowStartX;
						item.posY = y;
						final int itemHeight = item.height;
						if (itemHeight > lineHeight) {
							lineHeight = itemHeight;
						}
					}
					actualRowHeight += (rowSpacing + lineHeight);
				}
				rowFlowItems.removeAllElements();
				if (group != null) {
					group.posX = insetLeft;
					group.posY = cursor + insetTop;
					group.setWidth(contentWidth);
					group.setHeight(actualRowHeight + groupInsetTop + groupInsetBottom);
					group.backgroundColor = color;
				}
				// The row kind acts as a minimum height. For example, cursor 2, height 20, kind 0
				// and the default gaps of 2 and 2 give 26.
				cursor = cursor
						+ ((actualRowHeight <= rowKind) ? rowKind : actualRowHeight)
						+ (rowTop + rowBottom);
			}
		}
		final Enumeration fi = footerRows.elements();
		int lastX = insetLeft;
		int rightX = contentWidth - insetRight;
		while (fi.hasMoreElements()) {
			final Hashtable row = (Hashtable)fi.nextElement();
			final int span = ((Integer)row.get(KEY_SPAN)).intValue();
			final FormItem item = (FormItem)row.get(KEY_ITEM);
			if ((span != 6) && (item.getPreferredWidth() != -2)) {
				item.setWidth(item.getPreferredWidth());
			}
			else {
				item.setWidth(contentWidth - insetLeft - insetRight);
			}
			if (span == 4) {
				item.posX = lastX;
				lastX = lastX + item.width + columnSpacing;
			}
			else if (span == 3) {
				item.posX = (contentWidth - item.width) / 2;
			}
			else if (span == 5) {
				item.posX = rightX - item.width;
				rightX = rightX - item.width - columnSpacing;
			}
			else if (span == 6) {
				item.posX = lastX;
			}
			item.setHeight(item.getPreferredHeight());
			// Footer items sit at the panel's bottom but never above the end of the content.
			int y = panel.height - item.height - insetBottom - insetTop;
			if (y < cursor) {
				y = cursor;
			}
			item.posY = y;
		}
	}
}
