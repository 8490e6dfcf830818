/*
 * Alert menu entries, each pairing a preference key with the menu row position it marks;
 * BONUS_MINE marks row 0.
 */
package com.velberia.airpurifier.activity;

enum MenuItemType {
    BONUS_MINE("check_menu_alert_bonus", 0);
    
    private String key;
    private int id;
    
    MenuItemType(String key, int id) {
        this.key = key;
        this.id = id;
    }
    
    public String getKey() {
        return key;
    }
    
    public int getId() {
        return id;
    }
}
