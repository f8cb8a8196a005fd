/*
 * Holds a float list, kept by reference, with an Integer key that stays null until setKey is
 * called.
 */
package app.model;

import java.util.List;

public class FloatTrack {
    private Integer key;
    private List<Float> values;

    public Integer getKey() {return key;}
    public List<Float> getValues() {return values;}
    public void setKey(Integer key) {this.key = key;}

    public FloatTrack(List<Float> values) {this.values = values;}
}
