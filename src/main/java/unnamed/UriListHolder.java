/*
 * Takes a list of Uri values when built; holds no fields.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

public class UriListHolder {

  public UriListHolder(List<Uri> uriList) {
  }
}
