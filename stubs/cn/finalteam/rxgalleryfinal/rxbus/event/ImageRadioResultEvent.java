/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker and hands the subscriber the path of a copy. Only the members the
 * app calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

/** One picked image. */
public class ImageRadioResultEvent {

    private final Result result;

    public ImageRadioResultEvent(String originalPath) {
        this.result = new Result(originalPath);
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private final String originalPath;

        Result(String originalPath) {
            this.originalPath = originalPath;
        }

        public String getOriginalPath() {
            return originalPath;
        }
    }
}
