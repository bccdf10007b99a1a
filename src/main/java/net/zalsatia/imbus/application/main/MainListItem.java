package net.zalsatia.imbus.application.main;

/**
 * Holds one row's text and icon drawable resource id for the category list, both fixed at
 * construction.
 */
public class MainListItem {
    private String text;
    private int drawableResourceId;

    public MainListItem(String text, int drawableResourceId) {
        this.text = text;
        this.drawableResourceId = drawableResourceId;
    }

    public String getText()    	{ return text; }
    public int getDrawableResourceId()  	{ return drawableResourceId; }
}
