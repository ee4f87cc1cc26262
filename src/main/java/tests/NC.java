/*
 * Holds one int, i, starting at 12; B keeps one shared static instance.
 */
package tests;

class NC 
{
	int i = 12;
}
