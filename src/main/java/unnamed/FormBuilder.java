package unnamed;

import java.util.Vector;

/**
 * Builds form screens for requests.
 */
public final class FormBuilder {
    
    /**
     * Build a form with a list of MidletRewards. The form contains a title
     * per reward followed by its attribute names and values.
     */
    private static Screen buildRewardsForm(Request request) {
        Screen screen = ScreenDispatcher.createItem(Messages.get(219), null);
        screen.setSoftKeyCommand(request.handler);
        AlignLayout layout = new AlignLayout(5);
        screen.addComponent(layout);
        screen.icon = request.primaryImage;
        // Vector 0 of the request must hold MidletReward objects.
        Vector rewardList = request.getVector(0);
        for (int r = 0; r < rewardList.size(); r++) {
            MidletReward reward = (MidletReward) rewardList.elementAt(r);
            TextItem title = new TextItem(reward.title);
            // Foreground and background are both set to the accent color.
            title.setTextColor(AppState.accentColor);
            title.setHighlightColor(AppState.accentColor);
            title.paddingTop = 10;
            title.paddingLeft = 10;
            title.hasChildren = true;
            title.setStyle(1);
            screen.addComponent(title);
            screen.addComponent(new SpacerItem(AppState.dividerColor, 1, true));
            // Display attribute set as label, value lines
            Object[] keys = reward.attributes.labels;
            Object[] vals = reward.attributes.values;
            // Names and values are read by the same index, so the values array must be at least as
            // long as the names array.
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i] == null ? null : keys[i].toString();
                String val = vals[i] == null ? null : vals[i].toString();
                // Blank names or values are skipped, but a spacer is still added for each pair.
                if (!ArrayUtils.isNullOrEmpty(key)) {
                    TextItem label = new TextItem(key);
                    label.setStyle(1);
                    screen.addComponent(label);
                }
                if (!ArrayUtils.isNullOrEmpty(val)) {
                    screen.addComponent(new TextItem(val));
                }
                screen.addComponent(new SpacerItem(1));
            }
        }
        ScreenDispatcher.addImage(screen, request.secondaryImage, false);
        screen.setSoftKeyCommand(request.handler);
        return screen;
    }
    
    /**
     * Return a screen for the supplied request, or null when its type is not
     * handled here.
     */
    public final Screen createForm(Request request) {
        Screen screen = null;
        switch (request.type) {
            // Only type 7116 is built here; other types return null.
            case 7116:
                screen = buildRewardsForm(request);
                break;
        }
        return screen;
    }
    
}
