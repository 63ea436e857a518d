/*
 * Loads one image from a resource path and records its size; if loading throws, the path is
 * logged, image stays null and both sizes stay 0.
 */
import javax.microedition.lcdui.Image;

// 一张图片资源及其尺寸
public final class ImageAsset {
    public Image image = null;
    public int width;
    public int height;

    public ImageAsset(String path) {
        try {
            image = Image.createImage(path);
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception e) {
            GameCanvas.log("missing image " + path);
        }
    }
}
