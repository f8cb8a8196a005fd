/*
 * Keeps TexturedMesh objects in insertion order and runs load, setColor and draw on each in turn,
 * so meshes added later are drawn later. add must be called before load for a mesh to get its
 * texture.
 */
package app.render;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MeshGroup implements GLDrawable {
    private List<TexturedMesh> meshes = new LinkedList<TexturedMesh>();


    @Override
    public void load(GL10 gl, Context context) {

        for (TexturedMesh mesh: meshes) {
            mesh.load(gl, context);
        }

    }

    @Override
    public void setColor(int color) {
        for (TexturedMesh mesh: meshes) {
            // One int fills all three components; TexturedMesh keeps only the first.
            mesh.setColorRgb(color, color, color);
        }
    }

    @Override
    public void draw(GL10 gl) {
        for (TexturedMesh mesh: meshes) {
            mesh.draw(gl);
        }

    }

    @Override
    public void drawTransformed(GL10 gl, List<float[]> transformStack) {

    }

    public void add(TexturedMesh mesh) {
        meshes.add(mesh);
    }
}
