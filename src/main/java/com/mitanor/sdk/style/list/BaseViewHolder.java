/*
 * Wraps one inflated item view and sets text, images, backgrounds, tags and click listeners on its
 * children by resource id. Each setter looks the child up again through getView, so callers pass
 * ids and never hold child references. The text and image setters skip a child of the wrong type.
 */
package com.mitanor.sdk.style.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class BaseViewHolder
{
  public View _itemView;

  public BaseViewHolder(View itemView)
  {
    this._itemView = itemView;
  }

  public View getView(int id)
  {
    return this._itemView.findViewById(id);
  }

  public void setBackground(int id, int drawable)
  {
    getView(id).setBackgroundDrawable(this._itemView.getContext().getResources().getDrawable(drawable));
  }

  public void setBackground(int id, String url)
  {
    // Unlike setImage, this casts without checking, so a child that is not an ImageView throws
    // ClassCastException. Picasso loads the url asynchronously into that view.
    Picasso.with(getView(id).getContext()).load(url).into((ImageView)getView(id));
  }

  public void setImage(int id, int drawable)
  {
    if ((getView(id) instanceof ImageView))
      ((ImageView)getView(id)).setImageResource(drawable);
  }

  public void setImage(Picasso imageLoader, int id, String url)
  {
    if ((getView(id) instanceof ImageView))
      imageLoader.load(url).into((ImageView)getView(id));
  }

  public void setOnClickListener(int id, View.OnClickListener listener)
  {
    getView(id).setOnClickListener(listener);
  }

  public void setTag(int id, Object tag)
  {
    getView(id).setTag(tag);
  }

  public void setText(int id, String text)
  {
    if ((getView(id) instanceof TextView))
      ((TextView)getView(id)).setText(text);
  }
}
