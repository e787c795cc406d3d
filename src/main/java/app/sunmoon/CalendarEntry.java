package app.sunmoon;

/**
 * One calendar page of the page search (Menu_Get_Search_Cal_Page): its title and icon, and the
 * book and page it opens (Calndr reads the page as its calType).
 */
public final class CalendarEntry {

    public final String title;
    public final int iconRes;
    public final int book;
    public final int page;

    public CalendarEntry(String title, int iconRes, int book, int page) {
        this.title = title;
        this.iconRes = iconRes;
        this.book = book;
        this.page = page;
    }
}
