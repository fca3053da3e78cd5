/*
 * A list row with a selection icon and a title, shown in one of two looks. Each constructor
 * inflates the row layout into this LinearLayout and binds its views, so the bound linearLayout is
 * a child inside the item, not the item itself. setChecked and setUnChecked change background,
 * icon and text colour together. No constructor calls either of them, so a new row looks as the
 * layout defines until one of them runs.
 */
package cn.calraria.nanxj.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calraria.nanxj.R;

public class TitleSelectListItem extends LinearLayout
{
  @Bind(R.id.linearLayout)
  LinearLayout linearLayout;
  @Bind(R.id.imageViewSelect)
  ImageView imageViewSelect;

  @Bind(R.id.textViewTitle)
  TextView textViewTitle;

  public TitleSelectListItem(Context context)
  {
    super(context);
    init();
  }

  public TitleSelectListItem(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public TitleSelectListItem(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TitleSelectListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init()
  {
    inflate(getContext(), R.layout.view_division_list_item, this);
    ButterKnife.bind(this);
  }

  public void setTitle(String title)
  {
    // A null title keeps the text already shown.
    if (title != null)
    {
      textViewTitle.setText(title);
    }
  }

  public void setChecked()
  {
    linearLayout.setBackgroundColor(0xffe4e4e4);
    imageViewSelect.setImageResource(R.drawable.icon_item_choose);
    textViewTitle.setTextColor(0xff3f60c5);
  }

  public void setUnChecked()
  {
    linearLayout.setBackgroundColor(0xffffffff);
    imageViewSelect.setImageDrawable(null);
    textViewTitle.setTextColor(0xff727272);
  }
}
