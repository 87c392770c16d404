/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker, copies it and hands the subscriber the path of the copy's centre
 * cropped to the chosen aspect ratio (the crop screen is not rebuilt). Only the members the app
 * calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}
