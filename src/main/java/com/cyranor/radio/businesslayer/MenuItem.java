/*
 * Holds one menu entry: an ID, a DrawableId and Text, then three flags (isWebapp, isExternalApp,
 * isPrivacy), the strings that go with them, and a position. Each flag and its strings are set
 * independently. A caller that marks an entry as a webapp or external app must also set webappUrl,
 * or packageUrl and iconExternalApp. Nothing here keeps the two in step.
 */
package com.cyranor.radio.businesslayer;

public class MenuItem {

    /**
     * ID, DrawableId and Text are package-private, so classes in this package can read or write
     * them without going through the getters and setters.
     */
    int ID;
    int DrawableId;
    String Text;
    private boolean isWebapp;
    private String webappUrl;

    private boolean isExternalApp;
    private String packageUrl;
    private String iconExternalApp;

    private boolean isPrivacy;

    private int position;


    /**
     * Only isWebapp is set here; isExternalApp and isPrivacy rely on Java's default of false. All
     * three flags therefore start false from every constructor, and ID, DrawableId and position
     * start at 0.
     */
    public MenuItem() {
        this.isWebapp = false;
    }

    public MenuItem(int DrawableId, String Text) {
        this.DrawableId = DrawableId;
        this.Text = Text;
        this.isWebapp = false;
        this.isExternalApp = false;
        this.isPrivacy = false;
    }

    /**
     * Same as the two-argument constructor but also sets ID; built with the two-argument form, ID
     * stays 0 until setID is called.
     */
    public MenuItem(int id,int DrawableId, String Text) {
        this.ID = id;
        this.DrawableId = DrawableId;
        this.Text = Text;
        this.isWebapp = false;
        this.isExternalApp = false;
        this.isPrivacy = false;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDrawableId() {
        return DrawableId;
    }

    public void setDrawableId(int drawableId) {
        DrawableId = drawableId;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public boolean isWebapp() {
        return isWebapp;
    }

    public void setWebapp(boolean webapp) {
        isWebapp = webapp;
    }

    public String getWebappUrl() {
        return webappUrl;
    }

    public void setWebappUrl(String webappUrl) {
        this.webappUrl = webappUrl;
    }

    public boolean isExternalApp() {
        return isExternalApp;
    }

    public void setExternalApp(boolean externalApp) {
        isExternalApp = externalApp;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getIconExternalApp() {
        return iconExternalApp;
    }

    public void setIconExternalApp(String iconExternalApp) {
        this.iconExternalApp = iconExternalApp;
    }

    public boolean isPrivacy() {
        return isPrivacy;
    }

    public void setPrivacy(boolean privacy) {
        isPrivacy = privacy;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored as given with no range check, so negative values, or the same position on several
     * items, are kept as they are.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
