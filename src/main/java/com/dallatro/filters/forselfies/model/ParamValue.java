/*
 * Pairs a string value with an enabled boolean, both public and set by the constructor.
 */
package com.dallatro.filters.forselfies.model;

public class ParamValue
{
    public String value;
    public boolean enabled;

    public ParamValue(String value, boolean enabled) 
    { 
        this.value = value; 
        this.enabled = enabled; 
    }
}
