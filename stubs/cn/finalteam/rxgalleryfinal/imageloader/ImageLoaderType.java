/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker and hands the subscriber the path of a copy. Only the members the
 * app calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}
