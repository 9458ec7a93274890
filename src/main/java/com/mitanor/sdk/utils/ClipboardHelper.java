/*
 * Reads and writes the system clipboard as plain text. Reading returns only the first item's text,
 * and null when there is no clip, the clip is empty or the item holds no text.
 */
package com.mitanor.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper
{
  public static String getClipeBoardContent(Context context)
  {
    String content = null;
    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

    ClipData cd = clipboard.getPrimaryClip();
    if ((cd != null) && (cd.getItemCount() > 0))
    {
      ClipData.Item item = cd.getItemAt(0);
      if (item != null)
      {
        CharSequence sb = item.getText();
        // Non-text clips (e.g. a URI or intent) carry no text
        if (sb != null)
          content = sb.toString();
      }
    }

    return content;
  }

  public static void setClipeBoardContent(Context context, String content)
  {
    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

    // The label only describes the clip; the content goes in as a single plain-text item that
    // replaces the current primary clip.
    ClipData cd = ClipData.newPlainText("Label", content);

    clipboard.setPrimaryClip(cd);
  }
}
