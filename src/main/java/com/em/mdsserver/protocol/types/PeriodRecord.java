/*
 * Declares PeriodRecord as an empty class with no fields or methods.
 */
package com.em.mdsserver.protocol.types;

public class PeriodRecord {
}
