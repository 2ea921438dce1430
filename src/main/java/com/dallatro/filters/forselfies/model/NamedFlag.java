/*
 * Pairs a string key with a boolean active state, both public, mutable and set by the constructor.
 */
package com.dallatro.filters.forselfies.model;

public class NamedFlag
{
    public String key;
    public boolean active;

    public NamedFlag(String key, boolean active)
    {
        this.key = key;
        this.active = active;
    }
}
