/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker and hands the subscriber the path of a copy and, when a crop was
 * asked for, of its centre at the chosen aspect ratio (the crop screen is not rebuilt). Only the
 * members the app calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

/** One picked image. */
public class ImageRadioResultEvent {

    private final Result result;

    public ImageRadioResultEvent(String originalPath, String cropPath) {
        this.result = new Result(originalPath, cropPath);
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private final String originalPath;
        private final String cropPath;

        Result(String originalPath, String cropPath) {
            this.originalPath = originalPath;
            this.cropPath = cropPath;
        }

        public String getOriginalPath() {
            return originalPath;
        }

        /** The cropped image; null when no crop was asked for. */
        public String getCropPath() {
            return cropPath;
        }
    }
}
