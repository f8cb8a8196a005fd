/*
 * Holds a profile record: id and parentId, width, height and depth, rank, limit, flags, level, and
 * four text fields. Every field has a getter, and every field except id has a setter; only the
 * constructors set id. The default constructor fills starting values for a new profile.
 */
package app.model;

public class Profile {
    //-----private-----
    private long id, parentId;
    private int width, height, depth, rank, limit, flags, level;
    private String name, description, owner, source;

    //-----setters-----
    public void setRank(int rank) {this.rank = rank;}
    public void setName(String name) {this.name = name;}
    public void setLevel(int level) {this.level = level;}
    public void setDescription(String description) {this.description = description;}
    public void setFlags(int flags) {this.flags = flags;}
    public void setLimit(int limit) {this.limit = limit;}
    public void setOwner(String owner) {this.owner = owner;}
    public void setSource(String source) {this.source = source;}
    public void setHeight(int height) {this.height = height;}
    public void setWidth(int width) {this.width = width;}
    public void setDepth(int depth) {this.depth = depth;}
    public void setParentId(long parentId) {this.parentId = parentId;}

    //-----getters-----
    public int getRank() {return rank;}
    public String getName() {return name;}
    public int getLevel() {return level;}
    public String getDescription() {return description;}
    public int getFlags() {return flags;}
    public int getLimit() {return limit;}
    public String getOwner() {return owner;}
    public String getSource() {return source;}
    public int getHeight() {return height;}
    public int getWidth() {return width;}
    public int getDepth() {return depth;}
    public long getId() {return id;}
    public long getParentId() {return parentId;}

    /**
     * The parameter order differs from the field order: name and description come before level, so
     * callers must follow this signature. Each numeric column goes through parseLong or parseInt,
     * so null or non-numeric text throws NumberFormatException, while the four text fields are
     * stored as given.
     */
    public Profile(String id, String parentId, String width, String height, String depth, String rank, String limit, String flags, String name, String description, String level, String owner, String source) {
        this.id = Long.parseLong(id);
        this.parentId = Long.parseLong(parentId);
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
        this.depth = Integer.parseInt(depth);
        this.rank = Integer.parseInt(rank);
        this.limit = Integer.parseInt(limit);
        this.flags = Integer.parseInt(flags);
        this.name = name;
        this.description = description;
        this.level = Integer.parseInt(level);
        this.owner = owner;
        this.source = source;}

    /**
     * Starts with id and parentId at -1; width, height, depth, rank, flags and level at 0; limit
     * at 6; and all four text fields null.
     */
    public Profile() {
        this.id = -1;
        this.parentId = -1;
        this.width = 0;
        this.height = 0;
        this.depth = 0;
        this.rank = 0;
        this.limit = 6;
        this.flags = 0;
        this.level = 0;
        this.name = null;
        this.description = null;
        this.owner = null;
        this.source = null;}

}
