/*
 * Stand-in for uCrop's AspectRatio, which no registry here serves; the gallery stand-in takes it
 * and does not crop. See README.md, "Stand-ins".
 */
package com.yalantis.ucrop.model;

public class AspectRatio {

    public AspectRatio(String title, float x, float y) {
    }
}
