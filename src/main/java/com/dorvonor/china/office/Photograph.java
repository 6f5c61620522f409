/*
 * An empty class with no fields or methods, so it carries no data and no behaviour.
 */
package com.dorvonor.china.office;

public class Photograph {
}
