/*
 * One choice of a sort list (ClassSortPopWindow): its text and whether it is the chosen one.
 */
package cn.briretix.yxt.commonui.dialog.sort;

public class ClassSortBean {
    private final String name;
    private boolean selected;

    public ClassSortBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
