/*
 * Callback for a list row tap, giving the row position and an action type.
 */
package com.zaltadex.Interface;

public interface RecyclerInterface {

    void itemClick(int pos, String type);

}
