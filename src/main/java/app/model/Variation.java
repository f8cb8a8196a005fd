/*
 * Pairs a scene id and name with its type; the static builders make one entry per scope for the
 * spinners.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene of a trick by id, type and name, as the variation spinners show it.
 */
public class Variation {
    //-----private-----
    private long id;
    private QueryScope type;
    private String name;

    //-----getters-----
    public long getId() {return id;}
    public QueryScope getType() {return type;}
    public String getName() {return name;}

    public Variation(long id, QueryScope type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;}

    /**
     * Every scope, EVERYTHING included, for the type filter. A new list on each call, in spinner
     * order, since the adapters sort it in place.
     */
    public static List<Variation> all() {
        List<Variation> all = new ArrayList<>();
        for (QueryScope x : QueryScope.values()) {
            // Each entry has Item.NO_ID and a null name, so only the type tells the entries apart.
            all.add(new Variation(Item.NO_ID, x, null));}
        return all;}

    /**
     * The types a scene can take: every scope but EVERYTHING.
     */
    public static List<Variation> getAll() {
        List<Variation> all = all();
        // values() lists the constants in declaration order, so index 0 is always EVERYTHING.
        all.remove(0);
        return all;}
}
