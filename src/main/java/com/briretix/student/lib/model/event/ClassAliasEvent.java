/*
 * EventBus event: the user gave the class (id) a new alias (empty: none).
 */
package com.briretix.student.lib.model.event;

public class ClassAliasEvent {
    private final int id;
    private final String alias;

    public ClassAliasEvent(int id, String alias) {
        this.id = id;
        this.alias = alias;
    }

    public int getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }
}
