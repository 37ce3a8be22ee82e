/*
 * Class with no members; aappintfmaind holds one instance of it.
 */
package com.dranotor;

public class Placeholder
{
}
