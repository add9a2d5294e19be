/*
 * Carries the tab count and up to five labels that initTabBar reads; tab_size decides how many
 * labels are copied, and toString supplies the logged text.
 */
package com.selroza.sdk.view.custom;

public class TabPropBean {
    public String tab_text1 ;
    public String tab_text2 ;
    public String tab_text3 ;
    public String tab_text4 ;
    public String tab_text5 ;
    public int tab_size;

    @Override
    public String toString() {
        return "TabPropBean{" +
                "tab_text1='" + tab_text1 + '\'' +
                ", tab_text2='" + tab_text2 + '\'' +
                ", tab_text3='" + tab_text3 + '\'' +
                ", tab_text4='" + tab_text4 + '\'' +
                ", tab_text5='" + tab_text5 + '\'' +
                ", tab_size=" + tab_size +
                '}';
    }
}
