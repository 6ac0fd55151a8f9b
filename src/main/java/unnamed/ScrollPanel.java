package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vertical container that paints visible children, scrolls toward targetScroll and moves focus
 * among focusable children.
 */
public class ScrollPanel extends FormItem {
    /**
	 * Vertical scrollbar
	 */
    public boolean scrollbarVisible = false;
    public boolean scrollable = false;    

    /**
     * Total height of content
     */
    public int contentHeight;

    /**
     * Focused element
     */
    public FormItem focusedChild;

    /**
     * Children of the panel
     */
    private Vector items;
    private Vector focusableChildren;

    public int scrollOffset = 0;
    public int targetScroll = 0;
    public int scrollPadding = 0;

    private int scrollStep = 20;

    public NodeConfigurer layoutListener = null;
    

    public ScrollPanel() {
        items   = new Vector();
        focusableChildren = new Vector();
        scrollPadding = 5;
        scrollOffset = 0;

        // Containers
        contentHeight = height;
        setUniformPadding(0);
        hasChildren = true;
        focusEnabled = false;

        // No border
        drawBorder = false;
        normalEnabled = false;
        drawFrame     = false;
    }

    public final void clear() {
        items.removeAllElements();
        focusableChildren.removeAllElements();
        focusedChild = null;

        // Scroll
        scrollOffset = 0;
        targetScroll = 0;
        scrollPadding = 0;

        // Size
        contentHeight = 0;
    }


    public void addChild(FormItem panel) {
        // The parent link lets focus propagation and ancestor searches walk upward.
        panel.parent = this;

        // Add to the body
        items.addElement(panel);

        // Add to focusables
        if (panel.hasChildren()) {
            focusableChildren.addElement(panel);
        }
    }

    public final Enumeration children() {
        return items.elements();
    }

    // Paint
    public final void paint(ClipGraphics g) {
        super.paintState(g);

        int count = items.size();
        // Children are painted in content coordinates; the translate is undone before the
        // scrollbar and border.
        g.translate(0, -scrollOffset);

        // Paint children that lie within the visible area
        for (int i = 0; i < count; i++) {
            FormItem panel = (FormItem)items.elementAt(i);

            // Skips children entirely outside the scrolled view.
            if (panel.posY + panel.height >= scrollOffset
                    && panel.posY <= scrollOffset + height) {
                g.pushClip(panel.width, panel.height, panel.posX, panel.posY);
                panel.paint(g);
                g.popClip();
            }
        }

        g.translate(0, scrollOffset);

        if (scrollbarVisible) {
            AppState.drawScrollbar(g, width - 7, 0, height, contentHeight, scrollOffset);
        }

        super.paintBorder(g);

        if (focusCursor != null) {
            if (focusCursor.hasGrid()) {
                paintGrid(g);
            }

            int maxWidth = innerWidth();
            int rightEdge = innerWidth() - 3;

            if (scrollbarVisible) {
                maxWidth -= 6;
                rightEdge -= 3;
            }

            // A -1 in any of these means setStyle reset the cursor, so the cursor's position is
            // computed once and then reused.
            if (focusCursor.posX == -1 || focusCursor.posY == -1
                || focusCursor.width == -1 || focusCursor.height == -1) {

                // No position yet: start from the cursor's preferred size
                focusCursor.setWidth(focusCursor.getPreferredWidth());
                focusCursor.setHeight(focusCursor.preferredHeight);

                focusCursor.relayout();

                if (scrollbarVisible) {
                    maxWidth -= 7;
                    rightEdge -= 7;
                }

                if (focusCursor.getPreferredWidth() > maxWidth) {
                    // If the cell is wider than the form move it to the edge and limit the width
                    focusCursor.setWidth(maxWidth);
                    focusCursor.posX = 3;
                } else
                if (focusCursor.getPreferredWidth() < focusedChild.width) {
                    // If the cell is smaller than the focused element use the element width
                    focusCursor.posX = focusedChild.posX;

                    if (focusedChild instanceof SelectableList) {
                        // If the cell is a select menu demand full width
                        focusCursor.setWidth(focusedChild.width);
                    }
                    else {
                        focusCursor.setWidth(focusedChild.width - 1);
                    }

                } else
                if (focusedChild.posX + focusCursor.getPreferredWidth() > rightEdge) {
                    // Readjust
                    focusCursor.setWidth(focusCursor.getPreferredWidth());
                    focusCursor.posX = rightEdge - focusCursor.width;
                } else {
                    // Default behaviour
                    focusCursor.posX = focusedChild.posX;
                    focusCursor.setWidth(focusCursor.getPreferredWidth());
                }

                // Vertical alignment
                focusCursor.setHeight(focusCursor.preferredHeight);

                int maxHeight = height - 6;

                if (focusCursor.height > maxHeight) {
                    focusCursor.setHeight(maxHeight);
                    focusCursor.posY = 3 + targetScroll;
                }
                else
                if (focusedChild.posY + focusedChild.height + 1 + focusCursor.height - targetScroll > height) {
                    // When there is no room below, the cursor goes above the focused item, but not
                    // above the visible top plus 3.
                    int placeUp = focusedChild.posY - focusCursor.height - 2;

                    if(placeUp < targetScroll + 3) {
                        placeUp = targetScroll + 3;
                    }

                    focusCursor.posY = placeUp;
                }
                else {
                    // Default behaviour
                    focusCursor.posY = focusedChild.posY + focusedChild.height + 1;
                }

                focusCursor.relayout();

                // Move to screen coordinates
                int[] origin = getAbsolutePosition();

                focusCursor.posX += origin[0];
                focusCursor.posY += origin[1];

                // Fix vertical padding for scrolling
                focusCursor.posY -= scrollOffset;
            }

            g.pushClip(
                focusCursor.width,
                focusCursor.height,
                focusCursor.posX-(g.getTranslateX()),
                focusCursor.posY-(g.getTranslateY())
            );

            focusCursor.paint(g);
            g.popClip();
        }
    }

