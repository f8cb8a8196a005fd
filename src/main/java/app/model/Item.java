package app.model;

public class Item {
    /**
     * An id value that marks an item without an id.
     */
    public static long NO_ID = -1;
    //-----private-----
    private String name, path, title, author, summary, link, code;
    private long id;
    private boolean active;
    private SourceType sourceType;

    //-----getters-----
    public String getTitle() {return title;}
    public String getLink() {return link;}
    public String getSummary() {return summary;}
    public String getName() {return name;}
    public SourceType getSourceType() {return sourceType;}
    public String getAuthor() {return author;}
    public String getPath() {return path;}
    public long getId() {return id;}
    public String getCode() {return code;}
    public boolean isActive() {return active;}

    //-----setters-----
    public void setTitle(String title) {this.title = title;}
    /**
     * An empty link is stored as null. A null argument throws NullPointerException at equals.
     */
    public void setLink(String link) {
        if (link.equals("")) {
            this.link = null;
        } else {this.link = link;}}
    public void setName(String name) {this.name = name;}
    public void setActive(boolean active) {this.active = active;}
    public void setAuthor(String author) {this.author = author;}
    public void setPath(String path) {this.path = path;}
    public void setId(long id) {this.id = id;}
    /**
     * An empty code is stored as null. A null argument throws NullPointerException.
     */
    public void setCode(String code) {
        if (code.equals("")) {
            this.code = null;
        } else {this.code = code;}}

    public Item() {}

    /**
     * Active is true only for "1". Link and code are stored as given, without the empty-to-null
     * rule. An unknown sourceType code gives null.
     */
    public Item(String id, String name, String active, String path, String title, String author, String summary, String link, String code, String sourceType) {
        this.id = Long.parseLong(id);
        this.name = name;
        this.active = Integer.parseInt(active) == 1;
        this.path = path;
        this.title = title;
        this.author = author;
        this.summary = summary;
        this.link = link;
        this.code = code;
        this.sourceType = SourceType.fromCode(Integer.parseInt(sourceType));
       }
}
