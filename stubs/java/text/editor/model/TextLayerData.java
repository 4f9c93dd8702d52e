// Stand-in for the MotionViews "TextLayer" model (repackaged as text.editor.model, not served from
// a registry): a layer carrying text, its style and the app's key (which overlay it is).
package text.editor.model;

public class TextLayerData extends EntityMatrix {
    private String text = "";
    private TextStyle style = new TextStyle();
    private String key = "";

    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; }
    public TextStyle getStyle() { return style; }
    public void setStyle(TextStyle style) { this.style = style == null ? new TextStyle() : style; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key == null ? "" : key; }
}