    public final void setStyle(Cursor style) {
        this.focusCursor = style;

        if(style != null) {
            style.prepare();

            focusCursor.posX = -1;
            focusCursor.posY = -1;
            focusCursor.setWidth(-1);
            focusCursor.setHeight(-1);
        }
    }

    public final void reset() {
        // Reset the focus cursor
        if(focusCursor != null) {
            focusCursor.reset();
        }

        // Lerp scrolling
        boolean requestPaint = false;

        if(scrollOffset != targetScroll) {
            // Moves 3/4 of the remaining distance per call. For a gap of 100 the steps go 75, then
            // 18, then 4; once the quarter-step rounds to 0 it snaps to the target.
            int move = 3*(targetScroll - scrollOffset) / 4;

            if(move == 0) {
                scrollOffset = targetScroll;
            }
            else {
                scrollOffset += move;
            }

            requestPaint = true;
        }

        // Reset children
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            FormItem panel = (FormItem)e.nextElement();
            panel.reset();
        }

        // Panel scrolled. Trigger full repaint
        if(requestPaint) {
            AppState.repaint();
        }
    }

    public final void updateContentHeight() {
        int bottom = 0;

        // Reset offset
        scrollOffset = 0;
        // Clamping with scrollbar state unchanged sets targetScroll to 0 or a clamp of 0.
        clampScroll(0);

        // Find the maximum height
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            FormItem item = (FormItem)e.nextElement();
            int itemBottom = item.posY + item.height;
            if(itemBottom > bottom) {
                bottom = itemBottom;
            }
        }
        // The content height is the lowest child bottom plus the panel's bottom padding.
        this.contentHeight = bottom + paddingBottom;
    }
    
    public final void layoutChildren() {
        for (int i = 0; i < items.size(); i++) {
            FormItem child = (FormItem)items.elementAt(i);

            if(child instanceof ScrollPanel) {
                // Layout the child panel first
                ScrollPanel childPanel = (ScrollPanel)child;
                childPanel.setWidth(innerWidth());
                childPanel.setHeight(height);
                childPanel.layoutChildren();
            }
        }

        if (layoutListener != null) {
            layoutListener.applyTo(this, true);
            updateContentHeight();
        }
    }

    public final void measureScroll() {
        for (int i = 0; i < items.size(); i++) {
            FormItem item = (FormItem)items.elementAt(i);

            if(item instanceof ScrollPanel) {
                // Measure the child panel first
                ScrollPanel childPanel = (ScrollPanel)item;
                childPanel.measureScroll();
            }
        }

        // Reset the scroll position
        scrollOffset = 0;
        clampScroll(0);

        // Update content height
        updateContentHeight();

        // Show the scrollbar only when the content does not fit
        if (contentHeight > height && scrollable) {
            scrollbarVisible = true;
        }
        else {
            scrollbarVisible = false;
        }
    }

    public final void layoutPlain() {
        for (int i = 0; i < items.size(); i++) {
            FormItem child = (FormItem)items.elementAt(i);

            if(child instanceof ScrollPanel) {
                // Layout the child panel first
                ScrollPanel childPanel = (ScrollPanel)child;
                childPanel.setWidth(innerWidth());
                childPanel.layoutPlain();
            }
        }

        if (layoutListener != null) {
            layoutListener.applyTo(this, false);
            updateContentHeight();
        }
    }
    
    /**
     * First laid out with variable widths, then measured to decide on the scrollbar, then laid out
     * again with the narrower width if a scrollbar now shows.
     */
    public final void relayout() {
        layoutChildren();
        measureScroll();
        layoutPlain();
    }


    public final int getPreferredHeight() {
        return contentHeight;
    }
    
    /**
     * The inner width is reduced by 7 when the scrollbar takes space.
     */
    public final int innerWidth() {
        if (scrollbarVisible) {
            return width - 7 - paddingLeft - paddingRight;
        }
        else {
            return width - paddingLeft - paddingRight;
        }
    }
    
    public final void setHeight(int newHeight) {
        super.setHeight(newHeight);
    }

    public final void setBounds(int newX, int newY, int newWidth, int newHeight) {
        super.setBounds(newX, newY, newWidth, newHeight);
    }

    public final void focusFirst() {
        FormItem target = asFocusable();
        if(target != null) {
            setFocus(target, true);
        }
    }

    private FormItem nextSibling(FormItem child) {
        // Any list with fewer than two focusable children has no sibling to move to.
        if(focusableChildren.size() == 0 || focusableChildren.size() == 1) {
            return null;
        }

        // Check that this child is usable
        int childIndex = focusableChildren.indexOf(child);
        if (childIndex < (focusableChildren.size() - 1)) {
            // Get the next child
            return (FormItem)focusableChildren.elementAt(childIndex+1);
        }
        // At end. Nowhere to go
        return null;
    }
    
    private FormItem prevSibling(FormItem child) {
        if(focusableChildren.size() == 0 || focusableChildren.size() == 1) {
            return null;
        }

        // Check that this child is usable
        int childIndex = focusableChildren.indexOf(child);
        if (childIndex > 0) {
            // Get the previous child
            return (FormItem)focusableChildren.elementAt(childIndex-1);
        }
        else {
            // At start. Nowhere to go
            return null;
        }
    }    

    /**
     * Runs a single key through the level and returns true if it was consumed
     */
    public boolean dispatchKey(int key) {
        // Children first
        boolean handled = handleKeyInChild(key);

        if(handled) {
            return true;
        }
        
        handled = handleNavigation(key);
        return handled;
    }
    
    public boolean handleKeyInChild(int key) {
        boolean handled = false;

        if (focusedChild instanceof ScrollPanel) {
            handled = ((ScrollPanel)focusedChild).handleKeyInChild(key);
            if(handled) {
                return true;
            }
        }
        if (focusedChild != null) {
            handled = focusedChild.handleKey(key);
            if (handled) {
                return true;
            }
        }

        return handled;    
    }

    public FormItem asFocusable() {
        for (int i = 0; i < items.size(); i++) {
            FormItem item = (FormItem)items.elementAt(i);
            FormItem focusable = item.asFocusable();
            if (focusable != null) {
                return focusable;
            }
        }
        
        return null;
    }
    
    /**
     * Recursively returns the last editable sub panel
     */
    public FormItem asEditable() {
        // Only if there are children!
        if(items.size() == 0) {
            return null;
        }

        for (int i = items.size()-1; i >= 0; i--) {
            FormItem item = (FormItem)items.elementAt(i);
            FormItem editable = item.asEditable();
            if (editable != null) {
                return editable;
            }
        }

        return null;
    }

    public FormItem asSelectable() {
        // Only if there is a focused element
        if(focusedChild == null) {
            return null;
        }
        return focusedChild.asSelectable();
    }    

    /**
     * Move to the next valid sibling. If there is no sibling search up the
     * tree
     */
    public FormItem findNextFocusable() {
        // Only if there is a focused element
        if(focusedChild == null) {
            return null;
        }

        // Assumes the selectable is non-null.
        ScrollPanel last = asSelectable().parent;
        while(last != null) {
            // If the item has a next panel return it
            FormItem next = last.nextSibling(last.focusedChild);
            if(next != null) {
                FormItem focusable = next.asFocusable();
                if(focusable != null) {
                    return focusable;
                }
            }

            last = last.parent;
        }
        return null;
    }

    public FormItem findPrevFocusable() {
        // Only if there is a focused element
        if(focusedChild == null) {
            return null;
        }

        // Find previous sibling
        ScrollPanel last = asSelectable().parent;
        while(last != null) {
            FormItem prev = last.prevSibling(last.focusedChild);
            if(prev != null) {
                FormItem editable = prev.asEditable();
                if(editable != null) {
                    return editable;
                }
            }

            last = last.parent;
        }
        return null;
    }

    public boolean handleNavigation(int key) {
        switch (key) {
            case 10:
            case 12: {
                return moveFocusUp();
            }

            case 11:
            case 13: {
                return moveFocusDown();
            }
        }

        return false;
    }

    /**
     * Set the scrolling to no go beyond the min or max. The return value is
     * set to true in the max scroll case.
     */
    public final boolean clampScroll(int newOffset) {
        boolean allWayDownFlag = false;
        if(newOffset < 0 || !scrollable || !scrollbarVisible) {
            newOffset = 0;
        } else
        if(newOffset + height + scrollPadding >= contentHeight) {
            newOffset = contentHeight - height;
            allWayDownFlag = true;
        }

        this.targetScroll = newOffset;
        return allWayDownFlag;
    }

    private boolean scrollDown() {
        if(!scrollbarVisible || !scrollable) {
            return false;
        }

        return clampScroll(targetScroll + scrollStep);
    }

    private boolean scrollUp() {
        if(!scrollbarVisible || !scrollable) {
            return false;
        }

        // Checks the animated offset, not the target, so a scroll already heading up still counts
        // as at the top.
        if(scrollOffset == 0) {
            return false;
        }

        return clampScroll(targetScroll - scrollStep);
    }

    private boolean moveFocusDown() {
        // Handle the case where nothing can be focused.
        if(focusedChild == null) {
            ScrollPanel form = findScrollableChild();
            if (form != null) {
                form.clampScroll(form.scrollOffset + form.scrollStep);
            }
            return false;
        }
        
        FormItem current = asSelectable();
        FormItem nextFocusable = findNextFocusable();

        // If the next focusable is the one we are now then we have nowhere else
        // to go. In this case scroll down if at all possible
        if (nextFocusable == focusedChild) {
            return scrollDown();
        }

        if(nextFocusable != null) {
            // Switch focus
            setFocus(current, false);

            ScrollPanel scrollableAncestor = findScrollableAncestor(nextFocusable);
            if (scrollableAncestor != null) {
                // Check if we need to scroll because the object is cutoff.
                int scrollableAncestorHeight = scrollableAncestor.height;
                int scrollableAncestorScrollOffset = scrollableAncestor.scrollOffset;

                int focusableYOffset     = offsetOf(nextFocusable, scrollableAncestor);
                int focusableYOffsetMax  = focusableYOffset + nextFocusable.height;
                int scrollableYOffsetMax = scrollableAncestorScrollOffset + scrollableAncestorHeight;

                // Check if the bottom of the focusable object is cutoff.
                if(focusableYOffsetMax > scrollableYOffsetMax) {
                    scrollableAncestor.clampScroll(
                        focusableYOffsetMax + scrollableAncestor.scrollPadding - scrollableAncestorHeight
                    );
                }
            }

            // Switch focus
            setFocus(nextFocusable, true);
            return true;
        }
        else {
            // We dont have anywhere to go down but we might be able to scroll
            // in the case that we are cutoff
            ScrollPanel parent = findScrollableAncestor(current);
            if (parent != null) {
                parent.scrollDown();
            }
        }

        return false;
    }

    private boolean moveFocusUp() {
        // Handle the case where nothing can be focused.
        if(focusedChild == null) {
            ScrollPanel form = findScrollableChild();
            if (form != null) {
                form.clampScroll(form.scrollOffset - form.scrollStep);
            }
            return false;
        }
        
        FormItem current = asSelectable();
        FormItem prevFocusable = findPrevFocusable();

        // If the previous focusable is the one we are now then we have nowhere
        // else to go. In this case scroll up if at all possible
        if(prevFocusable == focusedChild) {
            return scrollUp();
        }

        if(prevFocusable != null) {
            // Switch focus
            setFocus(current, false);

            // Find any scrollable ancestors that might need scrolling.
            ScrollPanel scrollableAncestor = findScrollableAncestor(prevFocusable);
            if (scrollableAncestor != null) {
                // Check if we need to scroll because the object is cutoff.
                int focusableYOffset        = offsetOf(prevFocusable, scrollableAncestor);
                int scrollableYOffsetMin    = scrollableAncestor.scrollOffset;

                // Check if the top of the focusable object is cutoff.
                if(focusableYOffset < scrollableYOffsetMin) {
                    scrollableAncestor.clampScroll(focusableYOffset-scrollableAncestor.scrollPadding);
                }
            }

            // Switch focus
            setFocus(prevFocusable, true);
            return true;
        }
        else {
            // We dont have anywhere to go up but we might be able to scroll up
            // in the case that we are cutoff
            ScrollPanel parent = findScrollableAncestor(current);
            if(parent != null) {
                parent.scrollUp();
            }
        }

        return false;
    }

    private static ScrollPanel findScrollableAncestor(FormItem child) {
        if (child == null) {
            return null;
        }
        ScrollPanel parent = child.parent;
        while(parent != null) {
            if(parent.scrollable)
                return parent;
            parent = parent.parent;
        }
        return null;
    }

    /**
     * Returns the vertical offset of child relative to parent
     */
    private static int offsetOf(FormItem child, ScrollPanel parent) {
        // Need to handle sub-levels
        int total = child.posY;
        FormItem subChild = child.parent;

        // Adds each parent's posY up to, but not including, the given parent.
        while (subChild != null && subChild != parent) {
            total += subChild.posY;
            subChild = subChild.parent;
        }

        return total;
    }

    private ScrollPanel findScrollableChild() {
        ScrollPanel results;

        if (scrollable) {
            results = this;
        }
        else {
            for (int i = 0; i < items.size(); i++) {
                FormItem item = (FormItem)items.elementAt(i);
                if(item instanceof ScrollPanel) {
                    ScrollPanel form = (ScrollPanel)item;
                    if(form.scrollable) {
                        return form;
                    }
                    else {
                        // Recursive call
                        form = form.findScrollableChild();
                        if (form != null) {
                            return form;
                        }
                    }
                }
            }

            results = null;
        }

        return results;
    }

    public final void setFocus(FormItem component, boolean focused) {
        if (component == null) {
            return;
        }

        // Propagates up the focused values.
        component.setFocused(focused);
        propagateFocus(component, focused);

        if (focused) {
            Screen form = getScreen();
            if (form != null) {
                form.softKeyMenu.setSecondaryItems(component.commands);
            }
        }
    }

    private void propagateFocus(FormItem component, boolean focused) {
        ScrollPanel parent = component.parent;
        if (parent != null) {
            parent.setFocused(focused);
            parent.focusedChild = component;

            // Recursive call
            propagateFocus(parent, focused);
        }
    }

    public final void clearFocusFlags() {
        // Clear the focused value for this object.
        setFocused(false);

        // Recursive clear the focused value for the children.
        for (int i = 0; i < items.size(); i++) {
            FormItem item = (FormItem)items.elementAt(i);
            if (item instanceof ScrollPanel) {
                ((ScrollPanel)item).clearFocusFlags();
            }
            else {
                item.setFocused(false);
            }
        }
    }

    public final void clearFocusComponent() {
        setStyle(null);
    }
}
