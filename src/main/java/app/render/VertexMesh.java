/*
 * A GLDrawable that also takes vertex and normal arrays through setVertices.
 */
package app.render;

public interface VertexMesh extends GLDrawable {
    void setVertices(float[] vertices, boolean useInches, float[] normals);
}
