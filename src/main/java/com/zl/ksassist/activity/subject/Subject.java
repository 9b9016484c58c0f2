package com.zl.ksassist.activity.subject;

/**
 * The subject an app is built for.
 */
public class Subject {
    private final int id;

    public Subject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
