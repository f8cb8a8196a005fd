/*
 * Maps the two source kinds to integer codes; fromCode scans the constants and returns null for
 * any other code.
 */
package app.model;

public enum SourceType {
    INTERNAL(0), CUSTOM(1);
    //--
    private int code;
    SourceType(int code) {this.code = code;}
    public static SourceType fromCode(int code) {
        for (SourceType x : SourceType.values()) {
            if (x.getCode() == code) {
                return x;}}
        return null;}
    public int getCode() {return code;}}
