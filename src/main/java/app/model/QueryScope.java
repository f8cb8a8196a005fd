/*
 * Maps each scope to an int code, an icon and a label. fromCode and fromPosition search the
 * constants for a matching code, and the switches pick the resources for each constant.
 */
package app.model;

import android.content.Context;

import com.obsarix.domnibus.R;

/**
 * Scene types, and the filter scopes over them. The code is the stored Scenes.Type value and the
 * position in the type spinners: EVERYTHING and MIXED come before the types, at -2 and -1.
 * EVERYTHING is never stored.
 */
public enum QueryScope {
    EVERYTHING(-2), MIXED(-1), STRAIGHT(0), CURVE(1), WALL(2), FIELD(3);
    //--
    private int code;
    QueryScope(int code) {this.code = code;}
    /**
     * Returns null for an unknown code, so callers must handle null.
     */
    public static QueryScope fromCode(int code) {
        // Example: fromCode(-1) gives MIXED, fromCode(3) gives FIELD, and fromCode(4) or any other
        // unlisted code gives null.
        for (QueryScope x : QueryScope.values()) {
            if (x.getCode() == code) {
                return x;}}
        return null;}
    /**
     * Spinner positions follow the codes.
     */
    public static QueryScope fromPosition(int position) {return fromCode(position);}
    public int getCode() {return code;}
    /**
     * FIELD falls to the default branch, so a constant without its own case also gets the field
     * icon.
     */
    public int getIconId() {
        switch (this) {
            case EVERYTHING: return R.drawable.type_everything;
            case MIXED: return R.drawable.type_mixed;
            case STRAIGHT: return R.drawable.type_straight;
            case CURVE: return R.drawable.type_curve;
            case WALL: return R.drawable.type_wall;
            default: return R.drawable.type_field;}}
    /**
     * Same default as getIconId: FIELD and any constant without a case get the field label.
     */
    public String getLabel(Context ctx) {
        switch (this) {
            case EVERYTHING: return ctx.getString(R.string.type_everything);
            case MIXED: return ctx.getString(R.string.type_mixed);
            case STRAIGHT: return ctx.getString(R.string.type_straight);
            case CURVE: return ctx.getString(R.string.type_curve);
            case WALL: return ctx.getString(R.string.type_wall);
            default: return ctx.getString(R.string.type_field);}}}
