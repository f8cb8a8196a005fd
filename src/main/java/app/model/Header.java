package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header with id, modification time, type, status, title and comment. It can be built from
 * strings, from values or from a Parcel.
 */
public class Header implements Parcelable {
    //-----private-----
    private long id, modifiedAt;
    private int type, status;
    private String title, comment;
    //-----getters-----
    public String getComment() {return comment;}
    public int getType() {return type;}
    public String getTitle() {return title;}
    public int getStatus() {return status;}
    public long getId() {return id;}
    public long getModifiedAt() {return modifiedAt;}
    //-----setters-----
    public void setStatus(int status) {this.status = status;}
    //-----public-----
    public Header() {
        this.id = -1;
        this.modifiedAt = -1;
        this.type = -1;
        this.status = 0;
        this.title = "";
        this.comment = "";}
    public Header(String id, String modifiedAt, String type, String status, String title, String comment) {
        this.id = Long.parseLong(id);
        this.modifiedAt = Long.parseLong(modifiedAt);
        // A null type becomes -1. Status has no such guard and throws NumberFormatException on
        // null.
        this.type = type == null ? -1 : Integer.parseInt(type);
        this.status = Integer.parseInt(status);
        this.title = title;
        this.comment = comment;}
    public Header(long id, long modifiedAt, int type, int status, String title, String comment) {
        this.id = id;
        this.modifiedAt = modifiedAt;
        this.type = type;
        this.status = status;
        this.title = title;
        this.comment = comment;}

    //-----parcelable-----
    private Header(Parcel in) {
        this.id = in.readLong();
        this.modifiedAt = in.readLong();
        this.type = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.comment = in.readString();}

    public void setModifiedAt(long modifiedAt) {this.modifiedAt = modifiedAt;}

    @Override
    public int describeContents() {
        return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.modifiedAt);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.comment);}
    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);}
        @Override
        public Header[] newArray(int size) {
            return new Header[size];}};
}
