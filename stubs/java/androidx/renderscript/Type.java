// Stand-in for androidx RenderScript's Type: an element with a 2D size.
package androidx.renderscript;

public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }
}
