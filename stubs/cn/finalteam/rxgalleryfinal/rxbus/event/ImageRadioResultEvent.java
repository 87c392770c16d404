/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker, copies it and hands the subscriber the path of the copy's centre
 * cropped to the chosen aspect ratio (the crop screen is not rebuilt). Only the members the app
 * calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

/** One picked image. */
public class ImageRadioResultEvent {

    private final Result result;

    public ImageRadioResultEvent(String cropPath) {
        this.result = new Result(cropPath);
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private final String cropPath;

        Result(String cropPath) {
            this.cropPath = cropPath;
        }

        /** The cropped image; null when no crop was asked for. */
        public String getCropPath() {
            return cropPath;
        }
    }
}
