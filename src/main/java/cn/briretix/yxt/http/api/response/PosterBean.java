/*
 * A poster template: its thumbnail in the chooser, the full picture, and whether it is chosen
 * (read as the field checked by the list, and through isChecked by the poster page).
 */
package cn.briretix.yxt.http.api.response;

public class PosterBean {
    public String iconUrl;
    public String posterUrl;
    public boolean checked;

    public PosterBean(String iconUrl, String posterUrl, boolean checked) {
        this.iconUrl = iconUrl;
        this.posterUrl = posterUrl;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
