/*
 * Holds mutable public values for navigation, retry and selection state, plus two private helpers.
 * The platform code is read from the microedition.platform system property on first use and
 * cached. A stack of Hashtable contexts is kept: pushContext adds an empty one, currentContext
 * returns the top, popContext removes it, and clearContexts empties the stack.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Encapsulates application navigation state.
 */
public final class NavigationState {
    
    public int retryRequestType;
    public Hashtable retryParams;
    public boolean busy = false;
    public boolean active = false;
    public String label;
    public Boolean flag = null;
    
    public boolean locked = false;

    /**
     * Cached platform code. Do not use directly. 
     */
	private Integer platformCode = null;
	
    public boolean dirty=false;
	
    public int errorCode = -1000;
    
    public boolean visible=false;
    public boolean enabled=false;
    public boolean focused=false;
    public boolean closing = false;
    public boolean ready = false;
    
    /**
     * List of accounts.
     */
    public MidletAccount[] items;

    /**
     * The selected account.
     */
    public MidletAccount selected=null;
    
    public boolean editable=false;
    
    public boolean scrollable=false;

    public boolean wrapped=false;

    public int selectedIndex = -1;

    public int resumeEvent;

    public boolean retryPending = false;
    
    public Long resumeInstitutionId;

	/**
	 * Gets the platform code.
	 * @return platform code
	 */
	private Integer getPlatformCode() {
		// Computed only once; 0 is used when the property is absent or unrecognised. "RIM" is
		// checked before "Nokia", so a name containing both gives 1.
		if (this.platformCode == null) {
			final String pn = System.getProperty("microedition.platform");
			if (pn == null) {
				this.platformCode = new Integer(0);
			} else if (pn.indexOf("RIM") != -1) {
				this.platformCode = new Integer(1);
			} else if (pn.indexOf("Nokia") != -1) {
				this.platformCode = new Integer(2);
			} else {
				this.platformCode = new Integer(0);
			}
		}
		return this.platformCode;
	}

	/**
	 * Checks whether running on RIM
	 * @return true if on RIM, false if not
	 */
	public final boolean isRim() {
		return this.getPlatformCode().intValue() == 1;
	}
	
	public final void pushContext(){
		contextStack.push(new Hashtable());
	}
	
	public final void popContext(){
		// Guarding on empty makes popping an empty stack a no-op instead of an
		// EmptyStackException.
		if(! contextStack.empty()){
			contextStack.pop();
		}
	}
	
	public final Hashtable currentContext(){
		// Returns null rather than throwing when no context has been pushed.
		if(contextStack.empty())return null;		
		return (Hashtable)contextStack.peek();
	}
	
	public final void clearContexts(){
		contextStack.removeAllElements();
	}
	
	/**
	 * Initialised at declaration, so the context methods above can use it from construction on.
	 */
	private Stack contextStack = new Stack();
}
