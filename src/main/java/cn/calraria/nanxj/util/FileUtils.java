/*
 * Creates, resizes, rotates and deletes JPEG files in the app's storage directory. That is the
 * external files directory when external storage is mounted, and the internal files directory
 * otherwise. resizeBitmapFile and createImageFileFromBirnary both cap the longer side at a target
 * size, keep the aspect ratio and write at JPEG quality 100. The first replaces an existing
 * picture file; the second turns camera bytes into a rotated file.
 */
package cn.calraria.nanxj.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils
{
  private static final Logger logger= LoggerFactory.getLogger(FileUtils.class);

  public static File createBlankImageFile(Context context) throws IOException
  {
    // Create an image file name
    File storageDir = getStorageDir(context);
    // The timestamp only has second resolution, but createTempFile inserts its own unique part
    // between prefix and suffix, so two calls in the same second still get different names.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
  }

  public static File resizeBitmapFile(Context context, String file, int targetSize)
  {
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String fileName = "JPEG_R_" + timeStamp + "_" + new Date().getTime() + ".jpg";
    File storageDir = getStorageDir(context);

    Bitmap fullPicture = BitmapFactory.decodeFile(file);

    File image;
    // A path that cannot be decoded gives a null result and leaves the source file in place.
    if (fullPicture == null)
    {
      image = null;
    } else
    {
      Bitmap pictureScaled;

      int origWidth = fullPicture.getWidth();
      int origHeight = fullPicture.getHeight();
      // Example: 3000x2000 with targetSize 1024 becomes 1024 wide and 1024*2000/3000 = 682 high,
      // since integer division rounds down. A picture already within the target is written at its
      // own size.
      if (origWidth > targetSize || origHeight > targetSize)
      {
        if (origWidth > origHeight)
        {
          pictureScaled = Bitmap.createScaledBitmap(fullPicture, targetSize, targetSize * origHeight / origWidth, false);
        } else
        {
          pictureScaled = Bitmap.createScaledBitmap(fullPicture, targetSize * origWidth / origHeight, targetSize, false);
        }
      } else
      {
        pictureScaled = fullPicture;
      }
      image = new File(storageDir, fileName);

      try
      {
        FileOutputStream fOut = new FileOutputStream(image);
        pictureScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();

        fullPicture.recycle();
        pictureScaled.recycle();

      } catch (Exception e)
      {
        logger.error("",e);
        // The picture is kept when its resized copy cannot be written
        return null;
      }

      // Reached only after the copy is written and closed; the method returns the new file, never
      // the source path.
      deletePictures(context, file);
    }

    return image;
  }

  public static String createImageFileFromBirnary(Context context, byte[] data, int rotation)
  {
    FileOutputStream outStream = null;
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String fileName = "JPEG_" + timeStamp + "_";
    File storageDir = getStorageDir(context);
    File image = null;

    Bitmap fullPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
    // ROTATION_0 turns the picture 90 degrees, ROTATION_270 turns it 180 and ROTATION_180 turns it
    // 270; ROTATION_90 and other values leave it as decoded. Each rotated copy replaces the
    // original, which is recycled at once to free its memory.
    if (rotation == Surface.ROTATION_0)
    {
      Bitmap pictureRotated = rotateBitmap(fullPicture, 90);
      fullPicture.recycle();
      fullPicture = pictureRotated;

    } else if (rotation == Surface.ROTATION_270)
    {
      Bitmap pictureRotated = rotateBitmap(fullPicture, 180);
      fullPicture.recycle();
      fullPicture = pictureRotated;
    } else if (rotation == Surface.ROTATION_180)
    {
      Bitmap pictureRotated = rotateBitmap(fullPicture, 270);
      fullPicture.recycle();
      fullPicture = pictureRotated;
    }
    int origWidth = fullPicture.getWidth();
    int origHeight = fullPicture.getHeight();

    logger.debug("width: {}, height: {}", origWidth, origHeight);
    // The cap is fixed at 1024 pixels here; a 1080x1920 frame, for example, scales to
    // 1024*1080/1920 = 576 by 1024.
    final int targetSize = 1024;
    Bitmap pictureScaled;
    if (origWidth > targetSize || origHeight > targetSize)
    {
      if (origWidth > origHeight)
      {
        pictureScaled = Bitmap.createScaledBitmap(fullPicture, targetSize, targetSize * origHeight / origWidth, false);
      } else
      {
        pictureScaled = Bitmap.createScaledBitmap(fullPicture, targetSize * origWidth / origHeight, targetSize, false);
      }
    } else
    {
      pictureScaled = fullPicture;
    }
    try
    {
      // A failure while creating or writing the file is logged and gives a null path.
      image = File.createTempFile(fileName, ".jpg", storageDir);
      outStream = new FileOutputStream(image);
      pictureScaled.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
      outStream.flush();
      outStream.close();

      fullPicture.recycle();
      pictureScaled.recycle();
    } catch (Exception ex)
    {
      logger.error("保存图片遇到错误",ex);
      image = null;
    } finally
    {
      if (outStream != null)
      {
        try
        {
          outStream.close();
        } catch (IOException e)
        {
          logger.error("关闭文件流错误",e);
        }
      }
    }

    return image != null ? image.getAbsolutePath() : null;
  }


  public static boolean hasSDCardMounted()
  {
    String state = Environment.getExternalStorageState();
    // Only the mounted read-write state counts, so read-only media falls back to internal storage.
    if (state != null && state.equals(Environment.MEDIA_MOUNTED))
    {
      return true;
    }
    return false;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngle)
  {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotationAngle);
    // Filtering smooths the rotated pixels; a 90 or 270 degree turn swaps width and height.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

  }

  public static File getStorageDir(Context context)
  {
    return hasSDCardMounted() ? context.getExternalFilesDir(null) : context.getFilesDir();
  }


  /**
   * Deletes the file and asks the media scanner to rescan its path.
   */
  public static void deletePictures(final Context context, final String filePath)
  {
    File file = new File(filePath);
    if (file.exists())
    {
      file.delete();

      // Sent after the file is gone, so the media scanner can drop its entry for that path; the
      // intent names the media provider's scanner receiver directly.
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(Uri.fromFile(new File(filePath)));
      intent.setClassName("com.android.providers.media",
          "com.android.providers.media.MediaScannerReceiver");
      context.sendBroadcast(intent);
    }
  }

}
