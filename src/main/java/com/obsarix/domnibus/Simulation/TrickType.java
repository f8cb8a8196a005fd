package com.obsarix.domnibus.Simulation;

/**
 * Types of domino tricks, each with an id and a display label.
 */
public enum TrickType {
    /**
     * Ids follow declaration order, so getLabels()[i] is the label of fromId(i).
     */
    FIELD_STARTER(0, "Field Starter"),
    DIRECTION_CHANGER(1, "Direction Changer"),
    BRIDGE(2, "Bridge"),
    SMALL_TO_LARGE(3, "Small-to-Large"),
    DOMINO(4, "Domino");

    private int id;
    private String label;

    TrickType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Pull trick type from associated id, or null if there is none
     */
    public static TrickType fromId(int id) {
        // Linear scan over five values; an unknown id yields null, which callers must check.
        for (TrickType type : TrickType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public static String[] getLabels() {
        TrickType[] types = values();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].getLabel();
        }
        return labels;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
