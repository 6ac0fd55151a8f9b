package unnamed;

import java.util.Enumeration;

public final class PropagatingContainer extends ScrollPanel {
	public PropagatingContainer() {
		hasChildren = true;
		borderColor = AppState.BORDER_COLOR;
		focusStyle = 12;
		focusArcW = AppState.DEFAULT_FOCUS_ARC;
		focusArcH = AppState.FOCUS_ARC;
		setHighlightColor(AppState.HIGHLIGHT_ALIGNMENT);
		setTextColor(AppState.TEXT_ALIGNMENT);
		focusEnabled = true;
		normalEnabled = true;
	}

	public void addChild(FormItem child) {
		super.addChild(child);
		nextSibling(child);
	}

	// Turns off the child's own focus handling and gives it this container's styles, recursively.
	private void nextSibling(FormItem currChild) {
		currChild.normalEnabled = false;
		currChild.drawFrame = false;
		currChild.focusEnabled = false;
		currChild.drawBorder = false;
		currChild.setFocused(false);
		currChild.hasChildren = false;
		currChild.setTextColor(this.textColor);
		currChild.setHighlightColor(this.highlightColor);
		if(currChild instanceof ScrollPanel) {
			ScrollPanel tempScroll = (ScrollPanel)currChild;
			for(Enumeration e = tempScroll.children(); e.hasMoreElements();) {
				FormItem tempChild = (FormItem)e.nextElement();
				nextSibling(tempChild);
			}
		}
	}

	public void setFocused(boolean focus) {
		super.setFocused(focus);
		setEnabledForAll(this.children(),focus);
	}

	private void setEnabledForAll(Enumeration children,boolean enabled) {
		while(children.hasMoreElements()) {
			FormItem currChild = (FormItem)children.nextElement();
			currChild.setFocused(enabled);
			if(currChild instanceof ScrollPanel)
				setEnabledForAll(((ScrollPanel)currChild).children(),enabled);
		}
	}

	public void setTextColor(int a) {
		super.setTextColor(a);
		setStyleForAll(this.children(),a);
	}

	private void setStyleForAll(Enumeration children,int a) {
		while(children.hasMoreElements()) {
			FormItem currChild = (FormItem)children.nextElement();
			currChild.setTextColor(a);
			if(currChild instanceof ScrollPanel)
				setStyleForAll(((ScrollPanel)currChild).children(),a);
		}
	}

	public void setHighlightColor(int a) {
		super.setHighlightColor(a);
		setAlignmentForAll(this.children(),a);
	}

	private void setAlignmentForAll(Enumeration children,int a) {
		while(children.hasMoreElements()) {
			FormItem currChild = (FormItem)children.nextElement();
			currChild.setHighlightColor(a);
			if(currChild instanceof ScrollPanel)
				setAlignmentForAll(((ScrollPanel)currChild).children(),a);
		}
	}

	public boolean handleKeyInChild(int c) {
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
		return (hasChildren ? this : null);
	}

	public FormItem asEditable() {
		return (hasChildren ? this : null);
	}

	public FormItem asSelectable() {
		return (hasChildren ? this : null);
	}
}
