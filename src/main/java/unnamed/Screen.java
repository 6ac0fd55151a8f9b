/*
 * Lays out and draws one full screen: a status bar with title text, icon and busy animation, a
 * scrollable pane of form items, a soft-key command bar and an optional popup drawn over the rest.
 * paint recomputes the shared bar heights and bounds only while the screen is dirty, then draws
 * each layer in stacking order. handleKey hands each key to the first layer that claims it, and
 * tick advances the busy animation. markDirty, setPopup and setPopupMode set the flags that the
 * next paint uses to redo layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An entire screen of items.
 */
public final class Screen {
    public SoftKeyMenu softKeyMenu;
    public ReadyCheck readyCheck;
    public ScrollPanel pane;
    public boolean dirty = true;
    public boolean showCommandBar = true;
    public boolean showStatus = true;
    /**
     * Static, so every Screen shares the heights set by the last dirty paint; layoutPopup reads
     * them, and before any dirty paint they are 0.
     */
    private static int commandBarHeight;
    private static int statusBarHeight;
    private String text = "";
    private ArrayRange textBlock = TextLayout.wrapText(this.text, 0);
    public AppImage icon;
    private AppImage progressImage;
    public Cursor popup;
    public int popupMode;
    public boolean fireRunsFirstCommand;
    private AppImage header;
    private boolean refreshPending;
    private int animationFrame;
    private int animationTick;
    public boolean animating;
    public boolean repaintOnTick;
    public boolean keysBlocked;

