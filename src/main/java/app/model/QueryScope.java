package app.model;

import android.content.Context;

import com.obsarix.domnibus.R;

/**
 * Scene types, and the filter scopes over them. The code is the stored Scenes.Type value. The index
 * is the position in the type spinners: EVERYTHING and MIXED come before the types, at -2 and -1.
 */
public enum QueryScope {
    EVERYTHING(-1, -2), MIXED(0, -1), STRAIGHT(1, 0), CURVE(2, 1), WALL(3, 2), FIELD(4, 3), TOWER(5, 4);
    //--
    private int code, index;
    QueryScope(int code, int index) {
        this.code = code;
        this.index = index;}
    /**
     * Returns null for an unknown code, so callers must handle null.
     */
    public static QueryScope fromCode(int code) {
        for (QueryScope x : QueryScope.values()) {
            if (x.getCode() == code) {
                return x;}}
        return null;}
    /**
     * Returns null for an index outside -2 to 4.
     */
    public static QueryScope fromPosition(int index) {
        for (QueryScope x : QueryScope.values()) {
            if (x.getIndex() == index) {
                return x;}}
        return null;}
    public int getCode() {return code;}
    public int getIndex() {return index;}
    public int getIconId() {
        switch (this) {
            case EVERYTHING: return R.drawable.type_everything;
            case MIXED: return R.drawable.type_mixed;
            case STRAIGHT: return R.drawable.type_straight;
            case CURVE: return R.drawable.type_curve;
            case WALL: return R.drawable.type_wall;
            case FIELD: return R.drawable.type_field;
            default: return R.drawable.type_tower;}}
    public String getLabel(Context ctx) {
        switch (this) {
            case EVERYTHING: return ctx.getString(R.string.type_everything);
            case MIXED: return ctx.getString(R.string.type_mixed);
            case STRAIGHT: return ctx.getString(R.string.type_straight);
            case CURVE: return ctx.getString(R.string.type_curve);
            case WALL: return ctx.getString(R.string.type_wall);
            case FIELD: return ctx.getString(R.string.type_field);
            default: return ctx.getString(R.string.type_tower);}}}
