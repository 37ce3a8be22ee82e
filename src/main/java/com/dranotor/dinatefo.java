/*
 * Holds two fixed strings set at declaration and returns each one through its own getter.
 */
package com.dranotor;

public class dinatefo
{
private String crunout = "1";
private String drunate = "1900-01-01 00:00:00";

public String getcrunout()
{
    return crunout;
}

public String getdrunate()
{
    return drunate;
}

}
