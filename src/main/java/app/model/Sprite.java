/*
 * Describes one placed sprite: id, time, a TrickType kind, a position vector, a four-float tint
 * quaternion, color, size and visibility. toString turns it into a thirteen-part "@"-separated
 * string, and fromString reads that string back. copy() gives a duplicate with its own vectors.
 * getWeight derives an integer from the kind.
 */
package app.model;

import com.obsarix.domnibus.Simulation.TrickType;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Sprite {
    //-----private-----
    private long id, time;
    private Vector3f position;
    private Quat4f tint;
    private int color, size;
    private TrickType kind;
    private boolean visible;


    //-----getters & setters-----
    public long getId() {return id;}
    public int getColor() {return color;}
    public int getWeight() {
        // A null kind throws NullPointerException at the switch. FIELD_STARTER and BRIDGE give 1,
        // DIRECTION_CHANGER gives 2, SMALL_TO_LARGE gives 4, and every other kind gives 0.
        switch (kind) {
            case FIELD_STARTER:case BRIDGE: return 1;
            case SMALL_TO_LARGE: return 4;
            case DIRECTION_CHANGER: return 2;
            default: return 0;}}


    public Quat4f getTint() {return tint;}

    public long getTime() {return time;}
    public int getSize() {return size;}
    public Vector3f getPosition() {return position;}

    public TrickType getKind() {return kind;}
    public boolean isVisible() {return visible;}

    public void setColor(int color) {this.color = color;}
    public void setTime(long time) {this.time = time;}

    public void setVisible(boolean visible) {this.visible = visible;}
    public void setSize(int size) {this.size = size;}
    public void setPosition(Vector3f position) {this.position = position;}

    //-----methods-----
    //parses the "@"-separated form written by toString()
    public static Sprite fromString(String s) {
        // Parts map in toString order: id, time, kind id, position x y z, tint x y z w, color,
        // size, visible. Fewer than thirteen parts throws ArrayIndexOutOfBoundsException, and any
        // parts past the thirteenth are ignored.
        String[] parts = s.split("@");
        return new Sprite(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7], parts[8], parts[9], parts[10], parts[11], parts[12]);}

    @Override
    public String toString() {
        // Kind is written as kind.getId(), which the string constructor reads back through
        // TrickType.fromId.
        return id + "@" +
                time + "@" +
                kind.getId() + "@" +
                position.x + "@" +
                position.y + "@" +
                position.z + "@" +
                tint.x + "@" +
                tint.y + "@" +
                tint.z + "@" +
                tint.w + "@" +
                color + "@" +
                size + "@" +
                visible;}

    public Sprite(long id, long time, TrickType kind, Vector3f position, Quat4f tint, int color, int size, boolean visible) {
        this.id = id;
        this.time = time;
        this.kind = kind;
        this.position = position;
        this.tint = tint;
        this.color = color;
        this.size = size;
        this.visible = visible;}

    public Sprite(String id, String time, String kind, String pX, String pY, String pZ, String tX, String tY, String tZ, String tW, String color, String size, String visible) {
        this.id = Long.parseLong(id);
        this.time = Long.parseLong(time);
        this.kind = TrickType.fromId(Integer.parseInt(kind));
        this.position = new Vector3f(Float.parseFloat(pX), Float.parseFloat(pY), Float.parseFloat(pZ));
        this.tint = new Quat4f(Float.parseFloat(tX), Float.parseFloat(tY), Float.parseFloat(tZ), Float.parseFloat(tW));
        this.color = Integer.parseInt(color);
        this.size = Integer.parseInt(size);
        // parseBoolean returns true only for "true" in any letter case, so any other text means
        // not visible.
        this.visible = Boolean.parseBoolean(visible);}

    /**
     * Uses id -1, a zero position, the quaternion (0,0,0,1) as tint, a fixed color constant, and
     * visible set to false.
     */
    public Sprite(long time, TrickType kind, int size) {this(-1, time, kind, new Vector3f(0,0,0), new Quat4f(0,0,0,1), 0xFFCCCCCC, size, false);}

    public Sprite copy() {
        return new Sprite(this);}

    /**
     * Builds new Vector3f and Quat4f objects from the source's, so position and tint
     * references are not shared with the original.
     */
    private Sprite(Sprite sprite) {
        this.id = sprite.getId();
        this.time = sprite.getTime();
        this.kind = sprite.getKind();
        this.position = new Vector3f(sprite.getPosition());
        this.tint = new Quat4f(sprite.getTint());
        this.color = sprite.getColor();
        this.size = sprite.getSize();
        this.visible = sprite.visible;}


}
