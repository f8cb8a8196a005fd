/*
 * Describes one frame: id, timestamp, label, duration, one of six axis directions and an optional
 * list of Action objects. It is built from values, from string columns with no actions, or from a
 * Parcel. copy() also copies each action. The Parcel write and read sides list the fields in the
 * same order, sending the direction by enum name and the actions as a typed list through
 * Action.CREATOR.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Frame implements Parcelable {
    public static enum Direction {
        X(0, "Right"), Y(1, "Up"), Z(2, "Forward"),
        NEG_X(3, "Left"), NEG_Y(4, "Down"), NEG_Z(5, "Back");
        //--
        private String label;
        private int code;
        private Direction(int code, String label) {
            this.code = code;
            this.label = label;}
        /**
         * Scans the constants in a loop to match the numeric code, so any code outside 0 to 5
         * returns null.
         */
        public static Direction fromCode(int code) {
            for (Direction x : Direction.values()) {
                if (x.getCode() == code) {
                    return x;}}
            return null;}
        /**
         * Labels come out in declaration order, and each code equals its position, so index i
         * holds the label of the Direction with code i; for example, index 3 is "Left".
         */
        public static String[] getLabels() {
            Direction[] source = Direction.values();
            int length = source.length;
            String[] output = new String[length];
            for (int i = 0; i < length; i++) {
                output[i] = source[i].getLabel();}
            return output;}
        public String getLabel() {return label;}
        public int getCode() {return code;}}

    //-----private-----
    private long id, timestamp;
    private int duration;
    private String label;
    private Direction direction;
    private List<Action> actions;

    //-----getters-----
    public Direction getDirection() {return direction;}
    public String getLabel() {return label;}
    public List<Action> getActions() {return actions;}
    public int getDuration() {return duration;}
    public long getId() {return id;}

    //-----setters-----
    public void setDirection(Direction direction) {this.direction = direction;}
    public void setActions(List<Action> actions) {this.actions = actions;}
    public void setDuration(int duration) {this.duration = duration;}
    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    //-----methods-----
    public Frame copy() {
        // A null action list stays null in the copy, while an empty list gives a new empty list.
        List<Action> actionsCopy = null;
        if (this.actions != null) {
            actionsCopy = new ArrayList<>();
            for (Action x : this.actions) {
                actionsCopy.add(x.copy());}}
        // Strings are immutable, so the label is shared, and a null label stays null.
        return new Frame(
                this.id,
                this.timestamp,
                this.label,
                this.duration,
                this.direction,
                actionsCopy);}

    //-----parcelable-----
    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.timestamp);
        dest.writeString(this.label);
        dest.writeInt(this.duration);
        // Direction is written by name and read back with valueOf, so parceled frames depend on
        // the enum names, not the codes.
        dest.writeString(this.direction.name());
        dest.writeTypedList(this.actions);}

    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {return new Frame(in);}

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];}};

    /**
     * Defaults set id and timestamp to -1, the label to an empty string, duration to 1, direction
     * to NEG_Y and the action list to null.
     */
    public Frame() {
        this.id = -1;
        this.timestamp = -1;
        this.label = "";
        this.duration = 1;
        this.direction = Direction.NEG_Y;
        this.actions = null;}

    public Frame(long id, long timestamp, String label, int duration, Direction direction, List<Action> actions) {
        this.id = id;
        this.timestamp = timestamp;
        this.label = label;
        this.duration = duration;
        this.direction = direction;
        this.actions = actions;}

    public Frame(String id, String timestamp, String label, String duration, String direction) {
        this.id = Long.parseLong(id);
        this.timestamp = Long.parseLong(timestamp);
        this.label = label;
        this.duration = Integer.parseInt(duration);
        // The direction column holds a numeric code, so "4" becomes NEG_Y; actions are left null
        // for setActions to fill.
        this.direction = Direction.fromCode(Integer.parseInt(direction));
        this.actions = null;}

    //-----parcelable-----
    private Frame(Parcel in) {
        id = in.readLong();
        timestamp = in.readLong();
        label = in.readString();
        duration = in.readInt();
        direction = Direction.valueOf(in.readString());
        // createTypedArrayList rebuilds each Action through Action.CREATOR.
        actions = in.createTypedArrayList(Action.CREATOR);}
}
