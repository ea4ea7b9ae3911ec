/*
 * Stand-in for me.yokeyword.indexablerv.IndexableEntity of indexablerecyclerview (not the
 * library): an entry of an indexed list gives the text it is sorted and grouped by.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();
}
