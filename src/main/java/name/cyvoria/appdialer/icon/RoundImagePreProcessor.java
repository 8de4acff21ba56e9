package name.cyvoria.appdialer.icon;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import name.cyvoria.appdialer.util.BitmapUtils;

/**
 * Cuts each decoded contact image to a circle before the image loader caches it in memory.
 */
public class RoundImagePreProcessor implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap bitmap) {
        return BitmapUtils.cropToCircle(bitmap);
    }
}
