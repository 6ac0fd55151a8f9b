/*
 * Groups form items into one focusable unit that takes focus and colours itself and hands them
 * down to every nested item. addChild strips each new child, and recursively every item inside a
 * child ScrollPanel, of its own focus, frame and border, and gives it the container's current text
 * and highlight colours. After that, setFocused, setTextColor and setHighlightColor each apply to
 * the container and walk the whole child tree. Navigation into children is turned off, so key
 * handling stops at the container.
 */
package unnamed;

import java.util.Enumeration;

public final class PropagatingContainer extends ScrollPanel {
	public PropagatingContainer() {
		hasChildren = true;
		backgroundColor = AppState.BORDER_COLOR;
		focusStyle = 12;
		focusArcW = AppState.DEFAULT_FOCUS_ARC;
		focusArcH = AppState.FOCUS_ARC;
		// Runs before any child exists, so at this point only the container's own colour is set;
		// children added later get it from adoptChild.
		setHighlightColor(AppState.HIGHLIGHT_COLOR);
		setTextColor(AppState.TEXT_COLOR);
		focusEnabled = true;
		normalEnabled = true;
	}

	public void addChild(FormItem child) {
		super.addChild(child);
		// Adopts after the superclass add, so the child is styled with the colours the container
		// holds at the moment it is added.
		adoptChild(child);
	}

	// Turns off the child's own focus handling and gives it this container's styles, recursively.
	private void adoptChild(FormItem child) {
		child.normalEnabled = false;
		child.drawFrame = false;
		child.focusEnabled = false;
		child.drawBorder = false;
		child.setFocused(false);
		// Marking the child childless while the recursion below still visits a panel's existing
		// children means those nested items are styled too.
		child.hasChildren = false;
		child.setTextColor(this.textColor);
		child.setHighlightColor(this.highlightColor);
		if(child instanceof ScrollPanel) {
			ScrollPanel panel = (ScrollPanel)child;
			for(Enumeration e = panel.children(); e.hasMoreElements();) {
				FormItem grandChild = (FormItem)e.nextElement();
				adoptChild(grandChild);
			}
		}
	}

	public void setFocused(boolean focus) {
		super.setFocused(focus);
		// The container's own focus is set first, then the same value is pushed down to every
		// descendant, so the group highlights as one.
		setFocusedForAll(this.children(),focus);
	}

	private void setFocusedForAll(Enumeration children,boolean focus) {
		while(children.hasMoreElements()) {
			FormItem child = (FormItem)children.nextElement();
			child.setFocused(focus);
			// Recurses only into ScrollPanel children; other items receive the value but are not
			// searched further.
			if(child instanceof ScrollPanel)
				setFocusedForAll(((ScrollPanel)child).children(),focus);
		}
	}

	public void setTextColor(int color) {
		super.setTextColor(color);
		setTextColorForAll(this.children(),color);
	}

	private void setTextColorForAll(Enumeration children,int color) {
		while(children.hasMoreElements()) {
			FormItem child = (FormItem)children.nextElement();
			child.setTextColor(color);
			if(child instanceof ScrollPanel)
				setTextColorForAll(((ScrollPanel)child).children(),color);
		}
	}

	public void setHighlightColor(int color) {
		super.setHighlightColor(color);
		setHighlightColorForAll(this.children(),color);
	}

	private void setHighlightColorForAll(Enumeration children,int color) {
		while(children.hasMoreElements()) {
			FormItem child = (FormItem)children.nextElement();
			child.setHighlightColor(color);
			if(child instanceof ScrollPanel)
				setHighlightColorForAll(((ScrollPanel)child).children(),color);
		}
	}

	public boolean handleKeyInChild(int key) {
		// Returning false for keys and navigation, and null for the next and previous focusable
		// item, keeps focus on the container instead of moving it into its children.
		return false;
	}

	public boolean handleNavigation(int key) {
		return false;
	}

	public FormItem findNextFocusable() {
		return null;
	}

	public FormItem findPrevFocusable() {
		return null;
	}

	public FormItem asFocusable() {
		// The container is offered as focusable, editable and selectable only while hasChildren is
		// true, which the constructor sets.
		return (hasChildren ? this : null);
	}

	public FormItem asEditable() {
		return (hasChildren ? this : null);
	}

	public FormItem asSelectable() {
		return (hasChildren ? this : null);
	}
}
