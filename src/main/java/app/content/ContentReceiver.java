/*
 * Supplies one shared content-receive behavior that passes each incoming payload to ViewCompat.a
 * and then returns that same payload object.
 */
package app.content;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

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
    ViewCompat.a(payload);
    return payload;
  }
}
