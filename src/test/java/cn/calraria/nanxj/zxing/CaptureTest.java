/*
 * Robolectric test of CaptureActivity.onPreviewFrame with synthetic NV21 frames, using a camera
 * whose preview size is set to the frame's 400×240. A plain white frame leaves the activity
 * running. A frame with a CODE_128 barcode of SF1234567890 drawn in black finishes the activity
 * and returns the text in the "result" extra.
 */
package cn.calraria.nanxj.zxing;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera preview frames are decoded; the first code read goes back as result 10000.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private static final int WIDTH = 400;
    private static final int HEIGHT = 240;

    /** An NV21 frame: white luminance with the matrix in its middle, neutral chroma. */
    private static byte[] frame(BitMatrix code) {
        // NV21 is a full-size Y plane followed by interleaved V and U samples at quarter size.
        // That is 96000 luma bytes plus 48000 chroma bytes, 144000 bytes in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // The value 128 is neutral chroma. The next fill overwrites only the Y plane with white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        if (code != null) {
            // Centres the code: a 300×80 matrix gives left = (400 − 300) / 2 = 50 and top = (240 −
            // 80) / 2 = 80.
            int left = (WIDTH - code.getWidth()) / 2;
            int top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Each set module becomes black luma at its row-major offset in the Y
                        // plane.
                        nv21[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void frameWithBarcodeReturnsItsTextAndBlankFrameKeepsScanning() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Sets the preview to the frame's own size, so the camera's parameters agree with the
        // bytes passed to onPreviewFrame.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);

        // A frame with no code must not end the scan; the activity keeps receiving frames.
        activity.onPreviewFrame(frame(null), camera);
        assertFalse(activity.isFinishing());

        BitMatrix code = new MultiFormatWriter().encode("SF1234567890", BarcodeFormat.CODE_128, 300, 80);
        activity.onPreviewFrame(frame(code), camera);
        assertTrue(activity.isFinishing());
        assertEquals(10000, shadowOf(activity).getResultCode());
        assertEquals("SF1234567890", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
