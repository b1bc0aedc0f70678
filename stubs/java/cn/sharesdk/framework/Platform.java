package cn.sharesdk.framework;

/**
 * Stand-in for a share platform of the social-share vendor SDK (not to be had here); it shares
 * nothing.
 */
public abstract class Platform {

    public abstract String getName();

    /** What is shared to one platform. */
    public static class ShareParams {

        public void setText(String text) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setImagePath(String imagePath) {
        }
    }
}
