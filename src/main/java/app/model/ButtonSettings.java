/*
 * Holds a button's icon, hidden flag and enabled flag; there are no setters, so a change means
 * building a new instance.
 */
package app.model;

import com.obsarix.domnibus.R;

public class ButtonSettings {
    private boolean hidden, enabled;
    private Integer icon;

    public boolean isEnabled() {return enabled;}
    public Integer getIcon() {return icon;}
    public boolean isHidden() {return hidden;}

    /**
     * Uses the blank icon. Enabled, and not hidden, since hidden defaults to false.
     */
    public ButtonSettings() {
        this.icon = R.drawable.blank_button;
        this.enabled = true;}

    /**
     * Shown and enabled; the icon is stored as given, null included.
     */
    public ButtonSettings(Integer icon) {
        this.icon = icon;
        this.enabled = true;}

    public ButtonSettings(boolean hidden, Integer icon, boolean enabled) {
        this.hidden = hidden;
        this.icon = icon;
        this.enabled = enabled;}
}
