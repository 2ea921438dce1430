/*
 * Pairs a string tag with a visible boolean, both public and set by the constructor.
 */
package com.dallatro.filters.forselfies.model;

public class TaggedFlag
{
    public String tag;
    public boolean visible;

    public TaggedFlag(String tag, boolean visible)
    {
        this.tag = tag;
        this.visible = visible;
    }
}
