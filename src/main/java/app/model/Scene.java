/*
 * Holds a scene: id, timestamp, name, a QueryScope type, origin and extent vectors, float weights,
 * integer layers, and lists of Sprite and Frame objects. It is built from values, from string
 * columns that leave sprites and frames null, or from a Parcel. Parceling turns weights, layers
 * and sprites into strings with AppUtils helpers and sends frames as a typed list, so the read
 * side must decode each piece in the write order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import javax.vecmath.Vector3f;
import app.domino.AppUtils;

import java.util.List;

public class Scene implements Parcelable {
    //-----private-----
    private long id, timestamp;
    /**
     * The list fields, unlike origin and extent, are stored and returned by reference, so a change
     * made through a getter's list changes this scene.
     */
    private Vector3f origin, extent;
    private String name;
    private List<Float> weights;
    private List<Integer> layers;
    private List<Frame> frames;
    private List<Sprite> sprites;
    private QueryScope type;

    //-----getters-----
    public List<Sprite> getSprites() {return sprites;}
    public List<Integer> getLayers() {return layers;}
    public String getName() {return name;}
    /**
     * Origin and extent are handed out as new Vector3f objects. The setters and constructor also
     * build new ones, so the stored vectors cannot be changed from outside.
     */
    public Vector3f getOrigin() {return new Vector3f(origin);}
    public Vector3f getExtent() {return new Vector3f(extent);}
    public long getId() {return id;}
    public List<Float> getWeights() {return weights;}
    public List<Frame> getFrames() {return frames;}
    public long getTimestamp() {return timestamp;}
    public QueryScope getType() {return type;}

    //-----setters-----
    public void setSprites(List<Sprite> sprites) {this.sprites = sprites;}
    public void setName(String name) {this.name = name;}
    public void setOrigin(Vector3f origin) {this.origin = new Vector3f(origin);}
    public void setExtent(Vector3f extent) {this.extent = new Vector3f(extent);}
    /**
     * Unlike the other setters, this one takes weights in text form and parses them with
     * AppUtils.parseFloatList.
     */
    public void setWeights(String weights) {this.weights = AppUtils.parseFloatList(weights);}
    public void setFrames(List<Frame> frames) {this.frames = frames;}
    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}
    public void setType(QueryScope type) {this.type = type;}

    //-----parcelable-----
    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(timestamp);
        dest.writeString(name);
        // The type is sent as its numeric code and read back through QueryScope.fromCode rather
        // than by name.
        dest.writeInt(type.getCode());
        //--
        dest.writeFloat(origin.x);
        dest.writeFloat(origin.y);
        dest.writeFloat(origin.z);
        dest.writeFloat(extent.x);
        dest.writeFloat(extent.y);
        dest.writeFloat(extent.z);
        //--
        dest.writeString(AppUtils.formatFloatsGrid(this.weights));
        dest.writeString(AppUtils.joinIntegers(this.layers));
        // Each sprite becomes one string, and the Parcel constructor reads the array back with
        // createStringArray and AppUtils.parseSprites.
        dest.writeStringArray(AppUtils.toStringArray(sprites));
        dest.writeTypedList(this.frames);}

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {return new Scene(in);}

        @Override
        public Scene[] newArray(int size) {return new Scene[size];}};

    public Scene(long id, long timestamp, String name, QueryScope type, Vector3f origin, Vector3f extent, List<Float> weights, List<Integer> layers, List<Sprite> sprites, List<Frame> frames) {
        this.id = id;
        this.timestamp = timestamp;
        this.name = name;
        this.type = type;
        this.origin = new Vector3f(origin);
        this.extent = new Vector3f(extent);
        this.weights = weights;
        this.layers = layers;
        this.sprites = sprites;
        this.frames = frames;}

    /**
     * Type is a numeric code. px, py and pz give the origin, and dx, dy and dz give the extent.
     * Weights and layers arrive as text for AppUtils to parse. Sprites and frames stay null for
     * the setters to fill.
     */
    public Scene(String id, String timestamp, String name, String type, String px, String py, String pz, String dx, String dy, String dz, String weights, String layers) {
        this.id = Long.parseLong(id);
        this.timestamp = Long.parseLong(timestamp);
        this.name = name;
        this.type = QueryScope.fromCode(Integer.parseInt(type));
        this.origin = new Vector3f(Float.parseFloat(px), Float.parseFloat(py), Float.parseFloat(pz));
        this.extent = new Vector3f(Float.parseFloat(dx), Float.parseFloat(dy), Float.parseFloat(dz));
        this.weights = AppUtils.parseFloatList(weights);
        this.layers = AppUtils.parseIntList(layers);
        this.sprites = null;
        this.frames = null;}

    //-----parcelable-----
    @SuppressWarnings("ConstantConditions") //supresses "sprites could be null"
    private Scene(Parcel in) {
        id = in.readLong();
        timestamp = in.readLong();
        name = in.readString();
        type = QueryScope.fromCode(in.readInt());
        //--
        origin = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
        extent = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
        //--
        weights = AppUtils.parseFloatList(in.readString());
        layers = AppUtils.parseIntList(in.readString());
        String[] spriteStrings = in.createStringArray();
        sprites = AppUtils.parseSprites(spriteStrings);
        // Frames are rebuilt through Frame.CREATOR, which in turn rebuilds their actions through
        // Action.CREATOR.
        frames = in.createTypedArrayList(Frame.CREATOR);}

}
