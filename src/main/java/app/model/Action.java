/*
 * Holds one timed action as plain data: an id, start and end times, a list of integer steps, a
 * MOVE or DELETE mode, a three-float offset and four settings floats. Instances come from the
 * all-values constructor, from a row of strings or from an Android Parcel, and copy() makes an
 * independent duplicate. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order, with steps carried as one joined string and mode as its enum name.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import javax.vecmath.Vector4f;
import javax.vecmath.Vector3f;
import app.domino.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Action implements Parcelable {
    public static enum Mode {
        MOVE(0), DELETE(1);
        //--
        private int code;
        private Mode(int code) {this.code = code;}
        public int getCode() {return code;}
        /**
         * Scans the constants in a loop to match the numeric code, so an unknown code such as 2
         * returns null rather than throwing.
         */
        public static Mode fromCode(int code) {
            for (Mode x : Mode.values()) {
                if (x.getCode() == code) {
                    return x;}}
            return null;}}

    //-----private-----
    private long id, startTime, endTime;
    private Mode mode;
    /**
     * The constructor stores steps by reference, so the caller's list and this action share edits;
     * only copy() builds a separate list.
     */
    private List<Integer> steps;
    private Vector3f offset;
    private Vector4f settings;

    //-----getters-----
    public List<Integer> getSteps() {return steps;}
    public Vector3f getOffset() {return offset;}
    public Vector4f getSettings() {return settings;}
    public long getStartTime() {return startTime;}
    public long getEndTime() {return endTime;}
    public Mode getMode() {return mode;}

    //-----methods-----
    public Action(long id, long startTime, long endTime, List<Integer> steps, Mode mode, Vector3f offset, Vector4f settings) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.steps = steps;
        this.mode = mode;
        this.offset = offset;
        this.settings = settings;}

    /**
     * Uses new list, Vector3f and Vector4f objects so the copy's edits stay apart from this one. A null
     * steps list throws NullPointerException.
     */
    public Action copy() {
        return new Action(
            this.id,
            this.startTime,
            this.endTime,
            new ArrayList(this.steps),
            this.mode,
            new Vector3f(this.offset),
            new Vector4f(this.settings));}

    //-----parcelable-----
    protected Action(Parcel in) {
        // Reads in exactly the order writeToParcel writes: three longs, the steps string, the mode
        // name, then three offset floats and four settings floats. Java evaluates the vector
        // constructor arguments left to right, so x, y, z and w line up with the write order.
        id = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        steps = AppUtils.parseIntList(in.readString());
        // Mode comes back by enum name through valueOf, not by numeric code, so a name that
        // matches no constant throws IllegalArgumentException.
        mode = Mode.valueOf(in.readString());
        offset = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
        settings = new Vector4f(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());}

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(AppUtils.joinIntegers(steps));
        dest.writeString(mode.name());
        dest.writeFloat(offset.x);
        dest.writeFloat(offset.y);
        dest.writeFloat(offset.z);
        dest.writeFloat(settings.x);
        dest.writeFloat(settings.y);
        dest.writeFloat(settings.z);
        dest.writeFloat(settings.w);}

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {return new Action(in);}

        @Override
        public Action[] newArray(int size) {return new Action[size];}};

    public Action(String id, String startTime, String endTime, String steps, String mode, String x, String y, String z, String alpha, String left, String up, String forward) {
        this.id = Long.parseLong(id);
        this.startTime = Long.parseLong(startTime);
        this.endTime = Long.parseLong(endTime);
        this.steps = AppUtils.parseIntList(steps);
        // The mode column is a numeric code read through Mode.fromCode, so "1" gives DELETE and an
        // unknown code leaves mode null.
        this.mode = Mode.fromCode(Integer.parseInt(mode));
        this.offset = new Vector3f(Float.parseFloat(x), Float.parseFloat(y), Float.parseFloat(z));
        // The four floats go to Vector4f in the order alpha, left, up, forward. writeToParcel sends
        // them back as settings x, y, z, w.
        this.settings = new Vector4f(Float.parseFloat(alpha), Float.parseFloat(left), Float.parseFloat(up), Float.parseFloat(forward));}

}
