// Stand-in for ML Kit's Face: one detected face; the stand-in detector never finds any.
package com.google.mlkit.vision.face;

public class Face {
    private Face() {
    }
}
