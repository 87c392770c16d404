/*
 * Stand-in for uCrop's AspectRatio, which no registry here serves; the gallery stand-in crops to
 * it. See README.md, "Stand-ins".
 */
package com.yalantis.ucrop.model;

public class AspectRatio {

    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getAspectRatioX() {
        return x;
    }

    public float getAspectRatioY() {
        return y;
    }
}
