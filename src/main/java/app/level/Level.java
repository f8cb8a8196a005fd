/*
 * Holds one scene being edited: its identity fields, bounds, flat domino floats, colours, sprites
 * and frames, plus the selected step's counts. copy builds an independent instance for drawing.
 * getCounts and setCounts pack the five counts and the modified flag into one int array that both
 * copy and the parcel use, so both carry the same fields in the same order. writeToParcel and
 * CREATOR must read and write the fields in one shared order.
 */
package app.level;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import app.domino.AppUtils;
import app.model.Frame;
import app.model.QueryScope;
import app.model.Sprite;

/**
 * The editor's working copy of a Scene: its dominoes as flagged float entries (flag, x, y, z, qx,
 * qy, qz, qw), their colours, sprites and steps, plus the selected step's item counts that the
 * renderer and physics draw and drop from.
 */
public class Level implements Parcelable {
    //-----private-----
    private long id, timestamp;
    private String name;
    /**
     * writeToParcel calls getCode on it, so it must be non-null when the level is parcelled.
     */
    private QueryScope type;
    /**
     * The constructor and setters copy both vectors, but the getters return these instances, so a
     * change made through a getter reaches this level.
     */
    private Vector3f origin, extent;
    /**
     * The constructor and setFloats store the caller's list itself, not a copy; the same holds for
     * the other lists.
     */
    private List<Float> floats;
    private List<Integer> colors;
    private List<Sprite> sprites;
    private List<Frame> frames;
    /**
     * The selected step; the dominoes and sprites before its end, and before its start.
     */
    private int stepIndex, dominoCount, spriteCount, dominoFallStart, spriteFallStart;
    private boolean modified;

    //-----getters-----
    public long getId() {return id;}
    public long getTimestamp() {return timestamp;}
    public String getName() {return name;}
    public QueryScope getType() {return type;}
    public Vector3f getOrigin() {return origin;}
    public Vector3f getExtent() {return extent;}
    public List<Float> getFloats() {return floats;}
    public List<Integer> getColors() {return colors;}
    public List<Sprite> getSprites() {return sprites;}
    public List<Frame> getFrames() {return frames;}
    public int getStepIndex() {return stepIndex;}
    public int getDominoCount() {return dominoCount;}
    public int getSpriteCount() {return spriteCount;}
    public int getDominoFallStart() {return dominoFallStart;}
    public int getSpriteFallStart() {return spriteFallStart;}
    /**
     * Set by every change, so the renderer replays the step's fall once and clears it.
     */
    public boolean isModified() {return modified;}
    /**
     * Reads the frame at stepIndex, so it throws IndexOutOfBoundsException when stepIndex is
     * outside frames.
     */
    public Frame.Direction getDirection() {return frames.get(stepIndex).getDirection();}

    //-----setters-----
    public void setOrigin(Vector3f origin) {this.origin = new Vector3f(origin);}
    public void setExtent(Vector3f extent) {this.extent = new Vector3f(extent);}
    public void setFloats(List<Float> floats) {this.floats = floats;}
    public void setColors(List<Integer> colors) {this.colors = colors;}
    public void setSprites(List<Sprite> sprites) {this.sprites = sprites;}
    public void setFrames(List<Frame> frames) {this.frames = frames;}
    public void setStepIndex(int stepIndex) {this.stepIndex = stepIndex;}
    public void setDominoCount(int dominoCount) {this.dominoCount = dominoCount;}
    public void setSpriteCount(int spriteCount) {this.spriteCount = spriteCount;}
    public void setDominoFallStart(int dominoFallStart) {this.dominoFallStart = dominoFallStart;}
    public void setSpriteFallStart(int spriteFallStart) {this.spriteFallStart = spriteFallStart;}
    public void setModified(boolean modified) {this.modified = modified;}

