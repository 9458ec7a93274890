/*
 * A generic holder whose binding, position and recycling hooks do nothing here. A subclass
 * overrides only the hooks it needs, to fill the shared item view from an Item.
 */
package com.mitanor.sdk.style.list;

import android.view.View;

public class EntryViewHolder<Item> extends BaseViewHolder
{
  public EntryViewHolder(View itemView)
  {
    super(itemView);
  }

  public void bindItem(Item item)
  {
  }

  public void bindItemWithStatic(Item item, String baseUrl, String typeUrl)
  {
  }

  public void isSameDataNext(boolean isSame)
  {
  }

  public void onRecycle()
  {
  }

  public void setPosition(int position)
  {
  }
}
