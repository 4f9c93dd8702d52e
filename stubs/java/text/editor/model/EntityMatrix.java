// Stand-in for the MotionViews "Layer" model (repackaged as text.editor.model, not served from a
// registry): where an entity sits on the MotionView canvas.
package text.editor.model;

/** Position (top-left of the scaled entity, canvas pixels), scale, rotation (degrees) and flip. */
public class EntityMatrix {
    private float x, y, rotation;
    private float scale = 1f;
    private boolean flipped;

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public float getRotation() { return rotation; }
    public boolean isFlipped() { return flipped; }

    public void postTranslate(float dx, float dy) { x += dx; y += dy; }
    public void postScale(float factor) { scale *= factor; }
    public void postRotate(float degrees) { rotation = (rotation + degrees) % 360f; }
    public void flip() { flipped = !flipped; }
}
