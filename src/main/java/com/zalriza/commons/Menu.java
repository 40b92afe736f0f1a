/*
 * Holds one menu entry's name and its menuInage int, both set by the constructor and replaceable
 * through setters without checks.
 */
package com.zalriza.commons;

public class Menu
{

    String MenuName;
    int menuInage;

    public String getMenuName() {
        return MenuName;
    }

    public void setMenuName(String menuName) {
        MenuName = menuName;
    }

    public int getMenuInage() {
        return menuInage;
    }

    public void setMenuInage(int menuInage) {
        this.menuInage = menuInage;
    }

    public Menu(String menu,int img)
    {
        MenuName=menu;
        menuInage=img;
    }
}
