/*
 * Lists five stat kinds and maps each one to a drawable resource for its icon and a string
 * resource for its label.
 */
package app.model;

import android.content.Context;

import com.obsarix.domnibus.R;

public enum StatType {
    TRICK_ID(0), RELIABILITY(1), PRECISENESS(2), SENSITIVITY(3), DENSITY(4);

    StatType(int i) {}

    public int getIconRes() {
        switch (this) {
            case TRICK_ID: return R.drawable.trick_id;
            case RELIABILITY: return R.drawable.stat_reliability;
            case PRECISENESS: return R.drawable.stat_preciseness;
            case SENSITIVITY: return R.drawable.stat_sensitivity;
            case DENSITY: return R.drawable.stat_density;
            default: return R.drawable.blank_button;}}

    /**
     * Resolves the label through the given Context, so the text comes from that Context's current
     * resources; the default branch returns the error string.
     */
    public String getLabel(Context ctx) {
        switch (this) {
            case TRICK_ID: return ctx.getString(R.string.trick_id);
            case RELIABILITY: return ctx.getString(R.string.reliability);
            case PRECISENESS: return ctx.getString(R.string.preciseness);
            case SENSITIVITY: return ctx.getString(R.string.sensitivity);
            case DENSITY: return ctx.getString(R.string.density);
            default: return ctx.getString(R.string.error);}}}
