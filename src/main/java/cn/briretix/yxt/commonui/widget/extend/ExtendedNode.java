/*
 * A node of an expandable tree list: its data (null for divider rows), its position among its
 * siblings, whether it is expanded, its depth, its row kind (viewType) and divider kind, and its
 * children.
 */
package cn.briretix.yxt.commonui.widget.extend;

import java.util.ArrayList;
import java.util.List;

public class ExtendedNode<T> {
    public T data;
    public int dataIndex;
    public boolean isExtended;
    public int layerLevel;
    public int viewType;
    public int divideType;
    public ArrayList<ExtendedNode<T>> sons = new ArrayList<>();

    public ExtendedNode(T data, int index) {
        this.data = data;
        this.dataIndex = index;
    }

    public ArrayList<ExtendedNode<T>> getSons() {
        return sons;
    }

    public void setSons(ArrayList<ExtendedNode<T>> sons) {
        this.sons = sons;
    }

    public boolean hasSons() {
        return sons != null && !sons.isEmpty();
    }

    public void addSons(List<ExtendedNode<T>> nodes) {
        sons.addAll(nodes);
    }
}