    /**
     * The counts and the modified flag start at zero and false; they are set afterwards through
     * the setters or setCounts.
     */
    public Level(long id, long timestamp, String name, QueryScope type, Vector3f origin, Vector3f extent, List<Float> floats, List<Integer> colors, List<Sprite> sprites, List<Frame> frames) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
        this.type = type;
        this.origin = new Vector3f(origin);
        this.extent = new Vector3f(extent);
        this.floats = floats;
        this.colors = colors;
        this.sprites = sprites;
        this.frames = frames;}

    /**
     * A deep copy: lists, sprites and frames are new, so the copy can be drawn while this one is
     * edited.
     */
    public Level copy() {
        // The lists are new and each sprite and frame comes from its own copy method.
        List<Sprite> spritesCopy = new ArrayList<>();
        for (Sprite x : sprites) spritesCopy.add(x.copy());
        List<Frame> framesCopy = new ArrayList<>();
        for (Frame x : frames) framesCopy.add(x.copy());
        // floats must be non-null, since new ArrayList(null) throws NullPointerException; colors
        // may be null and stays null in the copy. The constructor copies origin and extent.
        Level copy = new Level(id, timestamp, name, type, origin, extent, new ArrayList<>(floats),
                colors == null ? null : new ArrayList<>(colors), spritesCopy, framesCopy);
        // Carries the counts and the modified flag over, so the copy shows the same step.
        copy.setCounts(getCounts());
        return copy;}

    /**
     * Fixed order: step index, domino count, sprite count, domino fall start, sprite fall start,
     * then modified as 1 or 0. Example: step 2 with 40 dominoes and 3 sprites, falls from 10 and
     * 1, modified, gives {2, 40, 3, 10, 1, 1}.
     */
    private int[] getCounts() {
        return new int[]{stepIndex, dominoCount, spriteCount, dominoFallStart, spriteFallStart, modified ? 1 : 0};}

    /**
     * Needs at least six entries in getCounts order; any nonzero last entry reads as modified.
     */
    private void setCounts(int[] counts) {
        stepIndex = counts[0];
        dominoCount = counts[1];
        spriteCount = counts[2];
        dominoFallStart = counts[3];
        spriteFallStart = counts[4];
        modified = counts[5] != 0;}

    //-----parcelable-----
    @Override
    public int describeContents() {return 0;}

    /**
     * The write order must match the CREATOR. Colours may be null; they go as a list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeString(name);
        // The type goes as its code, and CREATOR turns it back with QueryScope.fromCode.
        dest.writeInt(type.getCode());
        // Origin and extent go as one six-float array, origin first.
        dest.writeFloatArray(new float[]{origin.x, origin.y, origin.z, extent.x, extent.y, extent.z});
        dest.writeList(floats);
        dest.writeList(colors);
        // Sprites go as strings and come back through AppUtils.parseSprites; frames are read back
        // with Frame.CREATOR.
        dest.writeStringArray(AppUtils.toStringArray(sprites));
        dest.writeTypedList(frames);
        // The counts go last, so CREATOR sets them after building the level.
        dest.writeIntArray(getCounts());}

    public static final Creator<Level> CREATOR = new Creator<Level>() {
        @Override
        @SuppressWarnings("unchecked")
        public Level createFromParcel(Parcel in) {
            long id = in.readLong(), timestamp = in.readLong();
            String name = in.readString();
            QueryScope type = QueryScope.fromCode(in.readInt());
            float[] v = in.createFloatArray();
            // The lists are read in the order they were written; the unchecked suppression covers
            // readArrayList's raw return type.
            List<Float> floats = in.readArrayList(Float.class.getClassLoader());
            List<Integer> colors = in.readArrayList(Integer.class.getClassLoader());
            // v[0] to v[2] rebuild the origin and v[3] to v[5] the extent, matching
            // writeToParcel's array.
            Level level = new Level(id, timestamp, name, type, new Vector3f(v[0], v[1], v[2]), new Vector3f(v[3], v[4], v[5]), floats, colors, AppUtils.parseSprites(in.createStringArray()), in.createTypedArrayList(Frame.CREATOR));
            level.setCounts(in.createIntArray());
            return level;}

        @Override
        public Level[] newArray(int size) {return new Level[size];}};
}
