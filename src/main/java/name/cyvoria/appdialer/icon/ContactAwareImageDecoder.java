package name.cyvoria.appdialer.icon;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Decodes the streams of ContactAwareDownloader (contact photos and generated PNG icons), which
 * it reads through the downloader with the request's ContactExtra.
 */
public class ContactAwareImageDecoder extends BaseImageDecoder {
    public ContactAwareImageDecoder() {
        super(false);
    }
}
