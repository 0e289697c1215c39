/*
 * Shared RenderScript context for blurring; blurring is skipped while instance is null.
 */
package com.belvovio.freevideochat.facedetection;

import androidx.renderscript.RenderScript;

public class RendererStatic {
    public static RenderScript renderScript;
    public static RendererStatic instance;
}
