/*
 * Empty class with no fields, methods or explicit constructors.
 */
package it.luca.LibBase;

public class LibBaseActivity
{
}
