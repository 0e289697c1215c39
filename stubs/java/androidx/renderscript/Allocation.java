// Stand-in for androidx RenderScript's Allocation: ARGB pixels held in a Java array.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != type.x || bitmap.getHeight() != type.y) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        bitmap.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }
}