    /**
     * If loading the progress image fails, the trace is printed and the image stays null, so
     * paintChrome draws no busy animation.
     */
    public Screen() {
        this.repaintOnTick = false;
        this.keysBlocked = false;
        this.textBlock = TextLayout.wrapText(this.text, 0);
        this.icon = null;
        this.popupMode = -1;
        this.fireRunsFirstCommand = false;
        this.header = null;
        this.animationFrame = 0;
        this.animationTick = 0;
        this.animating = false;
        this.softKeyMenu = new SoftKeyMenu();
        this.softKeyMenu.screenOverride = this;
        this.readyCheck = AppState.getLayoutConfig().getReadyCheck();
        this.showCommandBar = AppState.getLayoutConfig().showsCommandBar();
        this.pane = new ScrollPanel();
        this.pane.scrollable = true;
        this.pane.enabled = true;
        this.pane.focusEnabled = true;
        this.pane.normalEnabled = true;
        this.pane.focusStyle = 10;
        this.pane.normalStyle = 10;
        this.pane.screenOverride = this;
        try {
            this.progressImage = AppState.getApp().loadImage("bgprogress.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addComponent(FormItem item) {
        this.pane.addChild(item);
        // The item is told its owning screen so it can reach this instance.
        item.screenOverride = this;
    }

    /** A layout handed in as a component lays out the pane's items. */
    public final void addComponent(NodeConfigurer layout) {
        setListener(layout);
    }

    /**
     * refreshPending also makes the next paint lay out an open popup again.
     */
    public final void markDirty() {
        this.dirty = true;
        this.refreshPending = true;
    }

    public final void setSoftKeyCommand(Submittable command) {
        this.softKeyMenu.setCommand(command);
    }

    public final void setMenuCommand(Submittable command) {
        Vector options = new Vector();
        options.addElement(command);
        this.softKeyMenu.setItemList(options);
    }

    public final void setMenuCommands(Vector commands) {
        this.softKeyMenu.setItemList(commands);
    }

    public final void setCommands(Vector commands) {
        this.softKeyMenu.rightItems = commands;
    }

    public final void setOptionCommands(Submittable[] commands) {
        this.softKeyMenu.setOptions(commands);
    }

    public final void setCommandArray(Submittable[] commands) {
        this.softKeyMenu.setItems(commands);
    }

    public final void addMenuCommand(Submittable command) {
        this.softKeyMenu.addItem(command);
    }

    public final synchronized void paint(ScreenHolder host, ClipGraphics g) {
        if (this.dirty) {
            // The command bar is always placed at the bottom, even when hidden; only the pane
            // height depends on which bars show.
            commandBarHeight = this.softKeyMenu.getPreferredHeight();
            statusBarHeight = TextLayout.getFontHeight() + 7;
            int contentHeight = host.getHeight();
            this.softKeyMenu.setBounds(0, host.getHeight() - commandBarHeight, host.getWidth(), commandBarHeight);
            if (this.showCommandBar) {
                contentHeight -= commandBarHeight;
            }
            if (this.showStatus) {
                contentHeight -= statusBarHeight;
            }
            int offsetY = 0;
            if (this.showStatus) {
                offsetY = statusBarHeight;
            }
            // Example: host height 320, command bar 30 and font height 13 give a status bar of 20,
            // so the pane sits at y=20 with height 270.
            this.pane.setBounds(0, offsetY, host.getWidth(), contentHeight);
            this.pane.relayout();
            // While animating, the focused child keeps focus; otherwise focus flags are cleared
            // and focus moves to the first focusable item.
            if (this.animating && this.pane.focusedChild != null) {
                this.pane.setFocus(this.pane.focusedChild, true);
            } else {
                this.pane.clearFocusFlags();
                this.pane.focusFirst();
            }
        }
        if (this.showStatus) {
            paintChrome(g);
        }
        // Layers are drawn in stacking order: status chrome, pane, header, command bar, then popup
        // on top, each clipped to its own bounds.
        g.pushClip(this.pane.width, this.pane.height, this.pane.posX, this.pane.posY);
        this.pane.paint(g);
        g.popClip();
        if (this.header != null) {
            g.pushClip(this.pane.width, this.pane.height, this.pane.posX, this.pane.posY);
            g.drawImage(this.header, this.pane.posX, 0, Graphics.TOP | Graphics.LEFT);
            g.popClip();
        }
        if (this.showCommandBar) {
            int commandTop = host.getHeight() - commandBarHeight;
            g.pushClip(this.softKeyMenu.width, this.softKeyMenu.height, 0, commandTop);
            this.softKeyMenu.paint(g, false);
            g.popClip();
        }
        if (this.refreshPending && this.popup != null) {
            layoutPopup();
        }
        if (this.popup != null) {
            g.pushClip(this.pane.width, this.pane.height, this.pane.posX, this.pane.posY);
            // The pane grid is painted under the popup only when the popup asks for it.
            if (this.popup.hasGrid()) {
                this.pane.paintGrid(g);
            }
            g.popClip();
            g.pushClip(this.popup.width, this.popup.height, this.popup.posX, this.popup.posY);
            this.popup.paint(g);
            g.popClip();
        }
        // Both flags are cleared only after a full paint, so layout is redone once per change.
        if (this.dirty || this.refreshPending) {
            this.dirty = false;
            this.refreshPending = false;
        }
    }

    private void paintChrome(ClipGraphics g) {
        int screenWidth = AppState.getScreenWidth();
        int barHeight = statusBarHeight;
        g.pushClip(screenWidth, barHeight, 0, 0);
        // Example: bar height 20 gives innerHeight 17, topSplit 17/5*2 = 6 and bottomSplit 12, so
        // rows 2 to 7 get the solid colour and rows 8 to 19 the gradient; the line at row 19 then
        // draws over the last gradient row.
        int innerHeight = barHeight - 2 - 1;
        int topSplit = innerHeight / 5 * 2;
        int bottomSplit = innerHeight - topSplit + 1;
        g.setColor(AppState.titleBarColor);
        g.fillRect(0, 2, screenWidth, topSplit);
        AppState.fillGradient(g, 0, 2 + topSplit, screenWidth, bottomSplit, AppState.gradientTopColor, AppState.gradientBottomColor);
        // The title text is centred vertically in the bar and moved one pixel down.
        int textOffsetY = ((barHeight - this.textBlock.height) / 2) + 1;
        int textOffsetX = 5;
        TextLayout.drawText(g, this.textBlock, AppState.titleTextColor, textOffsetX, textOffsetY, 1);
        if (this.icon != null) {
            int iconX = AppState.getScreenWidth() - this.icon.getWidth();
            int iconY = ((barHeight - this.icon.getHeight()) / 2) + 1;
            g.drawImage(this.icon, iconX, iconY, 0);
        }
        if (this.progressImage != null && AppState.getCanvas().busy) {
            // the progress image alternates between two transforms
            int transform = this.animationFrame == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_ROT90;
            int frameWidth = this.progressImage.getWidth();
            int frameHeight = this.progressImage.getHeight();
            // The progress frame sits 5 px in from the right edge and moves further left by the
            // icon width plus 5 when an icon is shown.
            int imageX = AppState.getScreenWidth() - frameWidth - 5;
            if (this.icon != null) {
                imageX -= this.icon.getWidth() + 5;
            }
            int imageY = (barHeight - frameHeight) / 2;
            g.drawImageRegion(this.progressImage, 0, 0, frameWidth, frameHeight, transform, imageX, imageY, 0);
        }
        g.setColor(AppState.topLineColor);
        g.drawLine(0, 0, screenWidth, 0);
        g.setColor(AppState.secondLineColor);
        g.drawLine(0, 1, screenWidth, 1);
        g.setColor(AppState.bottomLineColor);
        g.drawLine(0, statusBarHeight - 1, screenWidth, statusBarHeight - 1);
        g.popClip();
    }

    /**
     * keysBlocked blocks every key, and an open popup or pane style gets keys before the command
     * bar or pane.
     */
    public final void handleKey(int keyCode) {
        if (this.keysBlocked) {
            return;
        }
        // Key 14 submits the first command item at once when fireRunsFirstCommand is set and no
        // popup is open.
        if (keyCode == 14 && this.fireRunsFirstCommand && this.popup == null) {
            if (this.softKeyMenu.items != null && !this.softKeyMenu.items.isEmpty()) {
                ((Submittable) this.softKeyMenu.items.elementAt(0)).submit();
            }
        } else if (this.popup != null) {
            // A key the popup does not handle closes it.
            boolean handled = this.popup.dispatchKey(keyCode);
            if (!handled) {
                setPopup(null);
            }
            AppState.repaint();
        } else if (this.pane.focusCursor != null) {
            // A key the pane's focus cursor does not handle clears the pane style.
            boolean handled = this.pane.focusCursor.dispatchKey(keyCode);
            if (!handled) {
                this.pane.setStyle(null);
            }
            AppState.repaint();
        } else if (this.readyCheck == null || !this.readyCheck.isReady()) {
            boolean absorbed = false;
            if (keyCode != 21) {
                absorbed = this.softKeyMenu.handleKey(keyCode);
            }
            if (absorbed) {
                this.pane.clearFocusComponent();
                AppState.repaint();
            } else if (this.pane.dispatchKey(keyCode)) {
                AppState.repaint();
            } else if (keyCode != 21 || !this.softKeyMenu.handleKey(16)) {
                AppState.repaint();
            } else {
                this.pane.clearFocusComponent();
                AppState.repaint();
            }
        } else {
            AppState.repaint();
        }
    }

    public final void setText(String text) {
        this.text = text;
        // The title is re-wrapped at once, so the next paint draws the new text without a
        // relayout.
        this.textBlock = TextLayout.wrapText(text, 0);
    }

    public final void setListener(NodeConfigurer listener) {
        this.pane.layoutListener = listener;
    }

    public final void setPopupMode(int mode) {
        this.popupMode = mode;
        // The current popup, if any, is placed again under the new mode.
        layoutPopup();
    }

    public final void setPopup(Cursor overlay) {
        // Passing null removes the popup; refreshPending makes the next paint lay it out again
        // with the bar heights current at that time.
        this.popup = overlay;
        layoutPopup();
        this.refreshPending = true;
    }

    // Mode 100 places the popup above the command bar, 101 at the top right, 102 at the bottom left.
    private void layoutPopup() {
        if (this.popup == null) {
            return;
        }
        // The popup is measured at its preferred size and its width capped to the screen; with any
        // mode other than 100, 101 or 102 its position stays as it was.
        this.popup.prepare();
        this.popup.setWidth(this.popup.getPreferredWidth());
        this.popup.setHeight(this.popup.preferredHeight);
        this.popup.relayout();
        if (this.popup.width > AppState.getScreenWidth()) {
            this.popup.setWidth(AppState.getScreenWidth());
        }
        if (this.popupMode == 100) {
            // Example for mode 100: screen 320, command bar 30 and status bar 20 cap the height at
            // 270, and a popup 100 high gets posY 320 - 100 - 30 + 1 = 191.
            int maxPopupHeight = (AppState.getScreenHeight() - commandBarHeight) - (this.showStatus ? statusBarHeight : 0);
            if (this.popup.height > maxPopupHeight) {
                this.popup.setHeight(maxPopupHeight);
            }
            if (SoftKeyMenu.isSwapped()) {
                // When the soft keys are swapped, the popup is aligned to the right edge instead
                // of the left.
                this.popup.posX = AppState.getScreenWidth() - this.popup.width;
            } else {
                this.popup.posX = 0;
            }
            int screenHeight = AppState.getScreenHeight();
            this.popup.posY = (screenHeight - this.popup.height) - commandBarHeight + 1;
        } else if (this.popupMode == 101) {
            int popupY = 5;
            int maxPopupHeight = AppState.getScreenHeight() - 10;
            if (this.showStatus) {
                popupY = 5 + statusBarHeight;
                maxPopupHeight -= statusBarHeight;
            }
            if (this.popup.height > maxPopupHeight) {
                this.popup.setHeight(maxPopupHeight);
            }
            this.popup.posX = (AppState.getScreenWidth() - this.popup.width) - 5;
            this.popup.posY = popupY;
        } else if (this.popupMode == 102) {
            int maxPopupHeight = AppState.getScreenHeight() - 10;
            if (this.showStatus) {
                maxPopupHeight -= statusBarHeight;
            }
            if (this.popup.height > maxPopupHeight) {
                this.popup.setHeight(maxPopupHeight);
            }
            this.popup.posX = 5;
            this.popup.posY = (AppState.getScreenHeight() - this.popup.height) - 5;
        }
        // Relayout again so the children fit the clamped size and position.
        this.popup.relayout();
    }

    public final String toString() {
        // Returns the current title text.
        return this.text;
    }

    /**
     * The progress frame flips between 0 and 1 every tenth tick while busy; a repaint is requested
     * only when repaintOnTick is set.
     */
    public final void tick() {
        // The pane and popup are reset on every tick, even when not busy; only the animation
        // counter depends on the busy state.
        this.pane.reset();
        if (this.popup != null) {
            this.popup.reset();
        }
        if (!AppState.getCanvas().busy) {
            return;
        }
        this.animationTick++;
        if (this.animationTick >= 10) {
            this.animationTick = 0;
            this.animationFrame++;
            if (this.animationFrame == 2) {
                this.animationFrame = 0;
            }
            if (this.repaintOnTick) {
                AppState.repaint();
            }
        }
    }
}
