/*
 * Holds descriptive strings about one item, such as its name, genre, year and maker. It offers
 * only getters and an empty constructor, so nothing here assigns the fields and they start null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.detail;

public class ItemDetails {
    private String name;
    private String genre;
    private String year;
    private String author;
    private String developer;
    private String manufacturer;
    private String rating;
    private String players;

    public ItemDetails() {
    }

    public String getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getGenre() {
        return genre;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getYear() {
        return year;
    }

    public String getAuthor() {
        return author;
    }

    public String getPlayers() {
        return players;
    }
}
