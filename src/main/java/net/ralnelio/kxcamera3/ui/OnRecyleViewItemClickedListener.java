/*
 * Reports a click on a RecyclerView row, giving the row's view and its adapter position.
 */
package net.ralnelio.kxcamera3.ui;

import android.view.View;

public interface OnRecyleViewItemClickedListener {
    void onRecyleViewItemClicked(View v, int position);
}
