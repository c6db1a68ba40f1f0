/*
 * Supplies one shared content-receive behavior that consumes nothing: each incoming payload is
 * returned as it is, for the view's default handling.
 */
package app.content;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;

public final class ContentReceiver
  implements OnReceiveContentViewBehavior
{
  public static final ContentReceiver INSTANCE = new ContentReceiver();

  /**
   * Private, so INSTANCE is the only object.
   */
  private ContentReceiver()
  {
  }

  @Override
  public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload)
  {
    return payload;
  }
}
