/*
 * Holds one trick's id, title, body and author as read-only values, with the id parsed once from
 * text.
 */
package app.model;

public class TrickSummary {
    //-----private-----
    private long id;
    private String title, body, author;

    //-----getters-----
    public String getBody() {return body;}
    public String getAuthor() {return author;}
    public String getTitle() {return title;}
    public long getId() {return id;}

    /**
     * The id arrives as text. A non-numeric id throws NumberFormatException.
     */
    public TrickSummary(String id, String title, String body, String author) {
        // parseLong also throws on null and on numbers beyond the long range.
        this.id = Long.parseLong(id);
        this.title = title;
        this.body = body;
        this.author = author;}

}
