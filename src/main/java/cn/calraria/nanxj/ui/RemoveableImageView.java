/*
 * A photo tile that shows either a picture with a close button or a blank placeholder, and passes
 * taps on the close button to a listener along with the tile's index. Every constructor inflates
 * the same layout into this FrameLayout, binds the two image views and then hooks the close
 * button. Blankness is not stored in a field: it is read from whether the close button is gone, so
 * setBlank and setPhoto are the calls that switch between the two states.
 */
package cn.calraria.nanxj.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

import java.io.File;

public class RemoveableImageView extends FrameLayout
{
  @Bind(R.id.imageViewContent)
  ImageView imageViewContent;

  @Bind(R.id.imageViewClose)
  ImageView imageViewClose;

  /**
   * Index handed back in onDelete; 0 until setPhoto or setIndex sets it.
   */
  int index;
  private OnDeletePhotoListener onDeletePhotoListener;

  public RemoveableImageView(Context context)
  {
    super(context);
    init();
  }

  public RemoveableImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public RemoveableImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RemoveableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init()
  {
    inflate(getContext(), R.layout.view_removeable_image, this);
    ButterKnife.bind(this);

    imageViewClose.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A tap is ignored while no listener is set.
        if (onDeletePhotoListener != null)
          onDeletePhotoListener.onDelete(RemoveableImageView.this, index);
      }
    });
  }


  public boolean isBlank()
  {
    return (imageViewClose.getVisibility() == GONE);
  }

  public void setBlank()
  {
    imageViewContent.setImageResource(R.drawable.icon_delete);
    imageViewClose.setVisibility(GONE);
  }

  public void setPhoto(String file, int index)
  {
    this.index = index;
    // The string is wrapped as a file Uri, so it must be a local file path rather than a content
    // Uri.
    imageViewContent.setImageURI(Uri.fromFile(new File(file)));
    imageViewClose.setVisibility(VISIBLE);
  }

  public int getIndex()
  {
    return index;
  }

  public void setOnDeletePhotoListener(OnDeletePhotoListener onDeletePhotoListener)
  {
    this.onDeletePhotoListener = onDeletePhotoListener;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public interface OnDeletePhotoListener
  {
    void onDelete(RemoveableImageView removeableImageView, int index);
  }
}
