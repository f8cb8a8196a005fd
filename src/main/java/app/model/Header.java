/*
 * Carries a trick's time stamp record as plain data and moves it through Android Parcels. The
 * string constructor parses text columns. The Parcel constructor and writeToParcel use one fixed
 * field order: two longs, two ints, two strings.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time stamp of a trick: id, trick id, step, time, summary and detailed text. It can be built
 * from strings, from values or from a Parcel.
 */
public class Header implements Parcelable {
    //-----private-----
    private long id, trickId;
    private int step, time;
    private String summary, detailed;
    //-----getters-----
    public String getDetailed() {return detailed;}
    public int getStep() {return step;}
    public String getSummary() {return summary;}
    public int getTime() {return time;}
    public long getId() {return id;}
    public long getTrickId() {return trickId;}
    //-----setters-----
    public void setTime(int time) {this.time = time;}
    //-----public-----
    public Header() {
        this.id = -1;
        this.trickId = -1;
        this.step = -1;
        this.time = 0;
        this.summary = "";
        this.detailed = "";}
    public Header(String id, String trickId, String step, String time, String summary, String detailed) {
        this.id = Long.parseLong(id);
        this.trickId = Long.parseLong(trickId);
        // A null step becomes -1. Time has no such guard and throws NumberFormatException on
        // null.
        this.step = step == null ? -1 : Integer.parseInt(step);
        this.time = Integer.parseInt(time);
        this.summary = summary;
        this.detailed = detailed;}
    /**
     * Stores the values as given with no checks, so a null summary or detailed text stays null.
     */
    public Header(long id, long trickId, int step, int time, String summary, String detailed) {
        this.id = id;
        this.trickId = trickId;
        this.step = step;
        this.time = time;
        this.summary = summary;
        this.detailed = detailed;}

    //-----parcelable-----
    private Header(Parcel in) {
        // Must read in the order writeToParcel writes: id, trickId, step, time, summary, detailed.
        // Reordering either side shifts every later field.
        this.id = in.readLong();
        this.trickId = in.readLong();
        this.step = in.readInt();
        this.time = in.readInt();
        this.summary = in.readString();
        this.detailed = in.readString();}

    /**
     * Along with setTime, this is the only way to change a Header after construction; id, step and
     * both texts are fixed once built.
     */
    public void setTrickId(long trickId) {this.trickId = trickId;}

    @Override
    public int describeContents() {
        return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.trickId);
        dest.writeInt(this.step);
        dest.writeInt(this.time);
        dest.writeString(this.summary);
        dest.writeString(this.detailed);}
    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);}
        @Override
        public Header[] newArray(int size) {
            return new Header[size];}};
}
