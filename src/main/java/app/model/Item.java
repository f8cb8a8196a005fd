package app.model;

public class Item {
    /**
     * An id value that marks an item without an id.
     */
    public static long NO_ID = -1;
    //-----private-----
    private String picture, title, description, statistics, otherTricks, demoVideoId, tutorialVideoId;
    private long id;
    private boolean pictureVector;
    private SourceType sourceType;

    //-----getters-----
    public String getDescription() {return description;}
    public String getDemoVideoId() {return demoVideoId;}
    public String getOtherTricks() {return otherTricks;}
    public String getPicture() {return picture;}
    public SourceType getSourceType() {return sourceType;}
    public String getStatistics() {return statistics;}
    public String getTitle() {return title;}
    public long getId() {return id;}
    public String getTutorialVideoId() {return tutorialVideoId;}
    public boolean isPictureVector() {return pictureVector;}

    //-----setters-----
    public void setDescription(String description) {this.description = description;}
    /**
     * An empty id is stored as null. A null argument throws NullPointerException at equals.
     */
    public void setDemoVideoId(String demoVideoId) {
        if (demoVideoId.equals("")) {
            this.demoVideoId = null;
        } else {this.demoVideoId = demoVideoId;}}
    public void setPicture(String picture) {this.picture = picture;}
    public void setPictureVector(boolean pictureVector) {this.pictureVector = pictureVector;}
    public void setStatistics(String statistics) {this.statistics = statistics;}
    public void setTitle(String title) {this.title = title;}
    public void setId(long id) {this.id = id;}
    /**
     * An empty id is stored as null. A null argument throws NullPointerException.
     */
    public void setTutorialVideoId(String tutorialVideoId) {
        if (tutorialVideoId.equals("")) {
            this.tutorialVideoId = null;
        } else {this.tutorialVideoId = tutorialVideoId;}}

    public Item() {}

    /**
     * PictureVector is true only for "1". The video ids are stored as given, without the
     * empty-to-null rule. An unknown sourceType code gives null.
     */
    public Item(String id, String picture, String pictureVector, String title, String description, String statistics, String otherTricks, String demoVideoId, String tutorialVideoId, String sourceType) {
        this.id = Long.parseLong(id);
        this.picture = picture;
        this.pictureVector = Integer.parseInt(pictureVector) == 1;
        this.title = title;
        this.description = description;
        this.statistics = statistics;
        this.otherTricks = otherTricks;
        this.demoVideoId = demoVideoId;
        this.tutorialVideoId = tutorialVideoId;
        this.sourceType = SourceType.fromCode(Integer.parseInt(sourceType));
       }
}
