/*
 * Declares two constants, TEXT and NUMBER, telling how a month is represented.
 */
package torbelor.scangrid.customui;

public enum MonthType{
    TEXT,
    NUMBER;
}
