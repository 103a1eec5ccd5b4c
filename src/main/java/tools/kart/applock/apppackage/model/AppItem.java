package tools.kart.applock.apppackage.model;

/**
 * One promoted app from the splash service: name, store link and icon link.
 */
public class AppItem
{
    private String name;
    private String link;
    private String iconLink;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLink()
    {
        return this.link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getIconLink()
    {
        return this.iconLink;
    }

    public void setIconLink(String iconLink)
    {
        this.iconLink = iconLink;
    }
}
