package jp.co.norlarel.mamedroid.fudemameapp.designselect;

/**
 * Plain holder. Strings start empty except name, which starts null, and copies starts at 1.
 */
public class ContentItem
{
    private String address = "";

    private String location = "";
    private String name;
    private String modelName = "";
    private String status = "";
    private int copies = 1;

    public int getCopies( )
    {
        return copies;
    }

    public String getAddressValue( )
    {
        return address;
    }

    public String getLocation( )
    {
        return location;
    }

    public String getName( )
    {
        return name;
    }

    public String getModelName( )
    {
        return modelName;
    }

    public String getStatus( )
    {
        return status;
    }

    // set

    public void setAddressValue( String Value )
    {
        this.address = Value;
    }
    public void setLocation( String loc )
    {
        this.location = loc;
    }
    public void setName( String n )
    {
        this.name = n;
    }
    public void setStatus( String add )
    {
        this.status = add;
    }
    /**
     * Any int is kept as given, including zero or a negative value.
     */
    public void setCopies( int c )
    {
        this.copies = c;
    }

    /**
     * Quality, duplex, color mode, paper size, media type and title are accepted and discarded; no
     * field holds them.
     */
    public void setQuality( int c )
    {
    }
    public void setDuplex( boolean c )
    {
    }
    public void setColorMode( int c )
    {
    }
    public void setPaperSize( String c )
    {
    }
    public void setMediaType( int c )
    {
    }
    public void setTitle( String c )
    {
    }
}
