/*
 * Holds a public label and selected flag, which start as null and false until callers assign them.
 */
package com.dallatro.filters.forselfies.model;

public class ToggleParam {
    public String label;
    public boolean selected = false;
}
