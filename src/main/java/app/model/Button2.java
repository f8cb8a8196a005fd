package app.model;

import com.obsarix.domnibus.R;

public class Button2 {
    private boolean hidden, enabled;
    private Integer icon;

    public boolean isEnabled() {return enabled;}
    public Integer getIcon() {return icon;}
    public boolean isHidden() {return hidden;}

    /**
     * Uses the blank icon. Enabled, and not hidden, since hidden defaults to false.
     */
    public Button2() {
        this.icon = R.drawable.blank_button;
        this.enabled = true;}

    public Button2(Integer icon) {
        this.icon = icon;
        this.enabled = true;}

    public Button2(boolean hidden, Integer icon, boolean enabled) {
        this.hidden = hidden;
        this.icon = icon;
        this.enabled = enabled;}
}
