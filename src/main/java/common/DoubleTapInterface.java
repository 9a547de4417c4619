/*
 * Callback that takes a list position and two heart image views.
 */
package common;

import android.widget.ImageView;

public interface DoubleTapInterface {

    public void doubleTap(int position, ImageView imgHeart,
                          ImageView imgHeartOutline);

}
