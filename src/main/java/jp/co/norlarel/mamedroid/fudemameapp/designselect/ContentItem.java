package jp.co.norlarel.mamedroid.fudemameapp.designselect;

/**
 * One content of the content server (a design or an illustration), as ContentRepository reads it
 * from a content list. Strings start empty.
 */
public class ContentItem
{
    private String contentId = "";
    private String contentPath = "";
    private String imagePath = "";
    private String imageKey = "";
    private String imageSource = "";
    private String imageVariant = "";
    private int imageOption = 0;

    /** The content's id on the server. */
    public String getContentId( )
    {
        return contentId;
    }

    /** The design package (a zip) on the server, relative to the contents URL. */
    public String getContentPath( )
    {
        return contentPath;
    }

    /** The illustration's image on the server, relative to the contents URL. */
    public String getImagePath( )
    {
        return imagePath;
    }

    /**
     * The thumbnail: an absolute URL when getImageOption() is 1, else a path relative to the
     * contents URL. Also the tag of the ImageView that shows it.
     */
    public String getImageKey( )
    {
        return imageKey;
    }

    /** With getImageVariant(), names the cached thumbnail file "<source>_<variant>.png". */
    public String getImageSource( )
    {
        return imageSource;
    }

    public String getImageVariant( )
    {
        return imageVariant;
    }

    /** 1: getImageKey() is an absolute URL; any other value: it is relative to the contents URL. */
    public int getImageOption( )
    {
        return imageOption;
    }

    // set

    public void setContentId( String id )
    {
        this.contentId = id;
    }
    public void setContentPath( String path )
    {
        this.contentPath = path;
    }
    public void setImagePath( String path )
    {
        this.imagePath = path;
    }
    public void setImageKey( String key )
    {
        this.imageKey = key;
    }
    public void setImageSource( String source )
    {
        this.imageSource = source;
    }
    public void setImageVariant( String variant )
    {
        this.imageVariant = variant;
    }
    public void setImageOption( int option )
    {
        this.imageOption = option;
    }
}
