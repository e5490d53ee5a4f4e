package tools.app.autoearpickupcall.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows a picked image and crops its largest centred region at the set aspect ratio.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decoding runs on the calling thread. A failed open leaves the previous bitmap in place.
     * Undecodable data leaves bitmap null, and getCroppedImage then returns null.
     */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /**
     * When the ratio is fixed, both parts must be non-zero, because getCroppedImage divides by
     * them.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** Returns null while no image could be loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The comparison is done in long so that a side times a ratio term cannot overflow int.
        if (fixedAspectRatio) {
            // The side that is too long for the ratio is cut down, the other is kept whole.
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                // At 9:16 on a 1000 by 1000 image, 16000 > 9000, so the height stays 1000 and the
                // width becomes 1000 * 9 / 16 = 562.
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        // The offsets centre the crop. With 562 kept out of 1000, x starts at (1000 - 562) / 2 =
        // 219.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }
}
