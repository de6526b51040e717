/*
 * Callback for a submenu tap, giving its position and an id string.
 */
package com.zaltadex.Interface;

public interface SubMenuClick {
    void clickSubMenu(int pos,String id);
}
