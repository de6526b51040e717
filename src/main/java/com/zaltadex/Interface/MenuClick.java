/*
 * Callback reporting which menu position the user clicked.
 */
package com.zaltadex.Interface;

public interface MenuClick {
    void onClick(int position);
}
